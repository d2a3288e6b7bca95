package com.orange.labs.fr.vode.vode.data;

import com.android.toolbox.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Category object
 */
public class Category extends Highlightable{

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 6966800113672215481L;
    
    /**
     * Identity of the category: equals and CatalogUniverse.getCategory both match on this value.
     */
    private String extId;
    /**
     * name, imageURL and imageFormat start as empty strings, while the other string fields start
     * null.
     */
    private String name ="";
    /**
     * Defaults to 1. Nothing here keeps it in step with isLevel1Category or categoryParent, which
     * are set separately.
     */
    private int catLevel= 1;     
    private String imageURL="";
    private String imageFormat="";
    private String highlight_cover;
    private String nature;
    private Category categoryParent = null; /* can be null if level 1 */
    /**
     * Children searched by CatalogUniverse.getCategory. This list is separate from
     * level2categories, and addSubcategory fills only this one.
     */
    private List<Category> subCategories = new ArrayList<Category>(); /* list of sub categories */
    private boolean isLevel1Category = false;
    private CatalogUniverse catalogUniverseParent = null;

    /**
     * Set only through setSize. It is not derived from articles.size() and may differ from it.
     */
    private int size;
    
    public static final String HEROZONE = "herozone";
    public static final String NO_PARENT = "noparent";
    
    /**
     * 
     * NETWORK_NOT_UPDATED: network was not updated yet.
     * NETWORK_UPDATED: network was updated yet.
     * 
     */
    public static final int NETWORK_NOT_UPDATED=0;
    public static final int NETWORK_UPDATED=1;
    /**
     * An int rather than a boolean: it holds NETWORK_NOT_UPDATED or NETWORK_UPDATED and starts at
     * the former. setNetworkUpdated accepts any int.
     */
    private int isNetworkUpdated = NETWORK_NOT_UPDATED;

    private List<Category> level2categories = new ArrayList<Category>(); /* list of categories levels2 in this category  */
    private List<Article> articles = new ArrayList<Article>(); /* list of articles in this category  */
    private List<Highlightable> highlights = new ArrayList<Highlightable>(); /* list of highlights in this category  */

    /**
     * Category constructer
     * 
     */
    public Category(){

    }
    
    /**
     * Category constructor
     * 
     * @param name
     * @param title
     * @param ext_id
     */
    public Category(String name, String title, String ext_id){

        this.name = name;
        this.extId = ext_id;
        // title is inherited from Highlightable; name and title are stored separately.
        this.title= title;
    }
    
    /**
     * getParent
     * 
     * @return
     */
    public Category getParent() {
        return categoryParent;
    }

    /**
     * setParent
     * 
     * @param parent
     */
    public void setParent (Category parent) {
        this.categoryParent=parent;
    }
    

    /**
     * getImageURL: returns image URL of the category
     * 
     * @return
     */
    public String getImageURL() {
        return imageURL;
    }
    
    /**
     * setImageURL: set the image URL of the category
     * 
     * @param imageURL
     */
    public void setImageURL(String imageURL) {
        this.imageURL=imageURL;
    }
    
    /**
     * getName:  get the name of this category
     * 
     * @return
     */
    public String getName() {
        return name;
    }
    
    /**
     * setName:  set the name of this category
     * 
     * @param name
     */
    public void setName(String name) {
        this.name=name;
    }
    
    /**
     * 
     * getExtId: gets the ext_id
     * 
     * @return
     */
    public String getExtId() {
        return extId;
    }
    
    /**
     * setExt_id: set the ext_id
     * 
     * @param ext_id
     */
    public void setExt_id(String ext_id) {
        // Changes the value equals compares, so re-setting it changes which categories and strings
        // this one is equal to.
        this.extId =ext_id; 
    }
    
    /**
     * getCatLevel: get CatLevel
     * 
     * @return
     */
    public int getCatLevel() {
        return catLevel;
    }
    
    /**
     * setCatLevel: set CatLevel
     * 
     * @param catLevel
     */
    public void setCatLevel(int catLevel) {
        this.catLevel=catLevel;
    }
    
    /**
     * getLevel2categories
     * 
     * @return
     */
    public List<Category> getLevel2categories() {
        return level2categories;
    }
    
