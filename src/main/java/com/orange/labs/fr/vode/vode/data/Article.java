/*
 * Models a video-on-demand catalog article built from a JSON response, and answers price, device
 * support, language and accessibility queries from its list of masters. parseArticle reads one
 * JSON object field by field into a new Article, registers it with DataManager and, when a data
 * source is given, writes a flat record through createArticle; season articles recurse into their
 * episodes. Masters and trailers are kept both as raw JSON text and as parsed lists. Every master
 * or trailer query first parses the text when its list is empty, so setting only the raw string is
 * enough. VODM entries come from a pipe- and comma-separated string and are filtered by the
 * current profile id from ProfileId.
 */
package com.orange.labs.fr.vode.vode.data;

import android.content.Context;

import com.android.toolbox.Log;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.core.DataManager;
import com.orange.labs.fr.vode.vode.utils.ProfileId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to store a VOD article.
 */
public class Article extends Highlightable {

    public static final String TAG_ROOT = "response";

    public static final String TAG_ARTICLES = "articles";
    protected static final long serialVersionUID = -2606365889970296058L;
    // article info
    public static final String TAG_EXTID = "id";
    public static final String TAG_TITLE = "title";
    public static final String TAG_TITLE2 = "title2";
    public static final String TAG_DURATION = "duration";
    public static final String TAG_SYNOPSIS = "synopsis";
    /**
     * Same "id" key as TAG_EXTID, and TAG_SEASONTITLE repeats "title"; parseArticle reads
     * TAG_SEASONID from the season object nested in episodeInfo, so the duplicates never meet in
     * one object.
     */
    public static final String TAG_SEASONID = "id";
    public static final String TAG_SEASONTITLE ="title";
    public static final String TAG_SEASON = "season";
    //static article type
    public static final String TAG_ARTICLE_TYPE = "type";
    public static final String TAG_VIDEO_TYPE = "videoType";
    public static final String TAG_CATEGORYPARENTID="categoryId";
    public static final String TAG_UNIVERSEID="universeId";
    public static final String TAG_ERROR = "error";
    public static final String TAG_ERROR_MESSAGE = "message";
    public static final String TAG_ERROR_STACKTRACE = "stackTrace";
    public static final String TAG_PERTINENCE = "pertinence";
    public static final String TAG_MIN_PRICE = "minimalPrice";
    public static final String TAG_PROD_DATE = "productionDate";
    public static final String TAG_LONGSUMMARY = "longSummary";
    // insight Video info
    public static final String TAG_BOOKMARK = "bookmarkId";
    public static final String TAG_PROVIDER = "provider";
    public static final String TAG_PRICE = "price";
    public static final String TAG_PROMO_PRICE = "promotionalPrice";
    public static final String TAG_PRICES_RENTAL = "rent";
    public static final String TAG_PRICES_RENTALPRICES = "rentPrices";
    public static final String TAG_COVER = "covers";
    // criticism
    public static final String TAG_CSA = "csa";
    //static resolution
    public static final String DEF_HD = "HD";
    public static final String DEF_SD = "SD";
    //language versions
    public static final String LANG_VOST = "VOST";
    public static final String LANG_VF = "VF";
    public static final String LANG_VM = "VM";
    public static final String DELIVERY_TYPE_STREAMING = "STREAMING";
    //tag for parsing the list of supported devices
    public static final String TAG_MASTERS = "masters";
    public static final String TAG_MODELS = "terminalModels";
    //images urls
    public static final String TAG_COVER_FORMAT = "format";
    // supported devices
    public static final String ARTICLE_DEVICE_TAB = "TABLET_ANDROID";
    /**
     * Terminal model names: getSupport and getLanguageSelection look them up with contains on a
     * master's terminal models, while getTrailer compares each trailer model to them ignoring
     * case.
     */
    public static final String ARTICLE_DEVICE_SMART = "SMARTPHONE_ANDROID";
    public static final String ARTICLE_DEVICE_TV = "STB";
    //Cle Tv mode
    public static final String ARTICLE_DEVICE_CLETV ="DONGLE_CAVIUMOTT";
    public static final String TAG_RESOURCES = "avResources";
    public static final String TAG_INTLINK = "links";
    // trailer

    public static final String TAG_TRAILER = "trailers";

    public static final String TAG_HREF = "href";
    public static final String TAG_WEBLINK = "link";
    public static final String TAG_URL = "url";
    public static final String TAG_PRICES = "prices";
    public final static String TAG_LANDSCAPECOVER = "landscape_cover";
    public static final String TAG_EPCOUNT = "episodeCount";
    public static final String TAG_EPISODE_INFO = "episodeInfo";
    public static final String TAG_EPNUMBER = "episodeNumber";
    public static final String TAG_CATALOG_PARENTID="catalog";
    public static final String TAG_CATALOG_PARENTID_ID="id";
    public static final String TAG_VODMSTR="vodmArticleMovies";
    public static final String TAG_AUTHORS="authors";


    public static final String TAG_IN_VIDEO = "inVideo";
    public static final String TAG_EPISODES = "episodes";
    public static final String TAG_SUBTITLES = "subtitles";
    /**
     * hasSubs also uses this text as the substring it looks for in a master's subtitles value, so
     * a master counts as subtitled when that value contains "language".
     */
    public static final String TAG_SUBTITLES_LANGUAGE = "language";
    public static final String TAG_HEARING_IMPAIRED = "hearingImpaired";

    public static final String TAG_COUNTRIES="productionCountries";
    public static final String TAG_DIRECTORS="directors";
    public static final String TAG_ACTORS="actors";
    public static final String TAG_FIRSTNAME="firstName";
    public static final String TAG_LASTNAME="lastName";

    public static final String TAG_RESOURCES_SIZE = "fileSize";
    public static final String TAG_RESOURCES_LANGUAGE = "videoLanguageVersion";
    public static final String TAG_RESOURCES_PROFILE_TYPE = "profileType";
    public static final String TAG_RESOURCES_DELIVERY_TYPE = "deliveryType";
    public static final String TAG_COMMERCIALIZATION_ID = "commercializationId";

    //Catalog specific
    public final static String TAG_CATALOG_START_DATE ="catalogStartDate";
    public final static String TAG_CATALOG_END_DATE ="catalogEndDate";

    public static final String TAG_KIND ="kind";

    /**
     * Indicates if the article is part of another episode, a serie
     */
    protected String seasonId;
    /**
     * DataProvider of this article
     */
    protected String provider;
    /**
     * Year day of the article production ( of the movie )
     */
    protected String productionDate;
    /**
     * Permet de connaitre le nombre d'episode
     */
    protected String episodeCount;
    /**
     * ID of bookmark
     */
    protected String bookmarkId;
    // pertinence of the currents processed articles
    protected int pertinence = -1;
    /**
     * Duration of the article
     */
    protected String duration;

    //on episode
    protected String episodeNumber;

    // Catalog start date
    protected long catalogStartDate = 0;

