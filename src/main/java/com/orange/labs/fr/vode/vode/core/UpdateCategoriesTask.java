/*
 * Fetches a category page from the server in a background task, stores the categories it finds in
 * VODEWDataSource and hands the parsed list to UpdateCategoriesFromNetworkInterface. With no
 * execute argument it loads the universe preview and stores the child categories at level 1
 * without a parent. With a category id it loads that category's articles page and stores the
 * children at level 2 under the returned category id. parseCategory turns each JSON category into
 * a Category, choosing its image from the covers and passing its highlights and articles blocks to
 * parseHighlights, which builds the Article list. onPostExecute sends a null result to the UI
 * listener's onError and any other list to the callback.
 */
package com.orange.labs.fr.vode.vode.core;

import android.content.Context;

import com.android.toolbox.Log;
import com.android.toolbox.thread.ThreadPoolAsyncTask;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.data.Category;
import com.orange.labs.fr.vode.vode.data.Highlightable;
import com.orange.labs.fr.vode.vode.data.VODEWDataSource;
import com.orange.labs.fr.vode.vode.utils.JsonParser;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask updating Categories from network request and returning a list of categories
 */
public class UpdateCategoriesTask extends ThreadPoolAsyncTask<String, Void, ArrayList<Category>> {


	/**
	 * Type value that marks an entry as a category; the parsing below skips entries of any other
	 * type.
	 */
	private static final String CATEGORY = "CATEGORY";
	private static final String CATEGORY_COMPOSITE = "COMPOSITE";
	private static final String CATEGORY_TERMINAL = "TERMINAL";
	private static final String CATEGORY_MIXED = "MIXED";
	private static final String CATEGORY_HIGHLIGHTS_ONLY = "HIGHLIGHTS_ONLY";

	private static final String TAG_ROOT = "response";
	private static final String TAG_ITEMS = "items";
	private static final String TAG_CATEGORIES = "categories";
	private static final String TAG_HIGHLIGHTS = "highlights";
	private static final String TAG_ARTICLES = "articles";
	private static final String TAG_CATEGORY_NAME = "name";
	private static final String TAG_CATEGORY_TITLE = "title";
	private static final String TAG_CATEGORY_EXT_ID = "id";
	private static final String TAG_CATEGORY_NATURE = "nature";
	private static final String TAG_CATEGORY_NBARTICLES = "nbArticles";
	public static final String TAG_COVER = "covers";
	public static final String TAG_URL = "url";
	public static final String TAG_COVER_FORMAT = "format";
	private static final String TAG_TYPE = "type";
	private static final String TAG_AVAILABLE_COVER_FORMAT = "availableCoverFormats";
	private static final String TAG_FAVORITE_COVER_FORMAT = "favoriteCoverFormat";


	static InputStream is = null;
	static String json = "";
	static JSONObject jObj = null;

	private Context _context = null;
	/**
	 * Used both to build the request URL and as the universe of every category and article parsed
	 * or stored.
	 */
	private String _universe = null;
	private UpdateCategoriesFromNetworkInterface _callback= null;
	private DataManager.UpdateCategoryDataInterface _updateDataOnUI= null;
	/**
	 * Not read by the parsing; it is only echoed back to the callback.
	 */
	private boolean _level1;

	/**
	 * Constructor for UpdateCategoriesTask
	 * @param context the current context (cannot be null)
	 */
	public UpdateCategoriesTask(Context context, UpdateCategoriesFromNetworkInterface callback, DataManager.UpdateCategoryDataInterface updateDataOnUI, String universe, boolean level1){
		super();
		this._context = context;
		this._callback = callback;
		this._updateDataOnUI = updateDataOnUI;
		this._universe = universe;
		this._level1 = level1;
	}

	@Override
	protected void onPostExecute(ArrayList<Category> result) {
		super.onPostExecute(result);
		// Null comes only from refused access or a missing response, and in that case _callback is
		// not called. An empty list still counts as success.
		if(result == null){
			Log.e("ERROR no result after requesting categories");
			if(_updateDataOnUI != null) _updateDataOnUI.onError(_context.getResources().getString(R.string.error_no_content));
		}
		else {
			if (_callback != null) {
				_callback.onUpdateCategoriesFromNetworkComplete(result, _universe, _level1, _updateDataOnUI);
			}
		}
	}

	/**
	 * Interface to transmit new items once refreshed from network
	 */
	public interface UpdateCategoriesFromNetworkInterface{

