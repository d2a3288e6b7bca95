/*
 * Synchronises the user's bookmarks with the server in a background task and mirrors the outcome
 * in the local VODEWDataSource store. The caller picks the operation by passing MODE_GET, MODE_ADD
 * or MODE_DELETE as the first execute argument. doInBackground stores it in mMode and update()
 * branches on it, reading the articles given to the constructor for add and delete. update() fills
 * errorMessage and errorStackTrace on the worker side, and onPostExecute reads them to choose
 * between the error and complete callbacks. The DataManager UI listener is never called here; it
 * is only handed through to whichever callback fires.
 */
package com.orange.labs.fr.vode.vode.core;

import android.content.Context;

import com.android.toolbox.Log;
import com.android.toolbox.thread.ThreadPoolAsyncTask;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.data.VODEWDataSource;
import com.orange.labs.fr.vode.vode.utils.JsonParser;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Integer is the mode passed to execute, and List<Article> is the result handed from update() to
 * onPostExecute.
 */
public class UpdateBookmarkTask extends ThreadPoolAsyncTask<Integer, Void, List<Article>> {

    /**
     * Values accepted as params[0]. Any other value matches no case in update(), which then
     * returns an empty list that onPostExecute reports as an error.
     */
    public static final int MODE_GET = 0;
    public static final int MODE_ADD = 1;
    public static final int MODE_DELETE = 2;

	/**
	 * Keys read from the server JSON: a successful reply carries a response object, and a refused
	 * one carries an error object with message and stackTrace.
	 */
	public static final String TAG_ROOT = "response";
	public static final String TAG_ARTICLES = "articles";
	private static final String TAG_NORMAL = "normal";
	private static final String TAG_ARTICLE = "article";
    public static final String TAG_BOOKMARKID = "bookmarkId";
	public static final String TAG_ERROR = "error";
	public static final String TAG_ERROR_MESSAGE = "message";
	public static final String TAG_ERROR_STACKTRACE = "stackTrace";
	public static final String TAG_RESULT = "result";

	private Context _context = null;
    /**
     * Articles to bookmark or unbookmark. Add sends only the first element, so it must be
     * non-empty for MODE_ADD, while delete walks every element; get ignores it.
     */
    private List<Article> _articles = null;
	private UpdateBookmarksFromNetworkInterface _callback= null;
	private DataManager.UpdateAbstractBookmarksDataInterface _updateDataOnUI= null;
	/**
	 * Set from params[0] in doInBackground before update() runs; onPostExecute reads it again to
	 * decide whether an empty result is an error.
	 */
	private int mMode = MODE_GET;
    /**
     * Filled by update() from the server's error object or with a fixed text; stays null when a
     * failure produced no message.
     */
    private String errorMessage = null;
    private String errorStackTrace = null;

	private VODEWDataSource _datasource;

	/**
     * Constructor
     * @param context Context
     */
	public UpdateBookmarkTask(Context context, UpdateBookmarksFromNetworkInterface callback, DataManager.UpdateAbstractBookmarksDataInterface updateDataOnUI, List<Article> articles){
		super();
		this._context = context;
		this._callback = callback;
		this._updateDataOnUI = updateDataOnUI;
        this._articles = articles;

		// Fetched once here and passed to Article.parseArticle in get mode.
		_datasource = VODEWDataSource.getInstance(_context);
	}


    @Override
    protected void onPostExecute(List<Article> result) {
        super.onPostExecute(result);
        // An empty list counts as failure, just like null, except for a get, where it means the
        // user has no bookmarks. A delete in which no article was
        // confirmed therefore reports an error, and errorMessage may still be null here.
        if(result == null || (result.size() == 0 && mMode != MODE_GET)){
            Log.e("Error no result after requesting bookmarks");
            if (_callback != null) {
                // Both error strings may be null here, for example when doInBackground refused the
                // request for lack of content access.
                _callback.onUpdateBookmarksFromNetworkError(errorMessage, errorStackTrace, _updateDataOnUI);
            }
        }
        else {
            if (_callback != null) {
                // The mode lets the receiver tell a fetched list from an added article or from
                // deleted ones, whose bookmarkId is now null.
                _callback.onUpdateBookmarksFromNetworkComplete(result, mMode, _updateDataOnUI);
            }
        }
    }


	/**
	 * onPostExecute calls exactly one of these per run when a callback was given, passing the UI
	 * listener through untouched.
	 */
	public interface UpdateBookmarksFromNetworkInterface{
		void onUpdateBookmarksFromNetworkComplete(List<Article> articles, int mode, DataManager.UpdateAbstractBookmarksDataInterface updateDataOnUI);
        public void onUpdateBookmarksFromNetworkError(String errorMessage, String errorStackTrace, DataManager.UpdateAbstractBookmarksDataInterface updateDataOnUI);
	}

