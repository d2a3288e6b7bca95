/*
 * Runs one of two searches against the remote service and hands the outcome to a callback,
 * together with a UI target from DataManager. In autocompletion mode T is String, and the
 * completion response's results array becomes the returned list of value strings. In search mode T
 * is Article: each catalog block of the response array has its results parsed into articles and
 * sorted into three instance lists by catalog id. The returned list then serves only as a success
 * marker. onPostExecute casts the callback and the UI target to the mode-specific interfaces and
 * calls either the complete or the error method.
 */
package com.orange.labs.fr.vode.vode.core;

import android.content.Context;

import com.android.toolbox.Log;
import com.android.toolbox.thread.ThreadPoolAsyncTask;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.data.VODEWDataSource;
import com.orange.labs.fr.vode.vode.utils.JsonParser;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a GetSearch request and notifies a callback for when request is
 * completed.
 * Two modes are available with this task :
 * MODE_AUTOCOMPLETION : will auto complete word based on partial one (search while typing)
 * MODE_SEARCH : full search to retrieve list of articles matching search
 */
public class GetSearchTask<T> extends ThreadPoolAsyncTask<String, Void, List<T>> {

    // SEARCH_COMPLETION
    public static final String TAG_ROOT = "response";
    public static final String TAG_RESULTS = "results";
    public static final String TAG_VALUE = "value";

    // SEARCH_RESULTS
    public static final String TAG_ARTICLES = "articles";
    public static final String TAG_CATALOG = "catalog";
    public static final String TAG_CATALOG_ID = "id";

    public static final String TAG_ERROR = "error";
    public static final String TAG_ERROR_STACKTRACE = "stackTrace";
    public static final String TAG_ERROR_MESSAGE = "message";
    public static final int MODE_AUTOCOMPLETION = 0;
    public static final int MODE_SEARCH = 1;

    /**
     * Empty parent type so one field can hold either callback; the mode decides which subtype it
     * is cast to.
     */
    public interface UpdateAbstractSearchFromNetworkInterface {
    }

    public interface UpdateWordsSearchFromNetworkInterface extends UpdateAbstractSearchFromNetworkInterface {
        void onUpdateSearchWordListFromNetworkComplete(List<String> resultList,DataManager.UpdateWordsSearchDataInterface _updateOnUI);
        void onUpdateSearchWordListFromNetworkError(int mode,DataManager.UpdateWordsSearchDataInterface _updateOnUI);
    }

    public interface UpdateArticlesSearchFromNetworkInterface extends UpdateAbstractSearchFromNetworkInterface {
        void onUpdateSearchArticleListFromNetworkComplete(List<Article> resultList24,List<Article> resultListSVOD,List<Article> resultListACHAT,DataManager.UpdateArticlesSearchDataInterface _updateOnUI, String query);
        void onUpdateSearchArticleListFromNetworkError(String query, int mode, DataManager.UpdateArticlesSearchDataInterface _updateOnUI);
    }


    private UpdateAbstractSearchFromNetworkInterface _callback;

    private String _query;
    private Context _context;

    /**
     * Overwritten by the constructor; the same value selects both the request in doInBackground
     * and the callback casts in onPostExecute.
     */
    private int _mode = MODE_AUTOCOMPLETION;

    private VODEWDataSource _datasource;


    private DataManager.UpdateAbstractSearchDataInterface _updateOnUI;

    /**
     * callback and updateOnUI must implement the subtypes matching mode: word interfaces for
     * MODE_AUTOCOMPLETION, article interfaces for MODE_SEARCH. Otherwise the casts in
     * onPostExecute throw ClassCastException.
     */
    public GetSearchTask(Context context, UpdateAbstractSearchFromNetworkInterface callback, int mode, DataManager.UpdateAbstractSearchDataInterface updateOnUI) {
        _context = context;
        _callback = callback;
        _updateOnUI = updateOnUI;
        _mode = mode;
        _datasource = VODEWDataSource.getInstance(_context);
    }

    /**
     * Filled during a MODE_SEARCH run and read back in onPostExecute; they stay empty in
     * autocompletion mode.
     */
    List<T> returnList24 = new ArrayList<T>();
    List<T> returnListSVOD = new ArrayList<T>();
    List<T> returnListACHAT = new ArrayList<T>();