    // Catalog end date
    protected long catalogEndDate = 0;

    /**
     * Starts as the universe id passed to parseArticle; a universeId in the JSON replaces it, and
     * it stays null when neither is given.
     */
    protected String universeParentId;

    /**
     * Indicates whereas this article si on Home of if it is not
     */
    protected boolean isOnHome = false;

    /**
     * Raw catalog id from the JSON catalog object; parseArticle stores "2424VIDEO" when it is
     * missing, and getParentCatalogId and getCatalogId reduce it to one of three ids.
     */
    protected String catalogParentId = null;
    // Parent categorie extid
    protected String categoryParent = "";
    /**
     * Raw JSON array text of the masters; each master-based query parses it into masters while
     * that list is still empty, so the queries work when only this string has been set.
     */
    protected String masterString;
    // Episodes of a season
    protected List<Article> episodes =new ArrayList<>();
    /**
     * Weblink of the Article incase weblink != ""
     */
    protected String weblink;

    /**
     * Internal link (universeID, categoruyID or articleID) if intlink =! ""
     */
    protected String intlink;


    //List of vodm articles
    protected List<VodmArticle> vodmInfosList=new ArrayList<VodmArticle>();


    /**
     * Selected Vodm Article
     */
    protected VodmArticle selectedVodmArticle=null;
    /**
     * VodmArticle available for this user with it's profile id
     */
    protected List<VodmArticle> vodmAvailableArticles=new ArrayList<VodmArticle>();

    // TrailerList of the article
    protected List<Trailer> trailers=new ArrayList<Trailer>();
    // Trailers JSON string
    protected String trailerString;
    /**
     * List of the master string
     */
    protected List<Master> masters=new ArrayList<Master>();


    public Article() {
        super();
    }

    /**
     * Only title and extId are set here; extId must be non-null for equals to work, since it calls
     * compareTo on it.
     */
    public Article(String title, String extId) {
        super();
        this.title=title;
        this.extId = extId;
    }


    /**
     * Supported profile type
     */
    protected String profileType;

    public String getProfileType() {
        return profileType;
    }

    public void setProfileType(String profileType) {
        this.profileType = profileType;
    }

    protected String videoType;

    protected String languageSelection;

    // Long summary description
    protected String longSummary;
    // Authors list
    protected String authors;
    protected String heroZone;
    // vodm articles concatenated
    protected String vodmArticleMovies;
    // universe parent ID
    protected String universId;
    // Direccters list
    protected String directors;
    // Actors list
    protected String actors;

    public int getVideoId(){
        return videoId;
    }