	/**
	 * Returns null on a reported or unexpected failure, an empty list when nothing succeeded, and
	 * otherwise the fetched, added or deleted articles.
	 */
	private List<Article> update(){
        JsonParser jParser = JsonParser.getInstance();
        List<Article> articles = new ArrayList<Article>();
        VODEWDataSource datasource = VODEWDataSource.getInstance(_context);

        String REQUEST_BOOKMARK_URL = RequestURLBuilder.getBookmarks();
        String bookmarkId = null;

        JSONObject jsonObjectArticlesRoot = null;

        switch(mMode){
            case MODE_GET:
                jsonObjectArticlesRoot = jParser.getJSONFromUrl(_context, REQUEST_BOOKMARK_URL, true, true, null);

                try {
                    // A top-level error object means the server refused the request; its message
                    // and stack trace are kept for the error callback, and the result becomes
                    // null.
                    if(!jsonObjectArticlesRoot.isNull(TAG_ERROR)){
                        JSONObject jsonError = jsonObjectArticlesRoot.getJSONObject(TAG_ERROR);
                        if(!jsonError.isNull(TAG_ERROR_MESSAGE)){
                            errorMessage = jsonError.getString(TAG_ERROR_MESSAGE);
                        }
                        if(!jsonError.isNull(TAG_ERROR_STACKTRACE)){
                            errorStackTrace = jsonError.getString(TAG_ERROR_STACKTRACE);
                        }
                        articles = null;
                    }
                    else {
                        // Entries sit under response.normal. getJSONArray throws if either key is
                        // missing, and the catch below turns that into a null result.
                        JSONArray jsonArrayArticles = jsonObjectArticlesRoot.getJSONObject(TAG_ROOT).getJSONArray(
                                TAG_NORMAL);
                        if(jsonArrayArticles != null){
                            // Local bookmarks are dropped before any entry is processed. If a
                            // later entry throws, the catch returns null, while entries already
                            // written stay in the store.
                            datasource.deleteAllBookmarks();
                        }
                        for (int i = 0; i < jsonArrayArticles.length(); i++) {
                            // Reset for each entry so that one without a bookmarkId gets null
                            // rather than the previous entry's id.
                            bookmarkId = null;
                            JSONObject jsonArticle = jsonArrayArticles.getJSONObject(i).getJSONObject(TAG_ARTICLE);
                            if (!jsonArrayArticles.getJSONObject(i).isNull(TAG_BOOKMARKID)) {
                                bookmarkId = jsonArrayArticles.getJSONObject(i).getString(TAG_BOOKMARKID);
                            }

                            Article articleParsed = Article.parseArticle(jsonArticle, null, null, null, -1,
                                    _datasource);

                            articleParsed.setBookmarkId(bookmarkId);
                            articles.add(articleParsed);

                            String extId = articleParsed.getExtId();
                            // An article already known by extId and catalogId only has its
                            // bookmarkId column updated. An unknown one is inserted as a full row
                            // built from the parsed fields.
                            if (datasource.getArticle(extId, articleParsed.getCatalogId()) != null) {
                                Log.i("Bookmark this article " + articleParsed.getTitle());
                                datasource.updateArticleByStrField(extId, articleParsed.getCatalogId(), bookmarkId,
                                        "bookmarkId");
                            }
                            else{
                                Log.e("Bookmark does not exist article " + articleParsed.getTitle());
                                datasource.createArticle(
                                        articleParsed.getTitle(),
                                        articleParsed.getExtId(),
                                        articleParsed.getTitle2(),
                                        articleParsed.getProductionDate(),
                                        articleParsed.getDuration(),
                                        articleParsed.getCsa(),
                                        articleParsed.getSynopsis(),
                                        articleParsed.getKind(),
                                        articleParsed.getPertinence(),
                                        articleParsed.getProvider(),
                                        articleParsed.getMinimalPrice(),
                                        articleParsed.getCover(),
                                        articleParsed.getBanner_1_url(),
                                        articleParsed.getBanner_2_url(),
                                        articleParsed.getBanner_3_url(),
                                        articleParsed.getArticleType(),
                                        articleParsed.getVideoType(),
                                        articleParsed.getAnyLanguageSelection(),
                                        articleParsed.getProfileType(),
                                        articleParsed.getProductionCountries(),
                                        articleParsed.getDirectors(),
                                        articleParsed.getActors(),
                                        articleParsed.getAuthors(),
                                        articleParsed.getLongSummary(),
                                        articleParsed.getVodmArticleMovies(),
                                        articleParsed.getSeasonId(),
                                        articleParsed.getBookmarkId(),
                                        articleParsed.getEpisodeCount(),
                                        articleParsed.getEpisodeNumber(),
                                        articleParsed.getCatalogStartDate(),
                                        articleParsed.getCatalogEndDate(),
                                        -1,
                                        articleParsed.getHeroZone(),
                                        articleParsed.getCatalogId(),
                                        articleParsed.getUniverseParentId(),
                                        articleParsed.getCategoryParent(),
                                        -1,
                                        articleParsed.getTrailerString(),
                                        articleParsed.getMasterString(),
                                        articleParsed.getWeblink(),
                                        articleParsed.getIntlink(),
                                        articleParsed.getHighlight_format(),
                                        articleParsed.getIsHighlight());
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    // Any exception ends the get with this fixed message and a null result,
                    // including the NullPointerException raised if the parser returned no object.
                    errorMessage = "undefined error. Cannot get bookmark ";
                    Log.e(errorMessage);
                    articles = null;
                }
                break;
            case MODE_ADD:
                // Form fields identify the article by extId and catalogId, and only the first
                // element of _articles is sent.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("articleId", _articles.get(0).getExtId()));
                nameValuePairs.add(new BasicNameValuePair("catalogId", _articles.get(0).getCatalogId()));
                nameValuePairs.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));

                jsonObjectArticlesRoot = jParser.getJSONFromUrl(_context, REQUEST_BOOKMARK_URL, true, true, nameValuePairs, 1, null);

                try {
                    // Success needs response.bookmarkId and response.result both present, with
                    // result true.
                    if (!jsonObjectArticlesRoot.isNull(TAG_ROOT) && !jsonObjectArticlesRoot.getJSONObject(TAG_ROOT).isNull(TAG_BOOKMARKID) && !jsonObjectArticlesRoot.getJSONObject(TAG_ROOT).isNull(TAG_RESULT)){
                        if(jsonObjectArticlesRoot.getJSONObject(TAG_ROOT).getBoolean(TAG_RESULT))
                        {
                            _articles.get(0).setBookmarkId(jsonObjectArticlesRoot.getJSONObject(TAG_ROOT).getString(TAG_BOOKMARKID));
                            datasource.updateArticleByStrField(_articles.get(0).getExtId(), _articles.get(0).getCatalogId(), _articles.get(0).getBookmarkId(), "bookmarkId");
                            articles = _articles;
                            // This break leaves the switch and skips the failure message below.
                            // Every other path through add falls through to it and returns the
                            // still-empty list, which onPostExecute reports as an error.
                            break;
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                errorMessage = "undefined error. Cannot add bookmark " + _articles.get(0).getTitle();
                Log.e(errorMessage);
                break;
            case MODE_DELETE:
                // Each article gets its own request, addressed by the bookmark URL plus "/" and
                // that article's bookmarkId.
                for(Article article2delete : _articles) {
                    jsonObjectArticlesRoot = jParser.getJSONFromUrl(_context, REQUEST_BOOKMARK_URL + "/" + article2delete.getBookmarkId(), true, true,
                            null, 2, null);
                    try {
                        if (!jsonObjectArticlesRoot.isNull(TAG_ROOT)) {
                            JSONObject jsonResponse = jsonObjectArticlesRoot.getJSONObject(TAG_ROOT);
                            // The result is compared as text ignoring case, so both a JSON true
                            // and the string "True" count as success.
                            if (!jsonResponse.isNull(TAG_RESULT) && jsonResponse.getString(TAG_RESULT).compareToIgnoreCase("true")==0) {
                                Log.v("Delete bookmark " + article2delete.getTitle() + " succeed");
                                datasource.deleteBookmark(article2delete.getExtId(), article2delete.getCatalogId());
                                // The bookmarkId is cleared on the article itself, so the caller
                                // sees it as no longer bookmarked.
                                article2delete.setBookmarkId(null);
                                articles.add(article2delete);
                            }
                        }
                        else if (!jsonObjectArticlesRoot.isNull(TAG_ERROR)) {
                            JSONObject jsonError = jsonObjectArticlesRoot.getJSONObject(TAG_ERROR);
                            if(!jsonError.isNull(TAG_ERROR_MESSAGE)){
                                errorMessage = jsonError.getString(TAG_ERROR_MESSAGE);
                                Log.e(errorMessage);
                            }
                            if(!jsonError.isNull(TAG_ERROR_STACKTRACE)){
                                errorStackTrace = jsonError.getString(TAG_ERROR_STACKTRACE);
                                Log.e(errorStackTrace);
                            }
                            articles = null;
                            // This break stops the loop, so articles after a server error are not
                            // attempted. Those already deleted are not reported either, since
                            // articles is now null.
                            break;
                        }
                    }
                    catch (JSONException e) {
                        // A malformed reply for one article is only logged. The loop moves on, and
                        // that article is left out of the result.
                        e.printStackTrace();
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                        // Any other exception, such as a missing response object, aborts the
                        // remaining deletions with a null result.
                        errorMessage = "undefined error. Cannot delete bookmarkid ";
                        Log.e(errorMessage);
                        articles = null;
                        break;
                    }
                }
                break;
        }
        return articles;
    }

	@Override
	protected List<Article> doInBackground(Integer... params) {
		super.doInBackground(params);

        // Without content access no request is made and null is returned, which onPostExecute
        // reports through the error callback with null message fields.
        if(!RightAccessManager.getInstance().isContentAccessible()){
            return null;
        }
        else {
            // At least one argument must be passed to execute, or this index fails.
            mMode = params[0];
            return update();
        }
	}
}
