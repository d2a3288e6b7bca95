/*
 * Fetches article data from the server on a background thread and hands the outcome to a callback
 * that depends on the mode chosen at construction. doInBackground first checks content access,
 * then builds a request URL from its string params, downloads JSON through JsonParser and turns it
 * into Article objects; in the default mode it also stores the sub-categories it finds through
 * VODEWDataSource. The result T is a List<Article> for the default and hero-zone modes and a
 * single Article for the detailed mode. onPostExecute treats a null result as failure and reports
 * errorMessage and errorStackTrace, which the background step may have set. Otherwise it casts the
 * callback and the UI interface to the pair that matches _mode.
 */
package com.orange.labs.fr.vode.vode.core;

import android.content.Context;

import com.android.toolbox.Log;
import com.android.toolbox.thread.ThreadPoolAsyncTask;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.data.Category;
import com.orange.labs.fr.vode.vode.data.VODEWDataSource;
import com.orange.labs.fr.vode.vode.utils.JsonParser;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T must agree with _mode: List<Article> for MODE_DEFAULT and MODE_HEROZONE, Article for
 * MODE_DETAILED, because onPostExecute casts the result according to the mode.
 */
public class UpdateArticlesTask<T> extends ThreadPoolAsyncTask<String, Void, T> {

    /**
     * Keys read from the server JSON. TAG_ITEM_ID and TAG_CATEGORY_EXT_ID share the value "id".
     */
    public static final String TAG_ROOT = "response";
    public static final String TAG_HIGHLIGHTS = "highlights";
    public static final String TAG_ITEMS = "items";
    public static final String TAG_ITEM_ID = "id";
    public static final String TAG_CATEGORY_TYPE = "type";
    public static final String TAG_ARTICLES = "articles";
    public static final String TAG_COVER = "covers";
    public static final String TAG_COVER_FORMAT = "format";
    public static final String TAG_URL = "url";
    public static final String TAG_ERROR = "error";
    public static final String TAG_ERROR_MESSAGE = "message";
    public static final String TAG_ERROR_STACKTRACE = "stackTrace";
    public static final String TAG_NUMBER_ARTICLES = "nbArticles";
    public static final String TAG_CATEGORIES = "categories";
    /**
     * Highlight values passed to Article.parseArticle. doInBackground picks one of the cover or
     * banner values from the formats the server says are available for a block of articles.
     */
    public static final int HIGHLIGHT_NONE = 0;
    public static final int HIGHLIGHT_IS_COVER = 1;
    public static final int HIGHLIGHT_IS_BANNER_1 = 2;
    public static final int HIGHLIGHT_IS_BANNER_2 = 3;
    public static final int HIGHLIGHT_IS_BANNER_3 = 4;
    public static final String TAG_UNIVERSE = "universeId";
    public static final int MAX_HIGHLIGHTS_ONLINE = 5;
    public static final String CATEGORY = "CATEGORY";
    public static final String TAG_CATEGORY_EXT_ID = "id";
    public static final String TAG_CATEGORY_NAME = "name";
    public static final String TAG_CATEGORY_NATURE = "nature";
    public static final String TAG_CATEGORY_TITLE = "title";
    public static final String TAG_FAVORITE_COVER_FORMAT = "favoriteCoverFormat";
    public static final String TAG_AVAILABLE_COVER_FORMAT = "availableCoverFormats";
    /**
     * Modes that choose the request URL, the parsing branch, the result type and the callback
     * interface used on completion.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_DETAILED = 1;
    public static final int MODE_HEROZONE = 2;
    /**
     * Starts at MODE_DEFAULT and is replaced by every constructor.
     */
    private int _mode = 0;
    /**
     * Only read in the default mode: zero keeps the freshly parsed list, while a nonzero value
     * makes the task return the datasource's articles for _cat in that order instead.
     */
    private int _order = 0;
    private Context _context;
    private UpdateAbstractArticlesFromNetworkInterface _callback;
    private DataManager.UpdateAbstractArticlesDataInterface _updateDataOnUI;
    /**
     * Written during the background step and read in onPostExecute. A null or empty value there is
     * replaced by the PFS_UNAVAILABLE string before the error callback runs.
     */
    private String errorMessage = null;
    private String errorStackTrace = null;
    private int _numberHighlight = 0;
    /**
     * Only used for the ordered reload of the default mode.
     */
    private Category _cat;
    /**
     * Datasource instance obtained for the context. It stores sub-categories and is passed to
     * Article.parseArticle.
     */
    VODEWDataSource _datasource;