    @Override
    protected List<T> doInBackground(String... params) {
        super.doInBackground(params);

        JsonParser jParser = JsonParser.getInstance();

        // Starts non-null; only search mode ever sets it to null, which onPostExecute treats as
        // failure.
        List<T> returnList = new ArrayList<T>();

        switch (_mode) {
            case MODE_AUTOCOMPLETION:
                String req = RequestURLBuilder.getSearchCompletionURL(params[0]);
                JSONObject jsonObjectSearchCompletion = jParser.getJSONFromUrlWithTimeout(_context, req, false, false, null);
                // No branch here sets returnList to null, so any failure still reaches the
                // complete callback with the strings gathered so far, possibly none.
                try {
                    Log.v("TRACSEARCH search completion return : " + jsonObjectSearchCompletion.toString());
                    JSONArray jsonArrayCompletedStrings = jsonObjectSearchCompletion.getJSONArray(TAG_RESULTS);
                    for (int i = 0; i < jsonArrayCompletedStrings.length(); i++) {
                        JSONObject jsonCompletedString = jsonArrayCompletedStrings.getJSONObject(i);
                        Log.e(jsonCompletedString.getString(TAG_VALUE));
                        // The unchecked cast relies on T being String in this mode.
                        returnList.add((T) jsonCompletedString.getString(TAG_VALUE));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch(Exception ex){
                    ex.printStackTrace();
                 }
                break;

            case MODE_SEARCH:
                // Kept in a field because both article callbacks receive it; in autocompletion
                // mode it stays null.
                _query = params[0];
                String req2 = RequestURLBuilder.getSearchResultURL(_query);

                Log.v("TRACSEARCH search articles request : " + req2);

                JSONObject jsonObjectSearchResult = jParser.getJSONFromUrl(_context, req2, false, false, null);
                try {
                    Log.v("TRACSEARCH search articles return : " + jsonObjectSearchResult.toString());

                    JSONArray jsonArrayRootStrings=null;
                    // Default catalog for blocks that carry no id; once a block sets an id, it
                    // also applies to later blocks without one. Example: blocks
                    // [{catalog:{id:"SVODLBPLAY"},results:[a]}, {results:[b]}] compare both a and
                    // b against "SVODLBPLAY".
                    String catalog = "2424VIDEO";
                    // If the response array is missing, the variable stays null and the loop
                    // throws, which the generic catch turns into a null result.
                    if (!jsonObjectSearchResult.isNull(TAG_ROOT)) {
                         jsonArrayRootStrings = jsonObjectSearchResult.getJSONArray(TAG_ROOT);
                    }

                    for (int catalogIndex = 0; catalogIndex < jsonArrayRootStrings.length(); catalogIndex++) {
                        if (!jsonArrayRootStrings.getJSONObject(catalogIndex).isNull(TAG_CATALOG))
                        {
                            JSONObject jo = jsonArrayRootStrings.getJSONObject(catalogIndex).getJSONObject(TAG_CATALOG);
                            String cat = jo.getString(TAG_CATALOG_ID);
                            // An empty id is ignored and the previous catalog stays in force.
                            if(cat!=null && cat.length()>0)
                                catalog = cat;
                        }



                        // A block without results marks the whole search as failed, yet later
                        // blocks are still processed and articles already sorted stay in the three
                        // lists.
                        if (!jsonArrayRootStrings.getJSONObject(catalogIndex).isNull(TAG_RESULTS)){
                             JSONArray jsonArrayResultStrings = jsonArrayRootStrings.getJSONObject(catalogIndex).getJSONArray(TAG_RESULTS);
                        for (int i = 0; i < jsonArrayResultStrings.length(); i++) {
                            JSONObject jsonCompletedString = jsonArrayResultStrings.getJSONObject(i);
                            Article article = Article.parseArticle(jsonCompletedString, null, null, null, 1, _datasource);
                            // Articles whose parent catalog id differs from the current catalog,
                            // ignoring case, are dropped.
                            if(catalog.equalsIgnoreCase(article.getParentCatalogId()))
                            {
                                    // SVODLBPLAY goes to the SVOD list, ESTTVQW to the ACHAT list,
                                    // and every other id, including the 2424VIDEO default, to the
                                    // 24 list.
                                    if(catalog.equalsIgnoreCase("SVODLBPLAY"))
                                    {
                                        returnListSVOD.add((T) article);
                                    }
                                    else if (catalog.equalsIgnoreCase("ESTTVQW"))
                                    {
                                        {
                                            returnListACHAT.add((T) article);
                                        }
                                    }
                                    else {
                                        returnList24.add((T) article);
                                    }
                            }

                        }
                        } else {
                            returnList = null;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch(Exception ex){
                    ex.printStackTrace();
                    returnList = null;
                }
                break;

        }
        return returnList;
    }

    @Override
    protected void onPostExecute(List<T> result) {
        super.onPostExecute(result);

        // In search mode the returned list is only a flag: success hands over the three instance
        // lists, not result.
        if (result == null) {
            Log.e("Error no search results found");
            switch (_mode) {
                case MODE_AUTOCOMPLETION:
                    ((UpdateWordsSearchFromNetworkInterface) _callback).onUpdateSearchWordListFromNetworkError(_mode,(DataManager.UpdateWordsSearchDataInterface) _updateOnUI);
                    break;
                case MODE_SEARCH:
                    ((UpdateArticlesSearchFromNetworkInterface) _callback).onUpdateSearchArticleListFromNetworkError(_query,_mode,(DataManager.UpdateArticlesSearchDataInterface) _updateOnUI);
                    break;

            }
        } else if (_callback != null) {
            switch (_mode) {
                case MODE_AUTOCOMPLETION:
                    Log.v("Word search number of results : "+result.size());
                    ((UpdateWordsSearchFromNetworkInterface) _callback).onUpdateSearchWordListFromNetworkComplete((List<String>) result,(DataManager.UpdateWordsSearchDataInterface) _updateOnUI);
                    break;
                case MODE_SEARCH:
                  ((UpdateArticlesSearchFromNetworkInterface) _callback).onUpdateSearchArticleListFromNetworkComplete((List<Article>)  returnList24,(List<Article>)  returnListACHAT,(List<Article>)   returnListSVOD, (DataManager.UpdateArticlesSearchDataInterface) _updateOnUI,_query);
                    break;
            }
        }

    }


}
