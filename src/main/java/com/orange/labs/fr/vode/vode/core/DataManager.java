/*
 * Serves categories, articles, catalog universes, highlights, bookmarks and search results to UI
 * callbacks. It answers from in-memory maps first, then from the VODEWDataSource database, and
 * otherwise starts an UpdateCategoriesTask, UpdateArticlesTask, UpdateBookmarkTask or
 * GetSearchTask. Those tasks are handed this object and report back through its on...Complete and
 * on...Error methods, which update the caches and forward the result to the UI callback given with
 * the request. The single instance must be created with initialize before getInstance is called.
 * getPreviewUniverse periodically wipes the category and article tables and the category map, so
 * later lookups fall through to the network again.
 */
package com.orange.labs.fr.vode.vode.core;

import android.content.Context;

import com.android.toolbox.Log;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.data.Catalog;
import com.orange.labs.fr.vode.vode.data.CatalogUniverse;
import com.orange.labs.fr.vode.vode.data.Category;
import com.orange.labs.fr.vode.vode.data.Highlightable;
import com.orange.labs.fr.vode.vode.data.VODEWDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manager for Categories, Catalogs, Catalog Universes and Articles data for application. Should only be used
 * by other core classes not to replace core managers like {@link RightAccessManager},
 * {@link NonFixed3GManager} or {@link PlayerManager}.
 * Attention this class is now singleton. Other option could to use a content provider.
 */