    /**
     * Failure callback shared by all modes. It also receives the UI interface given to the
     * constructor, unchanged, so the receiver can route the error.
     */
    public interface UpdateAbstractArticlesFromNetworkInterface {
        void onUpdateArticleFromNetworkError(String errorMsg, String stackTrace, DataManager.UpdateAbstractArticlesDataInterface updateArticlesDataInterface);
    }

    /**
     * Success callback for MODE_DEFAULT. The callback passed in must implement it, or the result
     * is dropped in onPostExecute.
     */
    public interface UpdateArticlesFromNetworkInterface extends UpdateAbstractArticlesFromNetworkInterface {
        void onUpdateArticlesFromNetworkComplete(List<Article> articles, DataManager.UpdateArticlesDataInterface updateAbstractArticlesDataInterface);
    }

    /**
     * Success callback for MODE_DETAILED, receiving the single parsed article.
     */
    public interface UpdateArticleDetailFromNetworkInterface extends UpdateAbstractArticlesFromNetworkInterface {
        void onUpdateArticleDetailFromNetworkComplete(Article article, DataManager.UpdateArticleDetailsDataInterface updateArticleDetailsDataInterface);
    }

    /**
     * Success callback for MODE_HEROZONE, receiving the hero-zone article list.
     */
    public interface UpdateArticlesFromHerozoneFromNetworkInterface extends UpdateAbstractArticlesFromNetworkInterface {
        void onUpdateArticlesFromHeroZoneFromNetworkComplete(List<Article> articles, DataManager.UpdateArticlesForHerozoneDataInterface updateArticlesForHerozoneDataInterface);
    }

    /**
     * Constructor for the default mode with ordering: a nonzero order together with cat makes the
     * result come from the datasource.
     */
    public UpdateArticlesTask(Context aContext, UpdateAbstractArticlesFromNetworkInterface aCallback,
                              int order, Category cat, DataManager.UpdateAbstractArticlesDataInterface aUpdateDataOnUI, int aMode) {
        this._context = aContext;
        this._callback = aCallback;
        this._updateDataOnUI = aUpdateDataOnUI;
        this._mode = aMode;
        this._order = order;
        this._cat = cat;
        this._datasource = VODEWDataSource.getInstance(_context);
    }

    /**
     * Same as the previous constructor, and also stores a highlight count.
     */
    public UpdateArticlesTask(Context aContext, UpdateAbstractArticlesFromNetworkInterface aCallback,
                              int order, Category cat, DataManager.UpdateAbstractArticlesDataInterface aUpdateDataOnUI, int aMode, int aNumberHighlight) {
        this._context = aContext;
        this._callback = aCallback;
        this._updateDataOnUI = aUpdateDataOnUI;
        this._mode = aMode;
        this._order = order;
        this._cat = cat;
        this._datasource = VODEWDataSource.getInstance(_context);
        this._numberHighlight = aNumberHighlight;
    }

    /**
     * Constructor without order or category. _order stays 0, so the default mode always returns
     * the parsed list and never reads _cat.
     */
    public UpdateArticlesTask(Context aContext, UpdateAbstractArticlesFromNetworkInterface aCallback,
                              DataManager.UpdateAbstractArticlesDataInterface aUpdateDataOnUI, int aMode) {
        this._context = aContext;
        this._callback = aCallback;
        this._updateDataOnUI = aUpdateDataOnUI;
        this._mode = aMode;
        this._datasource = VODEWDataSource.getInstance(_context);
    }