    public void setVideoId(int value){

        videoId = value;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Setters that return this allow chained calls; parseArticle calls them one at a time.
     */
    public Article setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    protected int videoId;
    // landscape cover
    protected String landscapeCover;
    // article prices

    protected String minimalPrice;

    /**
     * String.valueOf turns an unset price into the four-character text "null" rather than a null
     * reference, so callers must not test this result against null.
     */
    public String getMinimalPrice() {
        return String.valueOf(minimalPrice);
    }

    public Article setMinimalPrice(String minimalPrice) {
        this.minimalPrice = minimalPrice;
        return this;
    }
    // Main cover url
    protected String cover;

    /**
     * Returns the first non-null value that Master.getPrice gives for isPromo and catalogType
     * among masters whose definition equals def, ignoring case; a matching master with a null
     * price is skipped so a later one of the same definition can still supply a price. When
     * masterString is set but masters is empty it is parsed first; a JSONException there is only
     * printed, leaving masters empty and the result "0". Example: SD masters whose prices are null
     * then "4.99" give "4.99" for def "sd"; no SD master gives "0".
     */
    public String getPrice(String def,boolean isPromo, String catalogType) {
        if(masters.size()==0 && masterString!=null)
        {
            try {
                parseMaster(new JSONArray(masterString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(masters.size()>0)
        {

            for(Master m : masters) {
                if(m.getDefinition().equalsIgnoreCase(def))
                {
                    String price=m.getPrice(isPromo, catalogType);
                    if(price!=null){
                        return price;
                    }
                }
            }
        }
        return "0";
    }

    /**
     * Regular, non-promotional SD price for catalog type "TVOD"; getPriceHD below does the same
     * for HD, and both fall back to "0".
     */
    public String getPriceSD(){
        return getPrice("SD",false, "TVOD");
    }

    public String getPriceHD(){
        return getPrice("HD",false, "TVOD");
    }


    /**
     * Returns the first banner url, the value parseArticle stores from the covers entry whose
     * format is BANNER_1.
     */
    public String getBanner() {
        String bannerString = getBanner_1_url();
        return bannerString;
    }

    /**
     * Returns the cover url, which parseArticle stores from the covers entry whose format is
     * COVER.
     */
    public String getCover() {
        String coverString = getCover_url();

        return coverString;
    }
    // Article synopsis
    protected String synopsis;

    public String getSynopsis() {
        return synopsis;
    }

    public Article setSynopsis(String synopsis) {
        this.synopsis = synopsis;
        return this;
    }

    // Article original title
    protected String title2;

    public String getTitle2() {
        return title2;
    }

    public Article setTitle2(String title2) {
        this.title2 = title2;
        return this;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public Article setProductionDate(String productionDate) {
        this.productionDate = productionDate;
        return this;
    }


    public String getLongSummary() {
        return longSummary;
    }

    public Article setLongSummary(String longSummary) {
        this.longSummary = longSummary;
        return this;
    }

    /**
     * Parses trailerString into trailers when the list is empty, then returns the play id of the
     * first trailer, in list order, that lists a matching model: the tablet model counts only when
     * VODE.isTablet(c) is true and the smartphone model only when VODE.isPhone(c) is true. A
     * JSONException during the lazy parse stops at the bad entry and keeps the trailers already
     * added; one while reading models ends the search and returns null. No matching trailer also
     * gives null.
     */
    public String getTrailer(Context c) {
        String mTrailer=null;
        if(trailers.size()==0 && getTrailerString()!=null)
        {
            try {
                JSONArray trailersArray=new JSONArray(getTrailerString());
                for(int i=0; i< trailersArray.length(); i++)
                {
                    JSONObject o=(JSONObject) trailersArray.get(i);
                    parseTrailer(o, null);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if(trailers.size()>=1) {
            try {
                for(Trailer t: trailers)
                {
                    JSONArray modelsArray=t.getModels();
                    for(int i=0;i<modelsArray.length();i++) {
                        String model=modelsArray.getString(i);
                        if(model.equalsIgnoreCase(ARTICLE_DEVICE_TAB)){
                            if(VODE.isTablet(c)) {
                                mTrailer=(t.getPlayId());
                                return mTrailer;
                            }
                        }
                        if(model.equalsIgnoreCase(ARTICLE_DEVICE_SMART)){
                            if(VODE.isPhone(c)) {
                                mTrailer=(t.getPlayId());
                                return mTrailer;
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mTrailer;
    }

    public String getDirectors() {
        return directors;
    }

    public Article setDirectors(String directors) {
        this.directors = directors;
        return this;
    }

    public String getActors() {
        return actors;
    }

    public Article setActors(String actors) {
        this.actors = actors;
        return this;
    }

    public String getAuthors() {
        return authors;
    }

    public Article setAutors(String authors) {
        this.authors = authors;
        return this;
    }

    protected String productionCountries;

    public String getProductionCountries() {
        return productionCountries;
    }

    public void setProductionCountries(String productionCountries) {
        this.productionCountries = productionCountries;
    }

    // External id of the article
    protected String extId;

    public String getExtId() {
        return this.extId;
    }

    /**
     * Getter of the parent catalog Id
     *
     * @return A string of the parent catalog id.
     */
    public String getParentCatalogId() {

        // Maps the raw catalog id to one of three values by substring, checking "SVODLBPLAY"
        // before "ESTTVQW" and falling back to "2424VIDEO", also when it is null. Example:
        // "X_ESTTVQW_1" gives "ESTTVQW", and an id containing both markers gives "SVODLBPLAY".
        return catalogParentId!=null?(catalogParentId.contains("SVODLBPLAY")?"SVODLBPLAY":(catalogParentId.contains("ESTTVQW")?"ESTTVQW":"2424VIDEO")):"2424VIDEO";
    }

    public Article setExtId(String extId) {
        this.extId = extId;
        return this;
    }

    public int getPertinence() {
        return pertinence;
    }

    public Article setPertinence(int pertinence) {
        this.pertinence = pertinence;
        return this;
    }

    /**
     * Getter of the provider name.
     *
     * @return A String of the name.
     */
    public String getProvider() {
        return provider;
    }

    public Article setProvider(String provider) {
        this.provider = provider;
        return this;
    }

    /**
     * Promotional SD price for "TVOD", the same value as getPromoPriceSD.
     */
    public String getPromoPrice() {
        return getPromoPriceSD();
    }

    public String getVideoType() {
        return videoType;
    }

    public Article setVideoType(String videoType) {
        this.videoType = videoType;
        return this;
    }

    public String getLanguageSelectionHD() {
        return getLanguageSelection(DEF_HD);
    }
    public String getLanguageSelectionSD() {
        return getLanguageSelection(DEF_SD);
    }
    /**
     * Tries HD first and falls back to SD only when the HD lookup gives null; parseArticle hands
     * this value to the datasource as the language selection.
     */
    public String getAnyLanguageSelection() {
        String langSelection =getLanguageSelection(DEF_HD);
        if(langSelection == null){
            langSelection = getLanguageSelection(DEF_SD);
        }
        return langSelection;
    }
    /**
     * Walks all masters of the given definition, remembering each one's video language version,
     * and returns at once for the first whose terminal models contain the STB model; without such
     * a master it returns the last matching version, and null when none matches. Example: HD
     * masters [VF for phones, VOST for STB] give "VOST"; [VF, VM] with no STB give "VM".
     */
    public String getLanguageSelection(String def) {
        String langSelect=null;
        if(masters.size()==0 && masterString!=null) {
            try {
                parseMaster(new JSONArray(masterString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(masters.size()>0)
        {
            for(Master m : masters)
            {
                if(m.getDefinition().equalsIgnoreCase(def))
                {
                    langSelect=m.getVideoLanguageVersion();
                    if(m.getTerminalModels().contains(ARTICLE_DEVICE_TV)){
                        return langSelect;
                    }

                }
            }
        }
        return langSelect;
    }
    public Article setLanguageSelection(String languageSelection) {
        this.languageSelection = languageSelection;
        return this;
    }

    public List<Article> getEpisodes() {
        return episodes;
    }

    /**
     * Replaces the list reference instead of copying it; parseArticle passes a freshly built list.
     */
    public void setEpisodes(List<Article> episodes) {
        this.episodes = episodes;
    }

    public Article setHeroZone(String heroZone){
        this.heroZone=heroZone;
        return this;
    }
    public String getHeroZone(){
        return heroZone;
    }

    public String getTrailerString() {
        return trailerString;
    }

    public void setTrailerString(String trailerString) {
        this.trailerString = trailerString;
    }

    public String getMasterString() {
        return masterString;
    }

    public void setMasterString(String masterString) {
        this.masterString = masterString;
    }

    public String getEpisodeCount() {
        return episodeCount;
    }

    public void setEpisodeCount(String episodeCount) {
        this.episodeCount = episodeCount;
    }

    public String getSeasonId() {
        return seasonId;
    }
    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    /**
     * True when any master of definition def, ignoring case, has support among its terminal
     * models; false when no master is parsed or none matches. The is...SD and is...HD helpers
     * below call it for each device name and definition pair.
     */
    public boolean getSupport(String support, String def) {
        if (masters.size() == 0 && masterString != null) {
            try {
                parseMaster(new JSONArray(masterString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (masters.size() > 0) {
            for (Master m : masters) {
                if (m.getDefinition().equalsIgnoreCase(def)) {
                    if (m.getTerminalModels().contains(support)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isSmartSD() {
        return getSupport(ARTICLE_DEVICE_SMART, DEF_SD) ;
    }

    public boolean isSmartHD() {
        return getSupport(ARTICLE_DEVICE_SMART, DEF_HD);
    }

    public boolean isTabSD() {
        return getSupport(ARTICLE_DEVICE_TAB , DEF_SD);
    }

    public boolean isTabHD() {
        return getSupport(ARTICLE_DEVICE_TAB , DEF_HD);
    }

    public boolean isTvSD() {
        return getSupport(ARTICLE_DEVICE_TV, DEF_SD) ;
    }

    public boolean isTvHD() {
        return getSupport(ARTICLE_DEVICE_TV, DEF_HD);
    }

    public boolean isCleTVSD() {
        return getSupport(ARTICLE_DEVICE_CLETV, DEF_SD) ;
    }

    public boolean isCleTVHD() {
        return getSupport(ARTICLE_DEVICE_CLETV, DEF_HD);
    }

    /**
     * Only the first master whose definition matches is checked: the answer is whether its
     * subtitles value contains the text "language", and later masters of the same definition are
     * never looked at.
     */
    public boolean hasSubs(String def) {
        if(masters.size()==0 && masterString!=null) {
            try {
                parseMaster(new JSONArray(masterString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(masters.size()>0)
        {
            for(Master m : masters)
            {
                if(m.getDefinition().equalsIgnoreCase(def))
                {
                    return m.getSubtitles().contains(TAG_SUBTITLES_LANGUAGE);
                }
            }
        }
        return false;
    }

    public boolean getSubtitlesSD() {
        return hasSubs(DEF_SD);
    }

    public boolean getSubtitlesHD() {
        return hasSubs(DEF_HD);
    }

    /**
     * Unlike hasSubs, every master of definition def is checked, and one with hearingImpaired set
     * is enough for true.
     */
    public boolean hasHearingImpaired(String def) {
        if(masters.size()==0 && masterString!=null) {
            try {
                parseMaster(new JSONArray(masterString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(masters.size()>0)
        {
            for(Master m : masters)
            {
                if(m.getDefinition().equalsIgnoreCase(def) && m.hasHearingImpaired())
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean getHearingImpairedSD() {
        return hasHearingImpaired(DEF_SD);
    }

    public boolean getHearingImpairedHD() {
        return hasHearingImpaired(DEF_HD);
    }

    /**
     * True when any master both has audio description and matches def ignoring case; the lazy
     * parse of masterString runs first, as in the other master queries.
     */
    public boolean hasAudioDesc(String def) {
        if(masters.size()==0 && masterString!=null) {
            try {
                parseMaster(new JSONArray(masterString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(masters.size()>0)
        {
            for(Master m : masters)
            {
                if (m.hasAudioDescription() && m.getDefinition().equalsIgnoreCase(def))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean getAudioDescriptionSD() {
        return hasAudioDesc(DEF_SD);
    }

    public boolean getAudioDescriptionHD() {
        return hasAudioDesc(DEF_HD);
    }

    /**
     * Getter of the bookmark Id
     *
     * @return A string of the bookmark id
     */
    public String getBookmarkId()  {
        return bookmarkId;
    }
    /**
     * Set the bookmarkId
     *
     * @param bookmarkId the bookmark Id
     */
    public void setBookmarkId(String bookmarkId) {
        this.bookmarkId = bookmarkId;
    }

    /**
     * Parses records separated by "|", each holding comma-separated id, language, profile and size
     * in bytes; missing trailing fields stay null, and the size is stored as text from
     * humanReadableByteCount with decimal units. Entries are appended to vodmInfosList, so a
     * second call adds to the first list. Null or the text "null" in any case leaves everything
     * unchanged. Example: "A1,VF,3,1500000|A2,VOST,3" gives A1 with size "1.5 Mo" and A2 with no
     * size. A non-numeric size throws NumberFormatException out of this method.
     */
    public void setVodmArticleMovies(String vodmArticles){
        if(vodmArticles!=null && !vodmArticles.equalsIgnoreCase("null")) {
            this.vodmArticleMovies = vodmArticles;

            String[] vodmInfos = vodmArticles.split("\\|");

            for (String s : vodmInfos) {
                String[] infos = s.split(",");
                VodmArticle vodmInfo = new VodmArticle();
                vodmInfo.setId(infos[0]);

                if (infos.length > 1)
                    vodmInfo.setLanguage(infos[1]);
                if (infos.length > 2)
                    vodmInfo.setProfile(infos[2]);
                if (infos.length > 3)
                    vodmInfo.setSize(humanReadableByteCount(Long.parseLong(infos[3]), true));
                this.vodmInfosList.add(vodmInfo);
            }
        }
    }

    public List<VodmArticle>getVodmInfosList()
    {
        return vodmInfosList;
    }

    /**
     * Builds, on first use, the VODM entries whose profile equals ProfileId.getProfileId() and
     * caches them in vodmAvailableArticles; a non-empty cache is returned unchanged afterwards,
     * even if the profile id changes, while an empty result is rebuilt on every call. A null or
     * non-numeric profile makes Integer.parseInt throw NumberFormatException.
     */
    public List<VodmArticle> getVodmAvailableArticles(Context context){
        if (!this.vodmAvailableArticles.isEmpty()) {
            return this.vodmAvailableArticles;
        } else {
            for (VodmArticle info : this.vodmInfosList) {
                int profileIdUser = ProfileId.getProfileId();
                if (profileIdUser == Integer.parseInt(info.getProfile())) {
                    this.vodmAvailableArticles.add(info);
                }
            }
            return this.vodmAvailableArticles;
        }
    }

    /**
     * Returns the first available entry whose language equals language exactly, case included;
     * when none does it logs an error and returns null. An entry with a null language makes
     * compareTo throw.
     */
    public VodmArticle getVodmByLanguageSelection(String language, Context context) {
        List<VodmArticle> vodmAvailableArticles =this.getVodmAvailableArticles(context);
        for(   VodmArticle  vodm:vodmAvailableArticles){
            if(vodm.getLanguage().compareTo(language) == 0){
                return vodm;
            }
        }
        Log.e("Error getting VODM article. No VODM found for language selection: " +language);
        return null;

    }

    public void setSelectedVodmArticle(VodmArticle vodmArticle){
        selectedVodmArticle=vodmArticle;
    }

    public VodmArticle getSelectedVodmArticle() {
        return selectedVodmArticle;
    }

    public String getVodmArticleMovies() {
        return vodmArticleMovies;
    }

   /**
    * Inner, non-static class holding one record parsed by setVodmArticleMovies; all four fields
    * are strings, with size already formatted for display.
    */
   public class VodmArticle
    {

       String id;

       String profile;
       String size;
       String language;

        public VodmArticle(){

        }

        /**
         * Argument order is id, language, profile, size, the same order as the fields of a parsed
         * record.
         */
        public VodmArticle(String id ,String language, String profile, String size){
            this.profile=profile;
            this.size=size;
            this.language=language;
            this.id=id;
        }

        public String getProfile() {
            return profile;
        }

        public void setProfile(String profile) {
            this.profile = profile;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

       public String getId() {
           return id;
       }

       public void setId(String id) {
           this.id = id;
       }
   }

    /**
     * Formats a byte count in base 1000 when si is true or 1024 otherwise, suffixed with "o"; the
     * exponent is the integer part of the logarithm in that base and picks a prefix letter, plus
     * "i" for base 1024. Values below the base are printed whole, negatives included. Example:
     * 1500 with si gives exp 1, prefix "k", "1.5 ko"; 2048 without si gives "2.0 Kio"; 999 gives
     * "999 o". String.format uses the default locale, so the decimal separator can be a comma.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if(bytes < unit) return bytes + " o";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %so", bytes / Math.pow(unit, exp), pre);
    }

    public String getPromoPriceHD() {
        return getPrice(DEF_HD, true, "TVOD");
    }

    public String getPromoPriceSD() {
        return getPrice(DEF_SD, true, "TVOD");
    }

    /**
     * Returns the commercialization id that the first master of definition def gives for
     * catalogType, even when it is null, without trying later masters; null when no master
     * matches.
     */
    public String getCommercializationId(String def, String catalogType) {
        if(masters.size()==0 && masterString!=null) {
            try {
                parseMaster(new JSONArray(masterString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(masters.size()>0)
        {
            for(Master m : masters) {
                if (m.getDefinition().equalsIgnoreCase(def))
                {
                    return m.getCommercializationId(catalogType);
                }
            }
        }
        return null;
    }
    public String getCommercializationIdSD(String catalogType) {
        return getCommercializationId(DEF_SD,catalogType);
    }
    public String getCommercializationIdHD(String catalogType) {
        return getCommercializationId(DEF_HD, catalogType);
    }

    public String getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(String episodeNumber) {
        this.episodeNumber = episodeNumber;
    }
    public void setAuthors(String authors){
        this.authors=authors;
    }

    /**
     * Returns the title, which is null when the JSON had no title.
     */
    @Override
    public String toString() {
        return this.title;
    }

    public boolean isOnHome() { return isOnHome; }

    /**
     * Maps 1 to true and every other value, including 0 and negatives, to false.
     */
    public void setOnHome(int isOnHome_int)
    {
        if(isOnHome_int==0)
        {
            isOnHome=false;
        }
        else if(isOnHome_int==1)
        {
            isOnHome=true;
        }else{
            // if not in the home's db
            isOnHome=false;
        }
    }

    public String getUniverseParentId()
    {
        return universeParentId;
    }

    public void setUniverseParentId(String universe)
    {
        this.universeParentId=universe;
    }

    public long getCatalogStartDate()
    {
        return this.catalogStartDate;
    }

    public void setCatalogStartDate(long sd)
    {
        this.catalogStartDate = sd;
    }

    /**
     * With parsed masters, returns the commercialization catalog of the first master only;
     * otherwise applies the same substring mapping as getParentCatalogId to catalogParentId.
     * masterString is logged at verbose level before the lazy parse.
     */
    public String getCatalogId()
    {
        if(masters.size()==0 && masterString!=null) {
            try {
                Log.v("masterString: " + masterString);
                parseMaster(new JSONArray(masterString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(masters.size()>0)
        {
            Master m=masters.get(0);
            return m.getCommercializationCatalog();
        }
        return catalogParentId==null?"2424VIDEO":(catalogParentId.contains("SVODLBPLAY")?"SVODLBPLAY":(catalogParentId.contains("ESTTVQW")?"ESTTVQW":"2424VIDEO"));

    }

    /**
     * Commercialization type of the first master, after the usual lazy parse of masterString; null
     * when there are no masters.
     */
    public String getCommercializationType(){
        if(masters.size()==0 && masterString!=null) {
            try {
                parseMaster(new JSONArray(masterString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(masters.size()>0)
        {
            Master m=masters.get(0);
            return m.getCommercializationType();
        }
        return null;
    }

    public void setCatalogParentId(String catalogId)
    {
        this.catalogParentId = catalogId;
    }

    public long getCatalogEndDate()
    {
        return this.catalogEndDate;
    }

    public void setCatalogEndDate(long ed)
    {
        this.catalogEndDate = ed;
    }


    public String getCategoryParent()
    {
        return this.categoryParent;
    }

    /**
     * Adds parent to a comma list with a leading comma, skipping it when the list already contains
     * it as a substring. Example: starting from "", adding "A" then "B" gives ",A,B", and adding
     * "A" again changes nothing; likewise "B" is skipped once "AB" is stored. A null parent throws
     * NullPointerException from contains, which is why parseArticle checks for null before
     * calling.
     */
    public void setCategoryParent(String parent)
    {
        if(categoryParent != null) {
            if(!categoryParent.contains(parent))
                this.categoryParent += ","+parent;
        }
    }


    /**
     * A String is compared with extId; another Article must match both extId and getCatalogId,
     * which may parse masterString on either side. extId must be non-null on both articles for
     * compareTo not to throw.
     */
    @Override
    public boolean equals(Object articleToCompare) {
        if( articleToCompare instanceof String){
            return this.getExtId().compareTo(((String)articleToCompare)) == 0;
        }else if (articleToCompare instanceof Article) {

            return (((Article)articleToCompare).getExtId().compareTo(this.getExtId()) == 0) && (((Article) articleToCompare).getCatalogId().compareTo(this.getCatalogId()) == 0);
        } else{
            return false;
        }
    }

    /**
     * Logs the fields at verbose level, followed by each episode's title and season id.
     */
    public void print() {
        Log.v("__________________________Debug print Article_______________________");
        Log.v("\t\t\tid \t\t\t\t\t" + id);
        Log.v("\t\t\ttitle \t\t\t\t" + title);
        Log.v("\t\t\textId \t\t\t\t" + extId);
        Log.v("\t\t\ttitle2 \t\t\t\t" + title2);
        Log.v("\t\t\tproductionDate\t\t" + productionDate);
        Log.v("\t\t\tduration\t\t\t" + duration);
        Log.v("\t\t\tcsa\t\t\t\t\t" + csa);
        Log.v("\t\t\tsynopsis\t\t\t" + synopsis);
        Log.v("\t\t\tkind\t\t\t\t" + kind);
        Log.v("\t\t\tpertinence \t\t\t" + pertinence);
        Log.v("\t\t\tprovider\t\t\t" + provider);
        Log.v("\t\t\tminimalPrice \t\t" + minimalPrice);
        Log.v("\t\t\tcover       \t\t" + cover);
        Log.v("\t\t\tarticleType \t\t" + articleType);
        Log.v("\t\t\tvideoType   \t\t" + videoType);
        Log.v("\t\t\tlangSelection \t\t" + languageSelection);
        Log.v("\t\t\tprofileType\t\t\t" + profileType);
        Log.v("\t\t\tproductionCountries " + productionCountries);
        Log.v("\t\t\tdirectors    \t\t" + directors);
        Log.v("\t\t\tactors       \t\t" + actors);
        Log.v("\t\t\tauthors      \t\t" + authors);
        Log.v("\t\t\tlongSummary  \t\t" + longSummary);
        Log.v("\t\t\tvodmArticleMovies \t" + vodmArticleMovies);
        Log.v("\t\t\tseasonId     \t\t" + seasonId);
        Log.v("\t\t\tbookmarkId\t\t\t" + bookmarkId);
        Log.v("\t\t\tepCount         \t" + episodeCount);
        Log.v("\t\t\tepNumber        \t" + episodeNumber);
        Log.v("\t\t\tcatalogStartDate    " + catalogStartDate);
        Log.v("\t\t\tcatalogEndDate     \t" + catalogEndDate);
        Log.v("\t\t\tuniverseParentId\t" + universeParentId);
        Log.v("\t\t\tcatalogParentId\t\t" + catalogParentId);
        Log.v("\t\t\tcategoryParent\t\t" + categoryParent);
        Log.v("\t\t\tisOnHome\t\t\t" + isOnHome);
        Log.v("\t\t\theroZone\t\t\t" + heroZone);

        Log.v("\t\t\tparentCategory " + categoryParent);
        Log.v("\t\t\tepisodeCount " + episodeCount);
        Log.v("\t\t\tbookmarkId " + bookmarkId);


        for (Article ep : episodes) {
            Log.v("\t\t\t\t- episodes " + ep.getTitle());
            Log.v("\t\t\t\t- season " + ep.getSeasonId());
        }
    }



   /**
    * Convenience overload using cover format flag 1, "COVER", no highlight and a default
    * pertinence of -1; any JSONException is printed and null is returned, so callers get null
    * when, for example, the id key is missing.
    */
   public static Article parseArticle(JSONObject jsonArticle, String categoryParentId, String universeParentId, String herozoneUniverse, int isOnHome, VODEWDataSource datasource) {

       Article article = null;

       try {
           article = parseArticle(jsonArticle, categoryParentId, universeParentId, herozoneUniverse, isOnHome, datasource, 1, "COVER", 0, -1);
       } catch (JSONException e) {
           e.printStackTrace();
       }
       return article;
   }

    /**
     * Builds an Article from one JSON object, copying each field only when its key is present and
     * not JSON null; the locals mirror those values so the same data can be handed to
     * datasource.createArticle at the end. Bad entries in covers and links are caught one by one,
     * and bad master entries inside parseMaster; other JSONExceptions propagate to the caller.
     * pertinence is both an input default and an output: a value in the JSON replaces it for the
     * article and for the stored record.
     */
    public static Article parseArticle(JSONObject jsonArticle, String categoryParentId, String universeParentId, String herozoneUniverse, int isOnHome, VODEWDataSource datasource, int highlight_coverformat, String CoverFormat, int isHighlight, int pertinence) throws JSONException {
        Article article;
        String cover;
        String banner1;
        String banner2;
        String banner3;

        String weblink = null;
        String intlink = null;
        String extId;
        String title = null;
        String title2 = null;
        String productionDate = null;
        String duration = null;
        int csa = -1;
        String synopsis = null;
        String kind = null;
       String provider = null;
       String minimalPrice = null;
       banner1 = banner2 = banner3 = cover = null;
       String articleType = null;
       String videoType = null;
       String profileType = null;
       String productionCountries = null;
       String directors = null;
       String actors = null;
       String authors = null;
       String longSummary = null;
       String vodmArticleMovies = null;
       String seasonId = null;
       String bookmarkId = null;
       String episodeCount= null;
       String episodeNumber= null;
       long catalogStartDate = 0;
       long catalogEndDate = 0;
       String catalogParentId = null;

       // The id is required: getString throws JSONException when the key is missing, which ends
       // the whole parse before an Article exists.
       extId = jsonArticle.getString(Article.TAG_EXTID);
       if (!jsonArticle.isNull(Article.TAG_TITLE)) {
           title = jsonArticle.getString(Article.TAG_TITLE);
       }

       article = new Article(title, extId);

       if (!jsonArticle.isNull(Article.TAG_TITLE2)) {
           title2 = jsonArticle.getString(Article.TAG_TITLE2);
           article.setTitle2(title2);
       }
        if (!jsonArticle.isNull(Article.TAG_PROD_DATE)) {
            productionDate = jsonArticle.getString(Article.TAG_PROD_DATE);
            article.setProductionDate(productionDate);
        }
        if (!jsonArticle.isNull(Article.TAG_DURATION)) {
            duration = jsonArticle.getString(Article.TAG_DURATION);
            article.setDuration(duration);
        }
        // csa keeps -1 when absent; that value only reaches the datasource record, since setCsa
        // runs only when the key is present.
        if (!jsonArticle.isNull(Article.TAG_CSA)) {
            csa = jsonArticle.getInt(Article.TAG_CSA);
            article.setCsa(csa);
        }

        if (!jsonArticle.isNull(Article.TAG_SYNOPSIS)) {
            synopsis = jsonArticle.getString(Article.TAG_SYNOPSIS);
            article.setSynopsis(synopsis);
        }

        if (!jsonArticle.isNull(Article.TAG_KIND)) {
            kind = jsonArticle.getString(Article.TAG_KIND);
            article.setKind(kind);
        }
        //pertinence
        if (!jsonArticle.isNull(Article.TAG_PERTINENCE)) {
           pertinence = jsonArticle.getInt(Article.TAG_PERTINENCE);
           article.setPertinence(pertinence);
        }

        if (!jsonArticle.isNull(Article.TAG_PROVIDER)) {
            provider = jsonArticle.getString(Article.TAG_PROVIDER);
            article.setProvider(provider);
        }
        if (!jsonArticle.isNull(Article.TAG_MIN_PRICE)) {
            minimalPrice = jsonArticle.getString(Article.TAG_MIN_PRICE);
            article.setMinimalPrice(minimalPrice);
        }
        //Parse VOD articles


        if(!jsonArticle.isNull(Article.TAG_MASTERS)) {
            // The raw array text is kept for the stored record and for later lazy parsing, and the
            // parsed masters are filled at once so queries do not have to parse again.
            JSONArray mastersarray=jsonArticle.getJSONArray(Article.TAG_MASTERS);
            article.setMasterString(mastersarray.toString());
            article.parseMaster(mastersarray);
        }

        if(!jsonArticle.isNull(Article.TAG_COVER)){

            JSONArray covers_array = jsonArticle.getJSONArray(Article.TAG_COVER);
            // Each covers entry with a url is routed by its format to COVER, BANNER_1, BANNER_2 or
            // BANNER_3; other formats are logged, entries without url are skipped, and a
            // JSONException on one entry does not stop the others. A repeated format keeps the
            // last url.
            for (int i=0; i<covers_array.length(); i++) {
                try {
                    JSONObject coverP = (JSONObject) covers_array.get(i);
                    if(!coverP.isNull(Article.TAG_URL)){
                        if(coverP.getString(Article.TAG_COVER_FORMAT).compareTo("COVER")==0){
                            cover = coverP.getString(Article.TAG_URL);
                            article.setCover_url(cover);
                        }else if(coverP.getString(Article.TAG_COVER_FORMAT).compareTo("BANNER_1")==0){
                            banner1 = coverP.getString(Article.TAG_URL);
                            article.setBanner_1_url(banner1);
                        }else if(coverP.getString(Article.TAG_COVER_FORMAT).compareTo("BANNER_2")==0){
                            banner2 = coverP.getString(Article.TAG_URL);
                            article.setBanner_2_url(banner2);
                        }else if(coverP.getString(Article.TAG_COVER_FORMAT).compareTo("BANNER_3")==0){
                            banner3 = coverP.getString(Article.TAG_URL);
                            article.setBanner_3_url(banner3);
                        }else{
                            Log.e("cover format unknown : "+coverP.getString(Article.TAG_COVER_FORMAT));}
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        //trailers
        if(!jsonArticle.isNull(Article.TAG_TRAILER)) {
            // Trailers are stored as raw text and parsed now; unlike covers, a JSONException from
            // one trailer propagates and aborts the parse.
            article.setTrailerString(jsonArticle.getJSONArray(Article.TAG_TRAILER).toString());
            JSONArray trailers=jsonArticle.getJSONArray(Article.TAG_TRAILER);
            for(int i=0;i<trailers.length();i++)
            {
                article.parseTrailer((JSONObject)trailers.get(i), datasource);
            }
        }

        if(!jsonArticle.isNull(Article.TAG_ARTICLE_TYPE)) {
            articleType = jsonArticle.getString(Article.TAG_ARTICLE_TYPE);
            article.setArticleType(articleType);
        }

        if(!jsonArticle.isNull(Article.TAG_VIDEO_TYPE)) {
            videoType = jsonArticle.getString(Article.TAG_VIDEO_TYPE);
            article.setVideoType(videoType);
        }

       if (!jsonArticle.isNull(Article.TAG_COUNTRIES)) {
           // Countries are joined with ", "; an empty array gives an empty string rather than
           // null.
           JSONArray jsonArrayCountries = jsonArticle.getJSONArray(Article.TAG_COUNTRIES);
           productionCountries = "";
           if (jsonArrayCountries.length() > 0) {
                for (int k = 0; k < jsonArrayCountries.length(); ++k)
                {
                    productionCountries += jsonArrayCountries.getString(k);
                    if (k < jsonArrayCountries.length()-1) productionCountries += ", ";
                }

           }
           article.setProductionCountries(productionCountries);
       }

       if (!jsonArticle.isNull(Article.TAG_DIRECTORS)) {
           // Each director becomes first name, a space, then last name, and entries are joined
           // with ", ". Example: [{firstName F1, lastName L1}, {firstName F2, lastName L2}] gives
           // "F1 L1, F2 L2". Actors and authors below are built the same way.
           JSONArray jsonArrayDirectors = jsonArticle.getJSONArray(Article.TAG_DIRECTORS);
           directors = "";
           if (jsonArrayDirectors.length() > 0) {
                for (int k = 0; k < jsonArrayDirectors.length(); ++k)
                {
                    JSONObject jsonDirector = jsonArrayDirectors.getJSONObject(k);
                    if (!jsonDirector.isNull(Article.TAG_FIRSTNAME)) {
                        directors += jsonDirector.getString(Article.TAG_FIRSTNAME);
                    }
                    if(!jsonDirector.isNull(Article.TAG_LASTNAME)) {
                        if (directors.length() > 0) directors += " ";
                        directors += jsonDirector.getString(Article.TAG_LASTNAME);
                    }
                    if (k < jsonArrayDirectors.length()-1) directors += ", ";
                }
           }
           article.setDirectors(directors);
       }

       if (!jsonArticle.isNull(Article.TAG_ACTORS)) {
           JSONArray jsonArrayActors = jsonArticle.getJSONArray(Article.TAG_ACTORS);
           actors = "";
           if (jsonArrayActors.length() > 0) {
               for (int k = 0; k < jsonArrayActors.length(); ++k)
               {
                   JSONObject jsonActor = jsonArrayActors.getJSONObject(k);
                   if (!jsonActor.isNull(Article.TAG_FIRSTNAME)) {
                       actors += jsonActor.getString(Article.TAG_FIRSTNAME);
                   }
                   if(!jsonActor.isNull(Article.TAG_LASTNAME)) {
                       if (actors.length() > 0) actors += " ";
                       actors += jsonActor.getString(Article.TAG_LASTNAME);
                   }
                   if (k < jsonArrayActors.length()-1) actors += ", ";
               }

           }
           article.setActors(actors);
       }

       if (!jsonArticle.isNull(Article.TAG_AUTHORS)) {
           JSONArray jsonArrayAuthors = jsonArticle.getJSONArray(Article.TAG_AUTHORS);
           authors = "";
           if (jsonArrayAuthors.length() > 0) {
               for (int k = 0; k < jsonArrayAuthors.length(); ++k)
               {
                   JSONObject jsonAuthor = jsonArrayAuthors.getJSONObject(k);
                   if (!jsonAuthor.isNull(Article.TAG_FIRSTNAME)) {
                       authors += jsonAuthor.getString(Article.TAG_FIRSTNAME);
                   }
                   if(!jsonAuthor.isNull(Article.TAG_LASTNAME)) {
                       if (authors.length() > 0) authors += " ";
                       authors += jsonAuthor.getString(Article.TAG_LASTNAME);
                   }
                   if (k < jsonArrayAuthors.length()-1) authors += ", ";
               }

           }
           article.setAuthors(authors);
       }


       if (!jsonArticle.isNull(TAG_LONGSUMMARY)) {

           longSummary = jsonArticle.getString(Article.TAG_LONGSUMMARY);
           article.setLongSummary(longSummary);
       }

       if (!jsonArticle.isNull(Article.TAG_VODMSTR)) {
           vodmArticleMovies = jsonArticle.getString(Article.TAG_VODMSTR);
           article.setVodmArticleMovies(vodmArticleMovies);
       }

       // Season id and episode number are both read from the season object nested inside
       // episodeInfo; a missing season leaves both null.
       if (!jsonArticle.isNull(TAG_EPISODE_INFO)) {
           JSONObject jsonEpInfo = jsonArticle.getJSONObject(Article.TAG_EPISODE_INFO);
           if (!jsonEpInfo.isNull(TAG_SEASON)) {
               JSONObject jsonSeasonInfo = jsonEpInfo.getJSONObject(Article.TAG_SEASON);
               if (!jsonSeasonInfo.isNull(TAG_SEASONID)) {
                   seasonId = jsonSeasonInfo.getString(Article.TAG_SEASONID);
                   article.setSeasonId(seasonId);
               }
               if (!jsonSeasonInfo.isNull(TAG_EPNUMBER)) {
                   episodeNumber = jsonSeasonInfo.getString(Article.TAG_EPNUMBER);
                   article.setEpisodeNumber(episodeNumber);
               }
           }

       }

       if (!jsonArticle.isNull(TAG_EPCOUNT)) {
           episodeCount = jsonArticle.getString(Article.TAG_EPCOUNT);
           article.setEpisodeCount(episodeCount);
       }
       // Catalog dates are read as longs and stay 0 when absent.
       if (!jsonArticle.isNull(TAG_CATALOG_START_DATE)) {
           catalogStartDate = jsonArticle.getLong(Article.TAG_CATALOG_START_DATE);
           article.setCatalogStartDate(catalogStartDate);
       }
       if (!jsonArticle.isNull(TAG_CATALOG_END_DATE)) {
           catalogEndDate = jsonArticle.getLong(Article.TAG_CATALOG_END_DATE);
           article.setCatalogEndDate(catalogEndDate);
       }
       // Takes catalog.id when present; otherwise the id falls back to "2424VIDEO" before being
       // set on the article and passed to the datasource.
       if (!jsonArticle.isNull(Article.TAG_CATALOG_PARENTID)) {
           if(!jsonArticle.getJSONObject(Article.TAG_CATALOG_PARENTID).isNull(Article.TAG_CATALOG_PARENTID_ID)) {
               catalogParentId = jsonArticle.getJSONObject(Article.TAG_CATALOG_PARENTID).getString(Article.TAG_CATALOG_PARENTID_ID);
           }
       }
       if(catalogParentId==null)
        catalogParentId = "2424VIDEO";
       article.setCatalogParentId(catalogParentId);

        // The caller's category is appended through setCategoryParent, giving ",id" on a new
        // article.
        if(categoryParentId != null)
        article.setCategoryParent(categoryParentId);

        // A universeId in the JSON overrides the parameter, and the overridden value is also what
        // createArticle receives.
        if (!jsonArticle.isNull(TAG_UNIVERSEID)) {
            universeParentId = jsonArticle.getString(Article.TAG_UNIVERSEID);
        }

       if(universeParentId!=null) {
           article.setUniverseParentId(universeParentId);
       }

        // Parse the season items
        if(articleType!= null && (articleType.compareTo("SEASON") == 0)){
            // Only SEASON articles read their episodes: each one goes through the short overload
            // with no universe id, this article's universe id as the hero-zone value and 0 for
            // isOnHome, so each episode is also registered with DataManager and stored by the
            // datasource.
            if(!jsonArticle.isNull(TAG_EPISODES)) {
                JSONArray jsonArrayEpisodes = jsonArticle.getJSONArray(TAG_EPISODES);
                List<Article> episodes = new ArrayList<Article>();
                for (int k = 0; k < jsonArrayEpisodes.length(); ++k) {

                    JSONObject jsonEpisode = jsonArrayEpisodes.getJSONObject(k);
                    //parse the episodes, we do not have universeParentId on the episodes without parents
                    Article newEpisode =parseArticle(jsonEpisode,categoryParentId,null,universeParentId, 0, datasource);
                    // A failed episode is added as null, since the short overload returns null on
                    // JSONException.
                    episodes.add(newEpisode);
                }
                article.setEpisodes(episodes);

            }
        }

        if(!jsonArticle.isNull(Article.TAG_WEBLINK))
        {
            weblink = jsonArticle.getString(Article.TAG_WEBLINK);
            article.setWeblink(weblink);
        }

       if(!jsonArticle.isNull(Article.TAG_INTLINK)) {
           if (!jsonArticle.isNull(Article.TAG_INTLINK)) {
               JSONArray intlink_array = jsonArticle.getJSONArray(Article.TAG_INTLINK);
               // Every links entry with an href overwrites intlink, so the last one wins; a bad
               // entry is printed and skipped.
               for (int i = 0; i < intlink_array.length(); i++) {
                   try {
                       JSONObject intlink_obj = (JSONObject) intlink_array.get(i);
                       if (!intlink_obj.isNull(Article.TAG_HREF)) {
                           intlink = intlink_obj.getString(Article.TAG_HREF);
                           article.setIntlink(intlink);
                       }


                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }

           }
       }

       // Every article reaching this point is registered, episodes included since they pass
       // through here during the recursion, before the optional datasource write.
       DataManager.getInstance().addArticle( article );

       if (datasource != null) {
           // Persists the flattened values; the language selection is computed from the parsed
           // masters, isOnHome is passed as the raw int, and the last argument is the category id
           // only when isHighlight is non-zero, else the empty string.
           datasource.createArticle(
                   title,
                   extId,
                   title2,
                   productionDate,
                   duration,
                   csa,
                   synopsis,
                   kind,
                   pertinence,
                   provider,
                   minimalPrice,
                   cover,
                   banner1,
                   banner2,
                   banner3,
                   articleType,
                   videoType,
                   article.getAnyLanguageSelection(),
                   profileType,
                   productionCountries,
                   directors,
                   actors,
                   authors,
                   longSummary,
                   vodmArticleMovies,
                   seasonId,
                   bookmarkId,
                   episodeCount,
                   episodeNumber,
                   catalogStartDate,
                   catalogEndDate,
                   isOnHome,
                   herozoneUniverse,
                   catalogParentId,
                   universeParentId,
                   categoryParentId,
                   -1,
                   article.trailerString,
                   article.masterString,
                   weblink,
                   intlink,
                    highlight_coverformat,
                    isHighlight!=0?categoryParentId:"");
       }
        return article;
    }


    /**
     * Selects the VODM article matching the user's profile, by language when several match.
     *
     * @return the selected VODM article, or null if none matches
     */
    public VodmArticle getSelectedVODMArticle(Context context, String languageSelection){

        VodmArticle vodMArticleSelected=null;
        // Reads vodmInfosList directly rather than the cached list from getVodmAvailableArticles,
        // so the current profile id is applied on every call.
        int profile= ProfileId.getProfileId();
        List<Article.VodmArticle> vodMArticles= this.getVodmInfosList();
        List<Article.VodmArticle> vodMArticlesSelected=new ArrayList<Article.VodmArticle>();

        for(Article.VodmArticle vodMArticle:vodMArticles){
            if(Integer.parseInt(vodMArticle.getProfile())==profile)
                vodMArticlesSelected.add(vodMArticle);

        }

        // Exactly one entry for the profile is returned whatever its language; with two or more,
        // only one whose language equals languageSelection exactly is returned, so no language
        // match gives null, as does having no entry for the profile.
        if(vodMArticlesSelected.size()==1){
            vodMArticleSelected=vodMArticlesSelected.get(0);
        }else if(vodMArticlesSelected.size()>=2){
            for(Article.VodmArticle vodMArticle: vodMArticlesSelected){
                if(vodMArticle.getLanguage().compareTo(languageSelection) == 0)
                    return vodMArticle;
            }
        }
        return vodMArticleSelected;
    }

    /**
     * Appends one Master per array element; an element whose Master.parseMaster throws
     * JSONException is printed and left out, so masters can end up shorter than the array. Nothing
     * is cleared first, so callers parse only while masters is empty.
     */
    protected void parseMaster(JSONArray mastersarray)
    {
        for(int i=0;i<mastersarray.length();i++) {
            Master m=new Master();
            try {
                m.parseMaster((JSONObject)mastersarray.get(i));
                masters.add(m);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each trailer is parsed with this article's extId, so extId must be set before trailers are
     * read; a JSONException propagates to the caller.
     */
    protected void parseTrailer(JSONObject jsontrailer, VODEWDataSource datasource) throws JSONException {
        Trailer t=new Trailer();
        t.parseTrailer(jsontrailer, this.getExtId());
        trailers.add(t);
    }

    public String getWeblink() {
        return weblink;
    }

    public void setWeblink(String weblink) {
        this.weblink = weblink;
    }

    public String getIntlink() {
        return intlink;
    }

    public void setIntlink(String intlink) {
        this.intlink = intlink;
    }

    /**
     * Text in which getIsHighlight(String) searches for an id; it starts empty.
     */
    protected String isHighlightInCategories = "";

    public String getIsHighlight() {
        return isHighlightInCategories;
    }

    /**
     * Substring test, so an id contained in a longer stored id also matches; null text gives
     * false.
     */
    public boolean getIsHighlight(String ext_id) {
        if(isHighlightInCategories==null) return false;
        return isHighlightInCategories.contains(ext_id);
    }

    public void setIsHighlight(String isHighlight) {
        this.isHighlightInCategories=isHighlight;
    }


}