public class DataManager implements UpdateCategoriesTask.UpdateCategoriesFromNetworkInterface,
        UpdateArticlesTask.UpdateAbstractArticlesFromNetworkInterface, UpdateArticlesTask.UpdateArticlesFromNetworkInterface,
        UpdateArticlesTask.UpdateArticlesFromHerozoneFromNetworkInterface, UpdateArticlesTask.UpdateArticleDetailFromNetworkInterface,
        UpdateBookmarkTask.UpdateBookmarksFromNetworkInterface, GetSearchTask.UpdateArticlesSearchFromNetworkInterface, GetSearchTask.UpdateWordsSearchFromNetworkInterface {

    /**
     * Single shared instance, set once by initialize and returned by getInstance.
     */
    private static DataManager sInstance;

    /**
     * Time in milliseconds of the last cache purge in getPreviewUniverse; static, so every call
     * shares it. Because it starts at zero, the first connected call always purges: the elapsed
     * time is then the whole current clock value, which is larger than CACHE_REFRESH_DELAY.
     */
    private static long lastUpdateTimestamp=0;
    /**
     * Minimum gap, in milliseconds as measured with System.currentTimeMillis, between two purges
     * of the category and article caches in getPreviewUniverse.
     */
    private final int CACHE_REFRESH_DELAY = 889032704;

    private Context _context;

    /**
     * Category cache keyed by external id; filled by getCategory and setCategoryAsNetworkUpdated,
     * and cleared by each purge.
     */
    private Map<String, Category> _categoriesMap;
    /**
     * Article cache keyed by external id; only addArticle fills it and only getArticleByExtId
     * reads it, and the purge leaves it untouched.
     */
    private Map<String, Article> _articlesMap;

    /**
     * Catalog loaded lazily by getAllCatalogs and searched by getCatalogUniverse, which also
     * appends universes found in the database to it.
     */
    private Catalog _catalog;

    private VODEWDataSource _datasource;

    /**
     * Private so that instances come only from initialize; the data source is looked up once here
     * with the same context.
     */
    private DataManager(Context context) {
        super();
        _categoriesMap = new HashMap();
        _articlesMap = new HashMap();
        _context = context;
        _datasource = VODEWDataSource.getInstance(_context);
    }

    /**
     * Should be called before use of DataManager
     * @param context context of application
     */
    public static void initialize(Context context) {
        // Only the first call creates the instance; later calls, even with a different context,
        // keep the first one.
        if (sInstance == null) {
            sInstance = new DataManager(context);
        }
    }

    /**
     * Get DataManager instance
     * @return single DataManager instance
     */
    public static DataManager getInstance() {
        // Use before initialize fails at once with IllegalStateException rather than returning
        // null.
        if (sInstance == null) {
            throw new IllegalStateException(DataManager.class.getSimpleName() + " should be initialized");
        }
        return sInstance;
    }

    public Catalog getAllCatalogs() {
        // Loading and universe creation run only while _catalog is null, so if the data source
        // returns null the whole block runs again on the next call. Each catalog id gets its
        // universe name: vod, lbplay and achat.
        if(_catalog == null) {
            /**
             * create catalog universe vod:"2424VIDEO"
             */
            _catalog = _datasource.getCatalog("2424VIDEO");
            _datasource.createCatalogUniverse("2424VIDEO", "vod");

            /**
             * create catalog universe lbplay:"SVODLBPLAY"
             */
            _catalog = _datasource.getCatalog("SVODLBPLAY");
            _datasource.createCatalogUniverse("SVODLBPLAY", "lbplay");

            /**
             * create catalog universe achat:"ESTTVQW"
             */
            _catalog = _datasource.getCatalog("ESTTVQW");
            _datasource.createCatalogUniverse("ESTTVQW", "achat");
        }
        return _catalog;
    }


    /**
     * Looks through the catalog's universes first, then the database, and adds a universe found in
     * the database to the catalog so the next lookup stays in memory. When neither has it, it logs
     * an error and returns null; getPreviewUniverse and getArticlesForHeroZone check for that
     * null.
     */
    public CatalogUniverse getCatalogUniverse(String universeName){
            Log.v("Search catalog universe in cache :" + universeName);
            Catalog currentCatalog = getAllCatalogs();
            for (CatalogUniverse universe : currentCatalog.getUniverses()) {
                if (universe.equals(universeName)) {
                    return universe;
                }
            }
            Log.v("Search catalog universe in db");
            CatalogUniverse catalogUniverse;
            catalogUniverse = _datasource.getCatalogUniverse(universeName);
            if(catalogUniverse != null) {
                Log.v("add catalog universe " + catalogUniverse.getName());
                currentCatalog.addUniverse(catalogUniverse);
            } else
                Log.e("catalog universe : "+universeName+" is null");
            return catalogUniverse;
    }


    /**
     * Interface for categories update from cache, db or network.
     * Provide error message, category with sub categories array parent of category currently visualized.
     */
    public interface UpdateCategoryDataInterface {
        void onError(String errorMessage);
        void onGetCategoryComplete(List<Category> categories, String universeId);

    }

    public interface UpdateLevel1CategoriesDataInterface {
        void onError(String errorMessage);
        void onGetLevel1CategoriesComplete(List<Category> categories, String universeId);
    }

    public interface UpdateLevel2CategoriesDataInterface {
        void onError(String errorMessage);
        void onGetLevel2CategoriesComplete(List<Category> categories, Category parentCategory);
    }


    /**
     * Delivers a universe's level 1 categories from memory, else from the database, else through a
     * network task whose result arrives in onUpdateCategoriesFromNetworkComplete. The method is
     * synchronized with getCategoryDetails and isCategoryNetworkUpdated, so a purge cannot
     * interleave with them. An unknown universe ends with onError.
     */
    public synchronized void getPreviewUniverse(String universeName, final UpdateCategoryDataInterface updateCategoriesCB) {
        Log.d("universeName:"+ universeName );
        CatalogUniverse universeCurrent = getCatalogUniverse(universeName);
        if (universeCurrent == null) {
            updateCategoriesCB.onError("Universe " + universeName + " does not exist");
            return;
        }
        /**
         * test if cache update is necessary
         */

        if(RightAccessManager.getInstance().getConnexionStatus() == RightAccessManager.CONNEXION_3G || RightAccessManager.getInstance().getConnexionStatus() == RightAccessManager.CONNEXION_WIFI_OK) {
            // Purging happens only on 3G or working Wi-Fi, so offline users keep the database
            // content. Example: with the last purge at time T and delay D, a call at T+D+1 clears
            // the list, both tables and the category map and records the new time; a call at T+D
            // does not.
            if((System.currentTimeMillis() - lastUpdateTimestamp > CACHE_REFRESH_DELAY)) {
                // Emptying the universe's list forces the reload branch below to run.
                universeCurrent.setLevel1Categories(new ArrayList<Category>());
                _datasource.deleteAllCategories();
                _datasource.deleteAllArticles();
                _categoriesMap.clear();
                lastUpdateTimestamp =  System.currentTimeMillis();
            }
        }
        // An empty list means the categories were never loaded or were just purged.
        if ((universeCurrent.getLevel1Categories().isEmpty())) {
            Log.i("Update level 1 categories by db for Catalog universe " + universeCurrent.getName());
            List<Category> level1categories = new ArrayList<Category>();
            level1categories = _datasource.getLevel1Categories(universeName);
            /**
             * If there is categories in db
             */
            if (!level1categories.isEmpty()) {
                // Storing the database result on the universe lets the next call be served from
                // memory.
                universeCurrent.setLevel1Categories(level1categories);
                Log.i("Update level 1 categories by DB for Catalog universe " + universeCurrent.getName());
                    updateCategoriesCB.onGetCategoryComplete(universeCurrent.getLevel1Categories(), universeName);
            } else {
                /**
                 * else : Perform network request
                 */
                Log.i("Update level 1 categories by network request for Catalog universe " + universeCurrent.getName());
                // The true flag marks a level 1 request, so the completion handler stores the
                // returned categories on this universe.
                new UpdateCategoriesTask(_context, DataManager.this, updateCategoriesCB, universeCurrent.getName(), true).execute();
            }
        } else {
            Log.i("Update level 1 categories by cache for Catalog universe " + universeCurrent.getName());
            updateCategoriesCB.onGetCategoryComplete(universeCurrent.getLevel1Categories(), universeName);
        }
    }

    /**
     * Returns true only when the category exists in the map or the database and carries the
     * NETWORK_UPDATED flag; an unknown id gives false. Through getCategory, a database hit is also
     * put into the map.
     */
    public synchronized boolean isCategoryNetworkUpdated(String categoryExtId) {
        boolean categoryUpdateFromDB = false;
        Category cacheCategory = getCategory(categoryExtId);
        if( (cacheCategory != null) && (cacheCategory.isNetworkUpdated() == Category.NETWORK_UPDATED)){
            categoryUpdateFromDB = true;
        }
        return categoryUpdateFromDB;
    }


    /**
     * A category already marked network-updated gets its sub-categories from the database by
     * parent, and an empty or null result is reported as a null list, so callbacks must accept
     * null. Any other id, unknown ones included, starts a non-level-1 network task with the id as
     * argument; its result is passed on without changing the universe.
     */
    public synchronized void getCategoryDetails(String universeName,String currentCategoryExtId, final UpdateCategoryDataInterface updateCategoriesCB) {
        /* Search if already updated from cache*/
        Category cacheCategory = getCategory(currentCategoryExtId);
        if((cacheCategory != null) && ((cacheCategory.isNetworkUpdated() == Category.NETWORK_UPDATED))) {
                Log.v("getCategoryDetails :  " + cacheCategory.getExtId() + " by cache");
                List<Category> subcat = _datasource.getCategoriesByParentCategory(cacheCategory);
                if (subcat != null && subcat.size() > 0) {
                    updateCategoriesCB.onGetCategoryComplete(subcat, universeName);
                } else{
                    updateCategoriesCB.onGetCategoryComplete(null, universeName);
                }
        }
        else {
            Log.i("Update categorie : " + currentCategoryExtId + "  by network request for Catalog universe " + universeName);
            new UpdateCategoriesTask(_context, DataManager.this, updateCategoriesCB, universeName, false).execute(currentCategoryExtId);

        }

    }


    /**
     * Returns the existing database category with the article's ext id. Otherwise it builds a
     * category named after the article title and writes it as a top-level entry with parent
     * "noparent". The returned object is the new in-memory Category, not a reloaded row, and it is
     * not put into _categoriesMap.
     */
    public Category storeArticleAsCategory(Article article, String universe) {

        String extId = article.getExtId();

            Category category = _datasource.getCategory(extId);
            if(category != null)
                return category;

            String cover = "";
            category = new Category(article.getTitle(), article.getTitle(), extId);

            // Add category to db
            String favoriteCoverFormat = "COVER";
            String bannerOne = "";
            String bannerTwo = "";
            String bannerThree = "";
            String squareCover = "";
            // The cover is chosen in priority order: banner 3, banner 2, banner 1, then square
            // cover. Only the chosen image's own slot is filled; the others stay "". Example: an
            // article with banner 2 and cover URLs but no banner 3 gets cover and bannerTwo set to
            // the banner 2 URL, format "BANNER_2", and squareCover "". With no image at all, cover
            // is "" and the format stays "COVER".
            if (article.getBanner_3_url() != null) {
            cover = article.getBanner_3_url();
            bannerThree = cover;
            favoriteCoverFormat = "BANNER_3";
            } else if (article.getBanner_2_url() != null) {
                cover = article.getBanner_2_url();
                bannerTwo = cover;
                favoriteCoverFormat = "BANNER_2";
            } else if (article.getBanner_1_url() != null) {
                cover = article.getBanner_1_url();
                bannerOne = cover;
                favoriteCoverFormat = "BANNER_1";
            } else if (article.getCover() != null) {
                cover = article.getCover();
                squareCover = cover;
                favoriteCoverFormat = "COVER";
            }

            // Passes both the format chosen above and the new category's own
            // getFavoriteCoverFormatAsString value.
            VODEWDataSource.getInstance(_context).createCategory(universe, category.getName(), cover, favoriteCoverFormat, category.getExtId(), 1, "noparent", 0, "", category.getFavoriteCoverFormatAsString(), bannerOne, bannerTwo, bannerThree, squareCover);
        return category;
    }

    /**
     * Read-through cache: a map hit returns directly, and a database result is cached only when it
     * is non-null. Misses are not remembered, so an unknown id queries the database on every call.
     */
    public Category getCategory(String categoryExtId) {
        Category category = null;
        if(_categoriesMap.containsKey(categoryExtId)) {
            category = _categoriesMap.get(categoryExtId);
        }
        else {
            category = _datasource.getCategory(categoryExtId);
            Log.d("result getCategory:"+category);
            if(category != null){
                Log.e("inside if statement:"+category);
                _categoriesMap.put(categoryExtId, category);
            }
        }
        return category;
    }

    /**
     * Sets the flag in memory, caches the category and also persists the flag, so
     * getCategoryDetails can still serve this category from the database after a restart. An
     * unknown id returns null and writes nothing.
     */
    public Category setCategoryAsNetworkUpdated(String categoryExtId) {
        Category category = null;
        if(_categoriesMap.containsKey(categoryExtId)) {
            category = _categoriesMap.get(categoryExtId);
        }
        else {
            category = _datasource.getCategory(categoryExtId);
        }
        if(category != null) {
            category.setNetworkUpdated(1);
            _categoriesMap.put(categoryExtId, category);
            _datasource.setCategoryAsNetworkUpdated(categoryExtId);
        }
        return category;
    }
    /**
     * Interface for articles update from cache, db or network.
     * Provide error message, category parent in case of category of articles and category of articles.
     */
    public interface UpdateAbstractArticlesDataInterface {
        /**
         * Shared error path; onUpdateArticleFromNetworkError accepts any subtype of this
         * interface.
         */
        void onError(String errorMessage);
    }

    public interface UpdateArticlesDataInterface extends UpdateAbstractArticlesDataInterface {
        void onGetArticles(List<Article> articles, Category category);
    }

    public interface UpdateHighlightDataInterface extends UpdateAbstractArticlesDataInterface {
        void onGetHighlight(List<Highlightable> highlight);
    }

    public interface UpdateArticlesForHerozoneDataInterface extends UpdateAbstractArticlesDataInterface {
        /**
         * fromCache is true for the first delivery from getArticlesForHeroZone and false for the
         * network result.
         */
        void onGetArticlesForHerozone(List<Article> articles, boolean fromCache);
    }

    /**
     * First reports whatever articles the cached category holds, possibly an empty list. When that
     * list is empty or episodeNb is nonzero, it then queries the database and reports again, so
     * the callback may run twice. An unknown category produces no callback at all.
     */
    public void getArticlesFromCategory(final Context context, String currentCategoryExtId, final UpdateArticlesDataInterface updateDataOnUI, int episodeNb, boolean downloadFromNetwork) {
        /* Search if already updated from cache*/
        Category cacheCategory = getCategory(currentCategoryExtId);
        if(cacheCategory != null) {
            Log.v("has cache - Update articles from cache for category");
            updateDataOnUI.onGetArticles(cacheCategory.getArticles(), cacheCategory);
            /**
             * If the category doesn't have articles or an order is specified, db request for articles.
             */
            if(((cacheCategory.getArticles().isEmpty())) || episodeNb != 0) {
                List<Article> articlesList = new ArrayList<Article>();
                articlesList = _datasource.getAllArticlesFromCategory(cacheCategory, episodeNb);
                Log.v("has cache - category " + currentCategoryExtId + " (" + cacheCategory.getName() + ") is updated from db with  : " + articlesList.size() + " articles");
                // Only the unfiltered result is stored. Example: with episodeNb 3 the list is sent
                // to the UI, but the category keeps its previous articles, so a later call with 0
                // still sees them.
                if(episodeNb==0)
                    cacheCategory.setArticles(articlesList);
                updateDataOnUI.onGetArticles(articlesList, cacheCategory);
            }

        }
    }


    /**
     * Copies each highlight article from the database into a Highlightable list for the callback;
     * an unknown category produces no callback.
     */
    public void getHighlightForCategory(final Context context, String currentCategoryExtId, final UpdateHighlightDataInterface updateHighlightOnUI) {
        /* Search if already updated from cache*/
        Category cacheCategory = getCategory(currentCategoryExtId);
        if(cacheCategory != null) {
            List<Article> articlesList = _datasource.getAllHighlightFromCategory(cacheCategory);
            List<Highlightable> data = new ArrayList<Highlightable>();
            for(Article article : articlesList) {
                data.add(article);
            }
            updateHighlightOnUI.onGetHighlight(data);
        }
    }


    /**
     * Loads the season's episodes from the database on first use. An empty list counts as not
     * loaded, so a season with no episodes queries the database on every call.
     */
    public List<Article> getEpisodesFromSeason(Article season) {
        if(season.getEpisodes().isEmpty()) {
            Log.i("Get episodes from db for season " + season.getTitle());
            List<Article> episodesList = new ArrayList<Article>();
                episodesList = _datasource.getEpisodes(season);
            season.setEpisodes(episodesList);
        }
        return season.getEpisodes();
    }


    /**
     * Interface for bookmarks update from network.
     * Provide error message.
     */
    public interface UpdateAbstractBookmarksDataInterface {
        void onError(String errorMessage);
    }

    public interface UpdateDeleteBookmarksDataInterface extends UpdateAbstractBookmarksDataInterface {
        void onDeleteBookmarksComplete(List<Article> episodes);
    }

    public interface UpdateAddBookmarkDataInterface extends UpdateAbstractBookmarksDataInterface {
        void onAddBookmarkComplete(Article article);
    }

    public interface UpdateBookmarksDataInterface extends UpdateAbstractBookmarksDataInterface {
        void onBookmarksComplete(List<Article> bookmarks);
    }


    /**
     * Results return through onUpdateBookmarksFromNetworkComplete, which casts the callback
     * according to the mode, so each of these methods pairs its mode with the matching callback
     * type.
     */
    public void getBookmarks(final Context context, final UpdateBookmarksDataInterface updateDataOnUI) {
        Log.i("Get all bookmarks");
        new UpdateBookmarkTask(context, DataManager.this, updateDataOnUI, null).execute(UpdateBookmarkTask.MODE_GET);
    }

    /**
     * The single article is wrapped in a list because the task takes a list; on completion the
     * first returned article is reported.
     */
    public void addBookmark(final Context context, Article bookmark, final UpdateAddBookmarkDataInterface updateDataOnUI) {
        Log.i("Add bookmark " + bookmark.getTitle());
        List<Article> bookmarks = new ArrayList<Article>();
        bookmarks.add(bookmark);
        new UpdateBookmarkTask(context, DataManager.this, updateDataOnUI, bookmarks).execute(UpdateBookmarkTask.MODE_ADD);
    }

    /**
     * After the network delete, the completion handler removes each returned bookmark from the
     * local database before notifying the callback.
     */
    public void deleteBookmarks(final Context context, List<Article> bookmarks, final UpdateDeleteBookmarksDataInterface updateDataOnUI) {
        Log.i("delete bookmarks ");
        new UpdateBookmarkTask(context, DataManager.this, updateDataOnUI, bookmarks).execute(UpdateBookmarkTask.MODE_DELETE);
    }


    /**
     * Interface for article details update from cache or network.
     * Provide error message
     */
    public interface UpdateArticleDetailsDataInterface extends UpdateAbstractArticlesDataInterface {
        void onArticleDetailsComplete(Article article);
    }

    /**
     * A stored row is enough for a VIDEO that has a long summary or a SEASON with at least one
     * episode. Any other row, or a missing one, starts a MODE_DETAILED network task with the id,
     * type and universe, and its result comes back through
     * onUpdateArticleDetailFromNetworkComplete. The lookup reads the database by ext id and
     * catalog id, not _articlesMap.
     */
    public void getArticleDetails(final Context context, String currentVideoId, String videoType, String currentUniverseId, final UpdateArticleDetailsDataInterface updateDataOnUI) {

        Article cacheVideo = getInstance().getArticleByExtIdAndCatalogId(currentVideoId, currentUniverseId);
        if((cacheVideo != null) && ((cacheVideo.getArticleType().equalsIgnoreCase("VIDEO") && cacheVideo.getLongSummary() != null) || (cacheVideo.getArticleType().equalsIgnoreCase("SEASON") && cacheVideo.getEpisodes().size() > 0))) {
            Log.i("get article in cache : " + currentVideoId);
            updateDataOnUI.onArticleDetailsComplete(cacheVideo);
        }
        else {
            /* Else : network request for articles details*/
            Log.i("Update article details by network request for " + currentVideoId);
            new UpdateArticlesTask<>(context, DataManager.this, updateDataOnUI, UpdateArticlesTask.MODE_DETAILED).execute(currentVideoId, videoType, currentUniverseId);
        }
    }


    /**
     * Gives the Herozone articles from the cache, or from the db if the cache is empty,
     * then always launches a network update.
     */
    public void getArticlesForHeroZone(final Context context, String currentUniverse, final UpdateArticlesForHerozoneDataInterface updateDataOnUI) {

        /* Search if already updated list of videos for Herozone from cache*/
        Log.v("Search catalog universe in cache");
        // An unknown universe is only logged; the callback is never called.
        CatalogUniverse universe = getCatalogUniverse(currentUniverse);
        if(universe == null) {
            Log.e("Cannot retrieve herozone articles. Universe "+currentUniverse+" does not exist");
            return;
        }
        /**
         *  If the universe doen's have herozone articles, get articles from db
         */
        if (universe.getHerozoneArticles().isEmpty()) {
            Log.i("Update Herozone articles from db for universe " + currentUniverse);
            List<Article> gotArticles = new ArrayList<Article>();
            gotArticles = _datasource.getAllArticlesFromHerozone(currentUniverse);
            // The database list is kept on the universe so later calls serve it from memory.
            universe.setHerozoneArticles(gotArticles);
        } else {
            Log.i("Update Herozone articles from cache for universe " + currentUniverse + " list:" + universe.getHerozoneArticles());
        }

        /** Perform network request anyway */
        _datasource.resetHerozone(currentUniverse);
        Log.i("Update articles by network request for universe " + currentUniverse);
        // The stored Herozone data is reset just before the task starts. The cached list is then
        // delivered with fromCache true, and the network list arrives later through
        // onUpdateArticlesFromHeroZoneFromNetworkComplete with fromCache false.
        new UpdateArticlesTask<>(context, DataManager.this, updateDataOnUI, UpdateArticlesTask.MODE_HEROZONE).execute(currentUniverse);
        updateDataOnUI.onGetArticlesForHerozone(universe.getHerozoneArticles(), true);

    }

    /**
     * The first article stored for an ext id wins; later ones with the same id are ignored.
     */
    public void addArticle(Article article) {
        if( !_articlesMap.containsKey(article.getExtId())) {
            _articlesMap.put(article.getExtId(), article);
        }
    }


    /**
     * Checks the map first, then the database; database hits are not added to the map. For a
     * database row typed SEASON, the episodes query is run on it as well.
     */
    public Article getArticleByExtId(String extid) {
        Article article =_articlesMap.get(extid);
        if(article==null) {
            article = _datasource.getArticle(extid);
            if(article!=null && article.getArticleType()!=null && article.getArticleType().compareTo("SEASON") == 0 ) {
                _datasource.getEpisodes(article);
            }
        }
        return article;
    }

    /**
     * Always reads the database and never uses _articlesMap.
     */
    public Article getArticleByExtIdAndCatalogId(String extid, String catalogId) {
            Article article =_datasource.getArticle(extid, catalogId);
            if(article!=null && article.getArticleType()!=null && article.getArticleType().compareTo("SEASON") == 0 ) {
                _datasource.getEpisodes(article);
            }
        return article;
    }

    public Article getArticleByVideoId(String videoId) {
        Article article = _datasource.getArticleByVideoId(videoId);
        Log.v("video id is : "+videoId+"  and article is null : "+( (article == null) ? "vrai" : "faux"));
        if(article!=null && article.getArticleType().compareTo("SEASON") == 0 ) {
            _datasource.getEpisodes(article);
        }
        return article;
    }


public interface UpdateAbstractSearchDataInterface {
    /**
     * Carries the category number from the search task; word-list errors send a null message.
     */
    void onSearchError(String errorMessage, int categorie);

}
    public interface UpdateWordsSearchDataInterface extends UpdateAbstractSearchDataInterface {
        void onGetSearchWords(List<String> keywords);
    }

    public void getSearchWords(final Context context, String key, final UpdateWordsSearchDataInterface updateOnUI) {
        // Autocompletion mode; the keyword list comes back through
        // onUpdateSearchWordListFromNetworkComplete.
        new GetSearchTask<>(context, DataManager.this, GetSearchTask.MODE_AUTOCOMPLETION, updateOnUI).execute(key);
    }


    public interface UpdateArticlesSearchDataInterface  extends UpdateAbstractSearchDataInterface {
            /**
             * The three article lists are passed in the order the search task's completion
             * supplies them.
             */
            void onGetSearchArticles(List<Article> articlesTele24, List<Article> articlesLocationTVQW, List<Article> articlesSVOD, String key);
    }

    public void getSearchResults(final Context context, String key, final UpdateArticlesSearchDataInterface updateOnUI) {
        // Search mode; the results come back through onUpdateSearchArticleListFromNetworkComplete.
        new GetSearchTask<>(context, DataManager.this, GetSearchTask.MODE_SEARCH, updateOnUI).execute(key);
    }



    @Override
    public void onUpdateArticlesFromNetworkComplete(List<Article> articles, UpdateArticlesDataInterface updateDataOnUI) {
        // The category is taken from the first article's parent id, so every article in the list
        // is treated as belonging to it; its cached list is replaced. An empty result produces no
        // callback.
        if(!articles.isEmpty()) {
            Log.i("Update articles onGetArticlesComplete " + articles.get(0).getCategoryParent());
            // Add articles to category cache
            Category cacheCategory = getCategory(articles.get(0).getCategoryParent());
                cacheCategory.setArticles(articles);
            updateDataOnUI.onGetArticles(cacheCategory.getArticles(), cacheCategory);
        }
    }

    @Override
    public void onUpdateCategoriesFromNetworkComplete(List<Category> categories, String response,  boolean isLevel1, UpdateCategoryDataInterface updateCategoriesCB) {

            Log.d("universeName:"+ response );
            // Update level 1 categories of the cached universe
            if(!categories.isEmpty() && isLevel1) {
                CatalogUniverse universeCurrent = getCatalogUniverse(response);
                universeCurrent.setLevel1Categories(categories);
            }
            updateCategoriesCB.onGetCategoryComplete(categories, response);

    }

    @Override
    public void onUpdateArticlesFromHeroZoneFromNetworkComplete(List<Article> _herozoneArticles, UpdateArticlesForHerozoneDataInterface updateDataOnUI) {
        // New network details
        updateDataOnUI.onGetArticlesForHerozone(_herozoneArticles, false);
    }

    @Override
    public void onUpdateArticleDetailFromNetworkComplete(Article article, UpdateArticleDetailsDataInterface updateDataOnUI) {
        updateDataOnUI.onArticleDetailsComplete(article);
    }


    @Override
    public void onUpdateBookmarksFromNetworkComplete(List<Article> episodesList, int mode, UpdateAbstractBookmarksDataInterface updateDataOnUI) {
        // A mode other than the three handled here produces no callback.
        switch (mode) {
            case UpdateBookmarkTask.MODE_GET: {
                UpdateBookmarksDataInterface dataFav = (UpdateBookmarksDataInterface) updateDataOnUI;
                dataFav.onBookmarksComplete(episodesList);
                break;
            }
            case UpdateBookmarkTask.MODE_ADD: {
                UpdateAddBookmarkDataInterface dataFav = (UpdateAddBookmarkDataInterface) updateDataOnUI;
                // Add mode needs at least one returned article.
                dataFav.onAddBookmarkComplete(episodesList.get(0));
                break;
            }
            case UpdateBookmarkTask.MODE_DELETE: {
                for (Article episode : episodesList) {
                    final VODEWDataSource dt = VODEWDataSource.getInstance(_context);
                    // The local delete uses each returned article's bookmark id and catalog id.
                    dt.deleteBookmark(episode.getBookmarkId(),episode.getCatalogId());
                }
                UpdateDeleteBookmarksDataInterface dataDel = (UpdateDeleteBookmarksDataInterface) updateDataOnUI;
                dataDel.onDeleteBookmarksComplete(episodesList);
                break;
            }
        }

    }
    @Override
    public void onUpdateBookmarksFromNetworkError(String errorMessageValue, String errorStacktrace, UpdateAbstractBookmarksDataInterface updateDataOnUI) {
        updateDataOnUI.onError(errorMessageValue);
    }

    @Override
    public void onUpdateSearchWordListFromNetworkComplete(List<String> keywords, UpdateWordsSearchDataInterface updateOnUI) {
        updateOnUI.onGetSearchWords(keywords);
    }
    @Override
    public void onUpdateSearchWordListFromNetworkError(int categorie, UpdateWordsSearchDataInterface updateOnUI) {
        updateOnUI.onSearchError(null, categorie);
    }

    @Override
    public void onUpdateSearchArticleListFromNetworkComplete(List<Article> articlesList24, List<Article> articlesListTVQW, List<Article> articlesListSvod, UpdateArticlesSearchDataInterface updateOnUI, String key) {
        updateOnUI.onGetSearchArticles(articlesList24, articlesListTVQW, articlesListSvod, key);
    }
    @Override
    public void onUpdateSearchArticleListFromNetworkError(String errorMessage, int categorie, UpdateArticlesSearchDataInterface updateOnUI) {
        updateOnUI.onSearchError(errorMessage, categorie);
    }

    @Override
    public void onUpdateArticleFromNetworkError(String errorMessageValue, String errorStacktrace, UpdateAbstractArticlesDataInterface updateDataOnUI) {
            // Every article error reaches the UI with its message only; the stacktrace argument is
            // not passed on.
            updateDataOnUI.onError(errorMessageValue);
    }


}