		/**
		 * The refresh is over
		 * @param categories the categories list
		 * @param universe the current universe
		 * @param level1 if the updated categories are level1
		 */
		void onUpdateCategoriesFromNetworkComplete(List<Category> categories, String universe, boolean level1, DataManager.UpdateCategoryDataInterface updateDataOnUI);
	}

	/**
	 * Refresh the categories from network
	 * @return {@link java.util.ArrayList}
	 */
	public ArrayList<Category> updateCategories(String cat){
		// Returned even when parsing throws partway, holding the subcategories stored before the
		// failure.
		ArrayList<Category> subCategoriesList = new ArrayList<Category>();

		// getting JSON from URL
		// Making HTTP request
        JsonParser jParser = JsonParser.getInstance();

		String REQUEST_CATEGORY_URL = "";

		// A null cat asks for the universe preview; otherwise the articles page of that category
		// is requested.
		if(cat == null){
			REQUEST_CATEGORY_URL = RequestURLBuilder.getPreviewURL(_universe);
		}
		else
			REQUEST_CATEGORY_URL = RequestURLBuilder.getArticlesURL(cat, _universe);


		VODEWDataSource datasource = VODEWDataSource.getInstance(_context);

		JSONObject jsonObjectCategoryLevel1 = jParser.getJSONFromUrl(_context, REQUEST_CATEGORY_URL, true, false, null);

		// This is the only path in this method that yields null; parse failures return the partial
		// list.
		if (jsonObjectCategoryLevel1 == null) {
			return null;
		} else {
			try {
                JSONObject jsonCategory = jsonObjectCategoryLevel1.getJSONObject(TAG_ROOT);

                // The root's id becomes the parent id of every child when a specific category was
                // requested.
                String retrievedParentCategory = jsonCategory.getString(TAG_CATEGORY_EXT_ID);

				// compareTo == 0 is plain string equality. A root of type CATEGORY is inserted at
				// level 1 under "noparent" only if it is new. An existing root is never updated,
				// and the root is not added to the returned list.
				if (jsonCategory.getString(TAG_TYPE).compareTo(CATEGORY) == 0) {
					Category current = parseCategory(retrievedParentCategory, jsonCategory, datasource);
					if(datasource.getCategory(current.getExtId()) == null) {
						datasource.createCategory(_universe, current.getName(), current.getImageURL(), current.getImageFormat(), current.getExtId(), 1, "noparent", current.getSize(), current.getNature(), current.getFavoriteCoverFormatAsString(), current.getBanner_1_url(), current.getBanner_2_url(), current.getBanner_3_url(), current.getCover_url());
						Log.v("from level 0 we createCategory " + current.getName() + " / size = " + current.getSize());
					}
				}

                // getJSONArray throws if categories is missing. The catch then logs the error and
                // the empty list is returned.
                JSONArray jsonArraySubCategories = jsonCategory.getJSONArray(TAG_CATEGORIES);
                if(jsonArraySubCategories.length() > 0) {
                    Log.v("from level 1 we get " + jsonArraySubCategories.length() + " subcat");
                    for (int i = 0; i < jsonArraySubCategories.length(); i++) {
                        JSONObject jsonSubCategory = jsonArraySubCategories.getJSONObject(i);
                        if (jsonSubCategory.getString(TAG_TYPE).compareTo(CATEGORY) == 0) {
                            String categoryId = jsonSubCategory.getString(TAG_CATEGORY_EXT_ID);
                            // category parsing
                            Category subCategory = parseCategory(categoryId, jsonSubCategory, datasource);

                            // For example, requesting cat "x" whose reply has root id "r" stores
                            // each child at level 2 with parent "r". A preview request stores them
                            // at level 1 under "noparent".
                            int level = 1;
                            String parentCategoryId = "noparent";
                            if (cat != null) {
                                // if we are querying sub categories
                                level = 2;
                                parentCategoryId = retrievedParentCategory;
                            }

                            // saves the category
                            if (datasource.getCategory(subCategory.getExtId()) != null) {
                                datasource.updateCategory(_universe, parentCategoryId, subCategory, level, subCategory.getSize());
                                Log.v("from level 1 we updateCategory " + subCategory.getName() + " / size = " + subCategory.getSize());
                            } else {
                                datasource.createCategory(_universe, subCategory.getName(), subCategory.getImageURL(), subCategory.getImageFormat(), subCategory.getExtId(), level, parentCategoryId, subCategory.getSize(), subCategory.getNature(), subCategory.getFavoriteCoverFormatAsString(), subCategory.getBanner_1_url(), subCategory.getBanner_2_url(), subCategory.getBanner_3_url(), subCategory.getCover_url());
                                Log.v("from level 1 we createCategory " + subCategory.getName() + " / size = " + subCategory.getSize());
                            }

                            subCategoriesList.add(subCategory);
                        }
                    }
                }
			}
			catch (JSONException e) {
                e.printStackTrace();
                if(e.getMessage() != null && e.getMessage().length() > 0) {
                    Log.e("UpdateCategoriesTask", e.getMessage());
                }
			}
			catch (Exception ex) {
                ex.printStackTrace();
                if(ex.getMessage() != null && ex.getMessage().length() > 0) {
                    Log.e("UpdateCategoriesTask", ex.getMessage());
                }
			}

			// store the parent category as network updated
			Log.v("set category as networkUpdated : " + cat);
			// Runs even after a parse error, marking the requested category as network-updated
			// when DataManager knows it. A preview request (cat null) marks nothing.
			if(cat != null && DataManager.getInstance().getCategory(cat) != null) {
				DataManager.getInstance().setCategoryAsNetworkUpdated(cat);
			}
		}
		return subCategoriesList;
	}