    @Override
    protected void onPostExecute(T postResult) {
        super.onPostExecute(postResult);
        // Null means the access check failed, the download failed, the server reported an error,
        // or the task ran in detailed mode without producing an article.
        if (postResult == null) {
            Log.e("Error no result after requesting articles");
            // An error object without a message leaves errorMessage as "", so this fallback covers
            // that case as well as the case where nothing was set.
            if (this.errorMessage == null || this.errorMessage.length() == 0) {
                this.errorMessage = _context.getResources().getString(R.string.PFS_UNAVAILABLE);
            }
            if (this._callback != null) {
                this._callback.onUpdateArticleFromNetworkError(errorMessage, errorStackTrace, _updateDataOnUI);
            }
        } else if (this._callback != null) {
            // The casts only succeed when the callback and UI interface implement the
            // subinterfaces for _mode; for example, MODE_HEROZONE needs
            // UpdateArticlesFromHerozoneFromNetworkInterface.
            try {
                switch (_mode) {
                    case MODE_DEFAULT:
                        ((UpdateArticlesFromNetworkInterface) this._callback).onUpdateArticlesFromNetworkComplete((List<Article>) postResult, (DataManager.UpdateArticlesDataInterface) _updateDataOnUI);
                        break;
                    case MODE_DETAILED:
                        ((UpdateArticleDetailFromNetworkInterface) this._callback).onUpdateArticleDetailFromNetworkComplete((Article) postResult, (DataManager.UpdateArticleDetailsDataInterface) _updateDataOnUI);
                        break;
                    case MODE_HEROZONE:
                        ((UpdateArticlesFromHerozoneFromNetworkInterface) this._callback).onUpdateArticlesFromHeroZoneFromNetworkComplete((List<Article>) postResult, (DataManager.UpdateArticlesForHerozoneDataInterface) _updateDataOnUI);
                        break;
                }
            } catch (ClassCastException e) {
                // On a mismatched callback type the result is silently dropped: neither the
                // success callback nor the error callback is called.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected T doInBackground(String... params) {
        super.doInBackground(params);

        Log.v("UpdateArticlesTaskmode : " + _mode);
        T output = null;
        JSONArray jsonArrayHighlightArticles = null;

        // Without content access no request is made. The null result sends onPostExecute down the
        // error path with the default message.
        if (!RightAccessManager.getInstance().isContentAccessible()) {
            output = null;
        } else {

            JsonParser jParser = JsonParser.getInstance();
            List<Article> articles = new ArrayList<Article>();

            // With no callback nothing is requested. In the non-detailed modes the empty list
            // reaches onPostExecute, which then does nothing because the callback is null.
            if (_callback != null) {
                JSONObject jsonObjectArticlesRoot;
                JSONObject jsonArticle;
                JSONArray jsonArrayArticles;
                Article article;

                switch (_mode) {
                    case MODE_DEFAULT: {

                        // params[0] and params[1] build the URL and are also passed to every
                        // Article.parseArticle call in this mode, so the caller must supply at
                        // least two values.
                        String REQUEST_ARTICLES_URL = RequestURLBuilder.getArticlesURL(params[0], params[1]);
                        jsonObjectArticlesRoot = jParser.getJSONFromUrl(_context, REQUEST_ARTICLES_URL, true, false, null);
                        Log.v("REQUEST URL " + REQUEST_ARTICLES_URL);
                        // A failed download ends the task at once with null, so the error path
                        // runs with the default message.
                        if (jsonObjectArticlesRoot == null) {
                            return null;
                        }

                        //first find and save sub categories /////////////////////////////////////////////////////////////////////////
                        try {
                            // Sub-categories are parsed and stored before the articles. A failure
                            // here is logged and does not stop the article parsing below.
                            if (!jsonObjectArticlesRoot.isNull(TAG_ROOT)) {
                                List<Category> newSubCategoriesList = new ArrayList<Category>();
                                // getString and getJSONArray throw when a key is missing, which
                                // abandons the remaining categories for this response.
                                String universe = jsonObjectArticlesRoot.getJSONObject(TAG_ROOT).getString(TAG_UNIVERSE);
                                String parent_extid = jsonObjectArticlesRoot.getJSONObject(TAG_ROOT).getString(TAG_ITEM_ID);
                                JSONArray jsonArrayCategoriesLevel1 = jsonObjectArticlesRoot.getJSONObject(TAG_ROOT).getJSONArray(TAG_CATEGORIES);
                                for (int cat_i = 0; cat_i < jsonArrayCategoriesLevel1.length(); cat_i++) {
                                    JSONObject jsonCategoryLevel1 = jsonArrayCategoriesLevel1.getJSONObject(cat_i);
                                    String ImageURL = "";
                                    String ImageFormat = "";
                                    String cover = "";
                                    String banner1 = "";
                                    String banner2 = "";
                                    String banner3 = "";
                                    if (!jsonCategoryLevel1.isNull(TAG_COVER)) {
                                        JSONArray covers_array = jsonCategoryLevel1.getJSONArray(TAG_COVER);

                                        // Each cover entry that has both a url and a format
                                        // overwrites ImageURL and ImageFormat, so the last one
                                        // wins. For example, [COVER a, BANNER_1 b] gives cover=a,
                                        // banner1=b, ImageURL=b and ImageFormat=BANNER_1.
                                        for (int i = 0; i < covers_array.length(); i++) {
                                            // The try is per entry, so one malformed cover is
                                            // skipped and the others are still read.
                                            try {
                                                JSONObject coverP = (JSONObject) covers_array.get(i);
                                                if (!coverP.isNull(TAG_URL) && !coverP.isNull(TAG_COVER_FORMAT)) {
                                                    ImageFormat = coverP.getString(TAG_COVER_FORMAT);
                                                    ImageURL = coverP.getString(TAG_URL);
                                                    if (ImageFormat.compareTo("COVER") == 0) {
                                                        cover = ImageURL;
                                                    } else if (ImageFormat.compareTo("BANNER_1") == 0) {
                                                        banner1 = ImageURL;
                                                    } else if (ImageFormat.compareTo("BANNER_2") == 0) {
                                                        banner2 = ImageURL;
                                                    } else if (ImageFormat.compareTo("BANNER_3") == 0) {
                                                        banner3 = ImageURL;
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // Only entries whose type is CATEGORY become stored
                                    // categories; the covers of any other entries are parsed and
                                    // discarded.
                                    if (jsonCategoryLevel1.getString(TAG_CATEGORY_TYPE).compareTo(CATEGORY) == 0) {

                                        int size = jsonCategoryLevel1.getInt(TAG_NUMBER_ARTICLES);
                                        String nature = jsonCategoryLevel1.getString(TAG_CATEGORY_NATURE);
                                        String favCoverFormat = "COVER";
                                        // The category's preferred highlight format defaults to
                                        // COVER when its highlights object or favoriteCoverFormat
                                        // is absent.
                                        if (!jsonCategoryLevel1.isNull(TAG_HIGHLIGHTS) && !jsonCategoryLevel1.getJSONObject(TAG_HIGHLIGHTS).isNull(TAG_FAVORITE_COVER_FORMAT)) {
                                            favCoverFormat = jsonCategoryLevel1.getJSONObject(TAG_HIGHLIGHTS).getString(TAG_FAVORITE_COVER_FORMAT);
                                        }
                                        // Stored as level 2 under the response's own id. The image
                                        // URL and format passed are those of the last valid cover
                                        // entry.
                                        Category current = _datasource.createCategory(universe, jsonCategoryLevel1.getString(TAG_CATEGORY_NAME), ImageURL, ImageFormat, jsonCategoryLevel1.getString(TAG_ITEM_ID), 2,
                                                parent_extid, size, nature, favCoverFormat, banner1, banner2, banner3, cover);
                                        // A failed insert is only logged; the loop continues with
                                        // the next category.
                                        if (current == null) {
                                            Log.e("Add sub category error");
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (e.getMessage() != null && e.getMessage().length() > 0) {
                                Log.e(e.getMessage());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (ex.getMessage() != null && ex.getMessage().length() > 0) {
                                Log.e(ex.getMessage());
                            }
                        }

                        //then fetch elements of the category //////////////////////////////////////////////////////////////////////
                        String ChoosenFormat = "COVER";
                        // Highlights are parsed in their own try block, so a failure here keeps
                        // any highlights already added and still lets the regular articles be
                        // parsed.
                        try {
                            // The cast needs the value to be a JSON integer. Anything else throws,
                            // which the generic catch absorbs, so no highlights are parsed. The
                            // count itself is only logged.
                            int nbArticles = (Integer) jsonObjectArticlesRoot.getJSONObject(TAG_ROOT).get(TAG_NUMBER_ARTICLES);
                            Log.v("Available number of elements in this Category : " + nbArticles);

                            int highlight_cover = HIGHLIGHT_IS_COVER;

                            // Assigned before the length check so that the duplicate test on
                            // regular articles can see it. It stays null if the lines above threw.
                            jsonArrayHighlightArticles =
                                    jsonObjectArticlesRoot.getJSONObject(TAG_ROOT).getJSONObject(TAG_HIGHLIGHTS).getJSONArray(TAG_ITEMS);

                            if (jsonArrayHighlightArticles.length() > 0) {

                                JSONArray jsonArrayCoverFormat =
                                        jsonObjectArticlesRoot.getJSONObject(TAG_ROOT).getJSONObject(TAG_HIGHLIGHTS).getJSONArray(TAG_AVAILABLE_COVER_FORMAT);

                                // Checks run in array order, so the last banner listed wins. For
                                // example, [BANNER_3, COVER, BANNER_1] gives BANNER_1 and
                                // HIGHLIGHT_IS_BANNER_1 (2). With no banner listed, COVER and
                                // HIGHLIGHT_IS_COVER (1) remain.
                                for (int cover_i = 0; cover_i < jsonArrayCoverFormat.length(); cover_i++) {
                                    String jsonCoverFormat = jsonArrayCoverFormat.getString(cover_i);

                                    Log.v("Highlight Available Cover Format : " + jsonCoverFormat);

                                    if (jsonCoverFormat.compareTo("BANNER_1") == 0) {
                                        ChoosenFormat = "BANNER_1";
                                        highlight_cover = HIGHLIGHT_IS_BANNER_1;
                                    }
                                    if (jsonCoverFormat.compareTo("BANNER_2") == 0) {
                                        ChoosenFormat = "BANNER_2";
                                        highlight_cover = HIGHLIGHT_IS_BANNER_2;
                                    }
                                    if (jsonCoverFormat.compareTo("BANNER_3") == 0) {
                                        ChoosenFormat = "BANNER_3";
                                        highlight_cover = HIGHLIGHT_IS_BANNER_3;
                                    }
                                }

                                for (int i = 0; i < jsonArrayHighlightArticles.length(); i++) {

                                    jsonArticle = jsonArrayHighlightArticles.getJSONObject(i);
                                    // Highlight articles are parsed with the flag value 1 and a
                                    // position of -1, and they come first in the returned list.
                                    Article articleHighlight = Article.parseArticle(jsonArticle, params[0], params[1], null, 1, _datasource, highlight_cover, ChoosenFormat, 1, -1);
                                    articles.add(articleHighlight);

                                }
                            }
                        } catch (JSONException e) {
                            // Parsing stops at the first bad highlight; those already added stay
                            // in the list.
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Regular articles use their own availableCoverFormats, chosen with the
                        // same rule as the highlights.
                        try {
                            jsonArrayArticles = jsonObjectArticlesRoot.getJSONObject(TAG_ROOT).getJSONObject(TAG_ARTICLES).getJSONArray(TAG_ITEMS);

                            // Reset here so that the format chosen for the highlights does not
                            // carry over to the regular articles.
                            int highlight_cover = HIGHLIGHT_IS_COVER;
                            ChoosenFormat = "COVER";

                            if (jsonArrayArticles.length() > 0) {

                                JSONArray jsonArrayCoverFormat =
                                        jsonObjectArticlesRoot.getJSONObject(TAG_ROOT).getJSONObject(TAG_ARTICLES).getJSONArray(TAG_AVAILABLE_COVER_FORMAT);

                                for (int cover_i = 0; cover_i < jsonArrayCoverFormat.length(); cover_i++) {
                                    String jsonCoverFormat = jsonArrayCoverFormat.getString(cover_i);
                                    Log.v("Article Available Cover Format : " + jsonCoverFormat);

                                    if (jsonCoverFormat.compareTo("BANNER_1") == 0) {
                                        ChoosenFormat = "BANNER_1";
                                        highlight_cover = HIGHLIGHT_IS_BANNER_1;
                                    }
                                    if (jsonCoverFormat.compareTo("BANNER_2") == 0) {
                                        ChoosenFormat = "BANNER_2";
                                        highlight_cover = HIGHLIGHT_IS_BANNER_2;
                                    }
                                    if (jsonCoverFormat.compareTo("BANNER_3") == 0) {
                                        ChoosenFormat = "BANNER_3";
                                        highlight_cover = HIGHLIGHT_IS_BANNER_3;
                                    }
                                }

                                for (int i = 0; i < jsonArrayArticles.length(); i++) {
                                    jsonArticle = jsonArrayArticles.getJSONObject(i);
                                    // The flag value is 0 and the position is i, the index in the
                                    // server array, which counts entries that are skipped as
                                    // duplicates below.
                                    article = Article.parseArticle(jsonArticle, params[0], params[1], null, 1, _datasource, highlight_cover, ChoosenFormat, 0, i);
                                    //add only if not already highlighted
                                    Boolean alreadyAdded = false;
                                    // An article whose id also appears among the highlights is
                                    // dropped. For example, id "42" in both arrays appears once,
                                    // as a highlight. The null check covers a highlight block that
                                    // failed before the array was read.
                                    for (int j = 0; jsonArrayHighlightArticles != null && j < jsonArrayHighlightArticles.length(); j++) {
                                        JSONObject jsonHighlightArticle = jsonArrayHighlightArticles.getJSONObject(j);
                                        if (jsonHighlightArticle.getString(TAG_ITEM_ID).compareTo(jsonArticle.getString(TAG_ITEM_ID)) == 0) {
                                            alreadyAdded = true;
                                        }
                                    }
                                    if (!alreadyAdded) {
                                        articles.add(article);
                                    }
                                }
                            } else {
                                // An empty item list with an error object sends the request again
                                // and reads the error from that second response. Setting articles
                                // to null makes the result null, which leads to the error
                                // callback.
                                if (!jsonObjectArticlesRoot.isNull(TAG_ERROR)) {
                                    JSONObject jsonError = jParser.getJSONFromUrl(_context, REQUEST_ARTICLES_URL, true, false, null).getJSONObject(TAG_ERROR);
                                    this.errorMessage = "";
                                    if (!jsonError.isNull(TAG_ERROR_MESSAGE)) {
                                        this.errorMessage = jsonError.getString(TAG_ERROR_MESSAGE);
                                    }
                                    if (!jsonError.isNull(TAG_ERROR_STACKTRACE)) {
                                        this.errorStackTrace = jsonError.getString(TAG_ERROR_STACKTRACE);
                                    }
                                    articles = null;
                                }
                            }
                        } catch (JSONException e) {
                            // After an exception the articles parsed so far are kept. A non-null
                            // partial list still goes to the success callback.
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // A nonzero order replaces the parsed list with the datasource's articles
                        // for _cat sorted by _order. When the server reported an error the list
                        // stays null, so the failure is still reported.
                        if (_order != 0 && articles != null) {
                            articles = _datasource.getAllArticlesFromCategory(_cat, _order);
                        }
                        output = (T) articles;
                        break;
                    }
                    case MODE_DETAILED: {

                        // Needs three params. params[0] is also the external id used for the
                        // database lookup below.
                        String REQUEST_DETAILS_ARTICLE_URL = RequestURLBuilder.getArticleDetailsURL(params[0], params[1], params[2]);
                        jsonObjectArticlesRoot = jParser.getJSONFromUrl(_context, REQUEST_DETAILS_ARTICLE_URL, true, false, null);
                        try {
                            // A null download result reaches this line. The resulting
                            // NullPointerException is caught by the generic catch, and the task
                            // then ends with null.
                            if (!jsonObjectArticlesRoot.isNull(TAG_ROOT)) {
                                jsonArticle = jsonObjectArticlesRoot.getJSONObject(TAG_ROOT);
                                article = Article.parseArticle(jsonArticle, null, null, null, -1, _datasource);
                                // The bookmark id of an existing local copy, found by external id
                                // and catalog id, is copied onto the fresh article so the article
                                // keeps its bookmark.
                                Article articleInDb = DataManager.getInstance().getArticleByExtIdAndCatalogId(params[0], article.getCatalogId());
                                if (articleInDb != null) {
                                    article.setBookmarkId(articleInDb.getBookmarkId());
                                }
                                // This is the only way the detailed mode returns an article; it
                                // returns directly and skips the final assignment below.
                                return (T) article;
                            } else {
                                if (!jsonObjectArticlesRoot.isNull(TAG_ERROR)) {
                                    // Unlike the other modes, the error is read from the response
                                    // already downloaded, with no second request.
                                    JSONObject jsonError = jsonObjectArticlesRoot.getJSONObject(TAG_ERROR);
                                    this.errorMessage = "";
                                    if (!jsonError.isNull(TAG_ERROR_MESSAGE)) {
                                        this.errorMessage = jsonError.getString(TAG_ERROR_MESSAGE);
                                    }
                                    if (!jsonError.isNull(TAG_ERROR_STACKTRACE)) {
                                        this.errorStackTrace = jsonError.getString(TAG_ERROR_STACKTRACE);
                                    }
                                    articles = null;
                                } else {
                                    // With no error object either, this fixed message is reported
                                    // instead of the resource string.
                                    errorMessage = "Error UpdateArticlesTask MODE_DETAILED";
                                    articles = null;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        break;
                    }

                    case MODE_HEROZONE: {
                        // Only params[0] is used, both for the URL and in each parseArticle call.
                        String REQUEST_ARTICLES_FOR_HEROZONE_URL = RequestURLBuilder.getArticlesHerozoneURL(params[0]);
                        jsonObjectArticlesRoot = jParser.getJSONFromUrl(_context, REQUEST_ARTICLES_FOR_HEROZONE_URL, true, false, null);

                        if (jsonObjectArticlesRoot == null) {
                            return null;
                        }

                        try {
                            if (!jsonObjectArticlesRoot.isNull(TAG_ROOT)) {
                                jsonArrayArticles = jsonObjectArticlesRoot.getJSONObject(TAG_ROOT).getJSONArray(TAG_ITEMS);
                                for (int i = 0; i < jsonArrayArticles.length(); i++) {
                                    jsonArticle = jsonArrayArticles.getJSONObject(i);
                                    // The literal "herozone" goes where the default mode passes
                                    // params[0], and params[0] goes in the third argument.
                                    Article articleHerozone = Article.parseArticle(jsonArticle, "herozone", null, params[0], -1, _datasource);
                                    articles.add(articleHerozone);
                                }
                            } else {
                                if (!jsonObjectArticlesRoot.isNull(TAG_ERROR)) {
                                    // The request is sent again and the error is read from that
                                    // second response, as in the default mode.
                                    JSONObject jsonError = jParser.getJSONFromUrl(_context, REQUEST_ARTICLES_FOR_HEROZONE_URL, true, false, null).getJSONObject(TAG_ERROR);
                                    this.errorMessage = "";
                                    if (!jsonError.isNull(TAG_ERROR_MESSAGE)) {
                                        this.errorMessage = jsonError.getString(TAG_ERROR_MESSAGE);
                                    }
                                    if (!jsonError.isNull(TAG_ERROR_STACKTRACE)) {
                                        this.errorStackTrace = jsonError.getString(TAG_ERROR_STACKTRACE);
                                    }
                                    articles = null;
                                } else {
                                    errorMessage = "Error UpdateArticlesTask HEROZONE";
                                    articles = null;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // This value is overwritten by the final assignment below, which gives the
                        // same list for this mode.
                        output = (T) articles;
                        break;
                    }
                }
            } else {
                Log.v("NO CALLBACK !!");
            }
            // This final value applies to every mode once access is granted: detailed mode always
            // gets null here, because a successful detail returned earlier. The other modes get
            // the list, which is empty if there was no callback and null after a server error.
            output = (_mode == MODE_DETAILED) ? null : (T) articles;
        }
        // Null only when access was denied, or when a branch above produced no result.
        return output;
    }
}