    /**
     * 
     * setLevel2categories
     * 
     * @param categories
     */
    public void setLevel2categories(List<Category> categories) {
        this.level2categories = categories;
    }
    
    /**
     * 
     * getArticles
     * 
     * @return
     */
    public List<Article> getArticles() {
        return articles;
    }
    
    /**
     * 
     * setHighlights
     * 
     * @param highlights
     */
    public void setHighlights(List<Highlightable> highlights) {
        this.highlights=highlights;
    }
    
    /**
     * 
     * getHighlights
     * 
     * @return
     */
    public List<Highlightable> getHighlights() {
        return this.highlights;
    }
    
    /**
     * 
     * setArticles
     * 
     * @param articles
     */
    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }
    
    /**
     * 
     * getCatalogUniverseParent
     * 
     * @return
     */
    public CatalogUniverse getCatalogUniverseParent() {
        return catalogUniverseParent;
    }

    /**
     * 
     * setCatalogUniverseParent
     * 
     * @param catalogUniverseParent
     */
    public void setCatalogUniverseParent(CatalogUniverse catalogUniverseParent) {
        this.catalogUniverseParent = catalogUniverseParent;
    }

    /**
     * 
     * isNetworkUpdated
     * 
     * @return
     */
    public int isNetworkUpdated() {
        return this.isNetworkUpdated;
    }

    /**
     * 
     * setNetworkUpdated
     * 
     * @param isNetworkUpdated
     */
    public void setNetworkUpdated(int isNetworkUpdated) {
        this.isNetworkUpdated = isNetworkUpdated;
    }

    
    /**
     * Compares by extId only: equal to a Category with the same extId or to a String equal to it;
     * for example, extId "123" equals "123". Any other type, or null, is unequal. A null extId on
     * either side throws.
     */
    @Override
    public boolean equals (Object comparedCategory){
        boolean isEqual = true;
        if (comparedCategory instanceof Category){
            if (((Category)comparedCategory).getExtId().compareTo(getExtId())!=0)  
                isEqual = false;
        }
        else {
            if (comparedCategory instanceof String){
                if (((String)comparedCategory).compareTo(extId)!=0)  
                    isEqual = false;
            }
            else isEqual = false;
        }

        return isEqual;
    }
    
    /**
     * 
     * getSubCategories
     * 
     * @return
     */
    public List<Category> getSubCategories(){
        return subCategories;
    }
    
    /**
     * 
     * addSubcategory
     * 
     * @param subCategory
     */
    public void addSubcategory(Category subCategory){
        // Only appends. The child's parent, level and universe are not set here, and adding the
        // same child twice stores it twice.
        subCategories.add(subCategory);
    }

    /**
     * 
     * isLevel1Category
     * 
     * @return
     */
    public boolean isLevel1Category() {
        return isLevel1Category;
    }
    
    /**
     * 
     * setLevel1Category
     * 
     * @param isLevel1Category
     */
    public void setLevel1Category(boolean isLevel1Category) {
        this.isLevel1Category = isLevel1Category;
    }

    /**
     * toString
     */
    @Override
    public String toString(){
        return name;
    }

    /**
     * Debug Print
     */
    public void print(){
        Log.v("Category: "+name+" \n"+extId+" \n"+ catLevel +" \n"+ imageURL +" \n");
    }

    /**
     * 
     * setSize
     * 
     * @param nb_articles
     */
    public void setSize(int nb_articles) {
        this.size = nb_articles;

    }
    
    /**
     * 
     * getSize
     * 
     */
    public int getSize(){
        return this.size;
    }

    /**
     * getImageFormat
     * 
     * @return
     */
    public String getImageFormat() {
        return imageFormat;
    }

    /**
     * setImageFormat
     * 
     * @param imageFormat
     */
    public void setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
    }

    /**
     * getHighlight_cover
     * 
     * @return
     */
    public String getHighlight_cover() {
        return highlight_cover;
    }

    /**
     * setHighlight_cover
     * 
     * @param highlight_cover
     */
    public void setHighlight_cover(String highlight_cover) {
        this.highlight_cover = highlight_cover;
    }

    /**
     * getNature
     * 
     * @return
     */
    public String getNature() {
        return nature;
    }

    /**
     * setNature
     * 
     * @param nature
     */
    public void setNature(String nature) {
        this.nature = nature;
    }
}