	/**
	 * nbArticles, nature, name and title are required; a missing one throws JSONException out to
	 * updateCategories, which then skips the remaining children.
	 */
	private Category parseCategory(String catergoryExtId, JSONObject jsonCategory, VODEWDataSource datasource) throws JSONException {
		int size = jsonCategory.getInt(TAG_CATEGORY_NBARTICLES);
		String nature =  jsonCategory.getString(TAG_CATEGORY_NATURE);
        String ImageURL = "";
        String ImageFormat = "";
        String cover = "";
        String banner1 = "";
        String banner2 = "";
        String banner3 = "";


		// Each covers entry with a url is filed by its format, and a later entry of the same
		// format overwrites an earlier one. For example, COVER "a" plus BANNER_2 "b" gives image
		// "b" with format BANNER_2. Without a covers key, image URL and format stay empty.
		if(!jsonCategory.isNull(TAG_COVER)) {
			JSONArray covers_array = jsonCategory.getJSONArray(TAG_COVER);
			for (int k = 0; k < covers_array.length(); k++) {
				JSONObject coverP = (JSONObject) covers_array.get(k);
				if (!coverP.isNull(TAG_URL)) {
					if (coverP.getString(TAG_COVER_FORMAT).compareTo("COVER") == 0)
						cover = coverP.getString(TAG_URL);
					else if (coverP.getString(TAG_COVER_FORMAT).compareTo("BANNER_1") == 0)
						banner1 = coverP.getString(TAG_URL);
					else if (coverP.getString(TAG_COVER_FORMAT).compareTo("BANNER_2") == 0)
						banner2 = coverP.getString(TAG_URL);
					else if (coverP.getString(TAG_COVER_FORMAT).compareTo("BANNER_3") == 0)
						banner3 = coverP.getString(TAG_URL);
					else
						Log.e("cover format unknown : " + coverP.getString(TAG_COVER_FORMAT));
				}
			}

			// pick the widest available image, an empty url means the format is missing
			if (banner3 != null && banner3.length() > 0) {
				ImageURL = banner3;
				ImageFormat = "BANNER_3";
			} else if (banner2 != null && banner2.length() > 0) {
				ImageURL = banner2;
				ImageFormat = "BANNER_2";
			} else if (banner1 != null && banner1.length() > 0) {
				ImageURL = banner1;
				ImageFormat = "BANNER_1";
			} else if (cover != null && cover.length() > 0) {
				ImageURL = cover;
				ImageFormat = "COVER";
			}
			else
				Log.d("Category without banner");
		}


		Category category = new Category(jsonCategory.getString(TAG_CATEGORY_NAME), jsonCategory.getString(TAG_CATEGORY_TITLE), catergoryExtId);
		category.setSize(size);
		category.setCover_url(cover);
		category.setBanner_1_url(banner1);
		category.setBanner_2_url(banner2);
		category.setBanner_3_url(banner3);
		category.setNature(nature);
		category.setImageFormat(ImageFormat);
		category.setImageURL(ImageURL);

		// parsing articles & stores them in the category
		if(jsonCategory.has(TAG_HIGHLIGHTS)) {
			JSONArray jsonArrayHighlightArticles = jsonCategory.getJSONObject(TAG_HIGHLIGHTS).getJSONArray(
					TAG_ITEMS);
			if (jsonArrayHighlightArticles != null && jsonArrayHighlightArticles.length() > 0) {
				JSONArray jsonArrayCoverFormat = jsonCategory.getJSONObject(TAG_HIGHLIGHTS).getJSONArray(
						TAG_AVAILABLE_COVER_FORMAT);

				parseHighlights(1, category, jsonArrayHighlightArticles, jsonArrayCoverFormat, category.getExtId(), _universe, datasource, true);
			}

			// AJOUTER LA FAVORITE COVER POUR LA CATEGORIE
			if(!jsonCategory.getJSONObject(TAG_HIGHLIGHTS).isNull(TAG_FAVORITE_COVER_FORMAT))
				category.setFavoriteCoverFormat(jsonCategory.getJSONObject(TAG_HIGHLIGHTS).getString(
						TAG_FAVORITE_COVER_FORMAT));
		}

		if(jsonCategory.has(TAG_ARTICLES)) {
			JSONArray jsonArrayArticles = jsonCategory.getJSONObject(TAG_ARTICLES).getJSONArray(TAG_ITEMS);
			if (jsonArrayArticles.length() > 0) {

				JSONArray jsonArrayCoverFormat = jsonCategory.getJSONObject(TAG_ARTICLES).getJSONArray(
						TAG_AVAILABLE_COVER_FORMAT);

				parseHighlights(0, category, jsonArrayArticles, jsonArrayCoverFormat, category.getExtId(), _universe, datasource, false);
			}
		}

		return category;
	}

