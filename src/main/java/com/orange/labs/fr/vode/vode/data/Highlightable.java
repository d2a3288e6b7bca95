/*
 * Serializable base for items that can be shown as highlights, and Category extends it. It stores
 * a title, type strings, an id, a csa value, one cover URL and three banner URLs.
 * getFavoriteCoverFormat and getHighest_Highlight_format turn those strings into an image format
 * code from 1 to 4 (1 cover, 2 to 4 banner_1 to banner_3).
 */
package com.orange.labs.fr.vode.vode.data;

import java.io.Serializable;

public class Highlightable implements Serializable {

    private static final long serialVersionUID = -2641726205732645499L;
    protected String type;
    protected String title;
    protected String articleType;
    protected long id;
    /**
     * Defaults to -1 rather than 0, so an unset value can be told apart from a real 0.
     */
    protected int csa = -1;
    protected String cover_url;
    protected String favoriteCoverFormat;
    protected String banner_1_url;
    protected String banner_2_url;
    protected String banner_3_url;
    /**
     * Stored and returned as is; neither getFavoriteCoverFormat nor getHighest_Highlight_format
     * reads this field.
     */
    protected int highlight_format;
    protected String kind;
   
    
    /**
    * 
    * getId
    * 
    * @return article id
    * 
    */
    public long getId() {
        return this.id;
    }
    
    /**
    * 
    * setId
    * 
    * @param id
    */
    public void setId(long id) {
        this.id = id;
    }
    
    /**
     * 
     * getType
     * 
     * @return
     */
    public String getType() {
        return this.type;
    }
    
    /**
     * 
     * setType
     * 
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * 
     * getTitle
     * 
     * @return
     */
    public String getTitle() {
        return this.title;
    }
    
    /**
    * 
    * setTitle
    * 
    * @param title
    */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * getFavoriteCoverFormatAsString
     * 
     * @return
     */
    public String getFavoriteCoverFormatAsString(){
        // Returns the raw preference string as set, possibly null, without mapping it to a number.
        return this.favoriteCoverFormat;
    }
    
    /**
     * getFavoriteCoverFormat.
     * 
     * 1 if form is cover
     * 2 if form is banner_1
     * 3 if form is banner_2
     * 4 if form is banner_3
     * 
     * 
     * @return
     */
    public int getFavoriteCoverFormat() {
        // If there is a higher ic image, use this one
        if (getHighest_Highlight_format() != 4
                && this.favoriteCoverFormat != null
                && this.favoriteCoverFormat.length() > 0) {
            // This branch is reached only when no non-empty banner_3 URL exists and a non-empty
            // preference is set. The preference is matched ignoring case, so "banner_2" gives 3.
            // Any other non-empty text, such as "cover", falls through to 1.
            if (this.favoriteCoverFormat != null
                    && this.favoriteCoverFormat.equalsIgnoreCase("BANNER_3"))
                return 4;          
            if (this.favoriteCoverFormat != null
                    && this.favoriteCoverFormat.equalsIgnoreCase("BANNER_2"))
                return 3;           
            if (this.favoriteCoverFormat != null
                    && this.favoriteCoverFormat.equalsIgnoreCase("BANNER_1"))
                return 2;          
            return 1;
        }
        // When the preference is null or empty, or banner_3 is available, the largest available
        // format wins. For example, with banner_2 set and no preference, the result is 3.
        return this.getHighest_Highlight_format();
    }
       
    /**
     * 
     * setFavoriteCoverFormat
     * 
     * @param favoriteCoverFormat
     */
    public void setFavoriteCoverFormat(String favoriteCoverFormat) {
        this.favoriteCoverFormat = favoriteCoverFormat;
    }
 
    
    /**
    * 
    * getCover_url
    * 
    * @return
    */
    public String getCover_url() {
       return this.cover_url;
    }
   
    /**
    * 
    * setCover_url
    * 
    * @param cover_url
    */
    public void setCover_url(String cover_url) {
       this.cover_url=cover_url;
    }

    
    /**
     * 
     * getBanner_1_url
     * 
     * @return
     */
    public String getBanner_1_url() {
       return this.banner_1_url;
    }
   
    /**
     * 
     * setBanner_1_url
     * 
     * @param banner_1_url
     */
    public void setBanner_1_url(String banner_1_url) {
       this.banner_1_url=banner_1_url;
    }
    
    /**
     * 
     * getBanner_2_url
     * 
     * @return
     */
    public String getBanner_2_url() {
       return this.banner_2_url;
    }
   
    /**
     * 
     * setBanner_2_url
     * 
     * @param banner_2_url
     */
    public void setBanner_2_url(String banner_2_url) {
       this.banner_2_url=banner_2_url;
    }
    
    /**
     * 
     * getBanner_3_url
     * 
     * @return
     */
    public String getBanner_3_url() {
       return this.banner_3_url;
    }
   
    /**
     * 
     * setBanner_3_url
     * 
     * @param banner_3_url
     */
    public void setBanner_3_url(String banner_3_url) {
       this.banner_3_url=banner_3_url;
    }
    
    /**
     * 
     * getHighlight_format
     * 
     * @return
     */
    public int getHighlight_format() {
        return this.highlight_format;
    }
    
    /**
     * 
     * setHighlight_format
     * 
     * @param highlight_format
     */
    public void setHighlight_format(int highlight_format) {        
        this.highlight_format=highlight_format;
    }
    
    /**
     * 
     * getHighest_Highlight_format: highest available banner format
     * (4 banner_3, 3 banner_2, 2 banner_1, 1 cover)
     * 
     * @return
     */
    public int getHighest_Highlight_format() {
        // Checks from the largest banner down and returns the first one whose URL is non-null and
        // non-empty, so an empty string counts as absent. For example, banner_3 "" with banner_1
        // set gives 2. With no banner at all the result is 1.
        if (getBanner_3_url() != null && getBanner_3_url().length() > 0)
            return 4;
        if (getBanner_2_url() != null && getBanner_2_url().length() > 0)
            return 3;
        if (getBanner_1_url() != null && getBanner_1_url().length() > 0)
            return 2;
        return 1;
    }
    
    /**
     * 
     * getCsa
     * 
     * @return
     */
    public int getCsa() {
        return this.csa;
    }
    
    /**
     * 
     * setCsa
     * 
     * @param csa
     */
    public void setCsa(int csa) {
        this.csa=csa;
    }
    
    public String getKind() {
        return kind;
    }
    
    public void setKind(String kind) {
        this.kind=kind;
    }
    
    /**
     * 
     * getArticleType
     * 
     * @return
     */
    public String getArticleType() {
        return this.articleType;
    }
    
    /**
     * 
     * setArticleType
     * 
     * @param type
     */
    public void setArticleType(String type) {
        this.articleType = type;
    }
    
    /**
     * 
     * Article Types
     * 
     */
    public static final String ARTICLE_TYPE_WEBLINK = "LINK";
    public static final String ARTICLE_TYPE_CATEGORY = "CATEGORY";
    public static final String ARTICLE_TYPE_VIDEO = "VIDEO";
    public static final String ARTICLE_TYPE_SEASON = "SEASON";
}