	/**
	 * Picks one image format for the whole batch, then parses each item in order into an Article
	 * whose pertinence is its index, so the first item gets 0.
	 */
	private void parseHighlights(int isHighlight, Category current, JSONArray jsonArrayHighlightArticles, JSONArray jsonArrayCoverFormat, String catergoryExtId, String universe, VODEWDataSource datasource, boolean updatePertinence) {
		int highlight_cover = 1;
		String ChoosenFormat = "COVER";

		try {
			// The last BANNER_n in array order wins, not the widest. For example,
			// ["BANNER_3","BANNER_1"] gives BANNER_1 with highlight_cover 2. With no banner the
			// format stays COVER and highlight_cover stays 1.
			for(int i = 0; i < jsonArrayCoverFormat.length(); i++) {
				String jsonCoverFormat = jsonArrayCoverFormat.getString(i);
				Log.v("Available Cover Format : " + jsonCoverFormat);
				if(jsonCoverFormat.compareTo("BANNER_1") == 0) {
					ChoosenFormat = "BANNER_1";
					highlight_cover = 2;
				}

				if(jsonCoverFormat.compareTo("BANNER_2") == 0) {
					ChoosenFormat = "BANNER_2";
					highlight_cover = 3;
				}

				if(jsonCoverFormat.compareTo("BANNER_3") == 0) {
					ChoosenFormat = "BANNER_3";
					highlight_cover = 4;
				}
			}


			List<Highlightable> highlights = new ArrayList<Highlightable>();

			for (int i = 0; i < jsonArrayHighlightArticles.length(); i++) {
				JSONObject jsonArticle = jsonArrayHighlightArticles.getJSONObject(i);

				int pertinence = i;
				highlights.add( Article.parseArticle(jsonArticle, catergoryExtId, universe, null, 1, datasource, highlight_cover, ChoosenFormat, isHighlight, pertinence));
			}

			// current may be null, in which case the parsed articles are discarded.
			if(current != null)
				current.setHighlights(highlights);
		} catch(JSONException e) {
			// A JSON error drops the whole batch: setHighlights is not reached, so the category
			// keeps whatever highlights it had.
			Log.e("UpdateCategoriesTask", "json error while parsing highlights : " + e.getMessage());
		}
	}

	@Override
	protected ArrayList<Category> doInBackground(String... params) {
		super.doInBackground(params);

		// Without content access null is returned, and onPostExecute sends the no-content error to
		// the UI listener.
		if(!RightAccessManager.getInstance().isContentAccessible()){
			return null;
		}
		else {
			// The category argument is optional; a missing or empty params array means a preview
			// request.
			String currentCategory = null;
			if (params!=null && params.length > 0) {
				currentCategory = params[0];
			}

			return updateCategories(currentCategory);
		}
	}

}
