/*
 * Keeps a local SQLite cache of catalogs, catalog universes, categories, articles and per-category
 * pertinence ranks, and converts rows to and from model objects. One shared instance from
 * getInstance holds a single helper. Nearly every public method first calls open() to put the
 * writable database in the shared database field, then runs a query, insert, update or delete.
 * Reads pass a cursor through a cursorToX mapper and close it in a finally block; cursorToCategory
 * runs more lookups to fill a category's universe and parent links. createCategory and
 * createArticle update a row that already exists, otherwise they insert, as createCatalog always
 * does, and read the row back by the _id that insert returned. Each article list query first
 * deletes the articles whose catalog date window excludes the current time.
 */
package com.orange.labs.fr.vode.vode.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.android.toolbox.Log;

import java.util.ArrayList;
import java.util.List;

public class VODEWDataSource {
	/**
	 * Handle last returned by open(); every query and update goes through it, so it is only usable
	 * after open() has run at least once.
	 */
	private SQLiteDatabase database;
	/**
	 * Created once in the constructor; supplies the writable database, the column arrays and
	 * column indexes used by the mappers, and the table reset routines.
	 */
	private SQLiteDatabaseHelper dbHelper;
	/**
	 * Lazily created shared instance returned by getInstance.
	 */
	private static VODEWDataSource _instance;
	/**
	 * Sort modes for getAllArticlesFromCategory: FILTER_AZ, FILTER_PRICE, FILTER_RECENT and
	 * FILTER_ZA map to ORDER BY clauses, while FILTER_PERTINENCE or any other value falls through
	 * to the join on pertinences.
	 */
	public static final int FILTER_PERTINENCE = 0;
	public static final int FILTER_RECENT = 1;
	public static final int FILTER_PRICE = 2;
	public static final int FILTER_AZ = 3;
	public static final int FILTER_ZA = 4;


	/**
	 * Reset database.
	 * 
	 */
	public void resetDB() {
		// open() runs first so the helper receives a live database handle before it resets the
		// tables.
		this.open();
		dbHelper.resetAll(this.database);

	}
	/**
	 * The first call builds the instance with the given context; later calls return that same
	 * object and ignore their context argument.
	 */
	public static VODEWDataSource getInstance(Context context) {
		if (_instance == null) {
			_instance = new VODEWDataSource(context);
		}
		return _instance;
	}
	/**
	 * Private, so instances come only from getInstance and share one helper.
	 */
	private VODEWDataSource(Context context) {
		dbHelper = new SQLiteDatabaseHelper(context);
	}

	/**
	 * Fetches the writable database again on each call and stores it in the shared field; callers
	 * run it before their own statements, and it can throw SQLException if the database cannot be
	 * opened.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/*
	 * Catalog
	 */
	
	private Catalog cursorToCatalog(Cursor cursor) {
		Catalog catalog = new Catalog();
		catalog.setId(cursor.getLong(SQLiteDatabaseHelper.COLUMN_CATALOG_ID_IDX));
		catalog.setName(cursor.getString(SQLiteDatabaseHelper.COLUMN_CATALOG_NAME_IDX));
		return catalog;
	}
	
	/**
	 * Returns the first catalog whose name matches with LIKE, so % and _ in the name act as
	 * wildcards and ASCII letters match regardless of case. When no row matches, it creates one
	 * through createCatalog, so a caller gets a catalog object unless that insert or its read-back
	 * fails.
	 */
	public Catalog getCatalog(String catalog_name) {
		this.open();
		Catalog catalog = null;
		// String.valueOf turns a null name into the text "null" instead of binding SQL NULL, so a
		// null argument searches for that literal word.
		Cursor cursor = database.query("catalog",
				SQLiteDatabaseHelper.allCatalogColumns, "name LIKE ?",
				new String[] { String.valueOf(catalog_name) }, null, null, null);
		try {
		  if (cursor.getCount() != 0) {
		    cursor.moveToFirst();
		    catalog = cursorToCatalog(cursor);
		  }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (catalog != null){
				return catalog;
			}
		}
		// Reached when no row matched or reading the row threw; a new catalog with this name is
		// inserted and returned.
		return createCatalog(catalog_name);
	}

	/**
	 * Inserts without first looking for a catalog of the same name, then re-reads the row by the
	 * _id that insert returned, so the result carries the id assigned by the database.
	 */
	public Catalog createCatalog(String catalog_name) {
		ContentValues values = new ContentValues();
		values.put("name", catalog_name);
		Catalog newCatalog = null;
		this.open();
		long insertId = database.insert("catalog", null,
				values);
		Cursor cursor = database.query("catalog",
				SQLiteDatabaseHelper.allCatalogColumns, "_id"
						+ " = " + insertId, null, null, null, null);
		try {
		  // If the insert failed, insert returns -1, the query finds no row and the read below
		  // throws; the catch prints it and the method returns null.
		  cursor.moveToFirst();
		  newCatalog = cursorToCatalog(cursor);
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return newCatalog;
	}
	
	/**
	 * Deletes by the object's _id, which is appended to the where clause as a number; the object's
	 * other fields are ignored.
	 */
	public void deleteCatalog(Catalog catalog) {
		long id = catalog.getId();
		Log.i("Catalog deleted with id: " + id);
		this.open();
		database.delete("catalog", "_id"
				+ " = " + id, null);
	}

	/**
	 * Wipes the table through the helper's reset routine rather than deleting rows here.
	 */
	public void deleteAllCatalogs() {
		this.open();
		dbHelper.resetCatalogTable(this.database);
		Log.i("All Catalog deleted");
	}

	/*
	 * CatalogUniverse
	 */
	private CatalogUniverse cursorToCatalogUniverse(Cursor cursor) {
		CatalogUniverse catalogUniverse = new CatalogUniverse();
		catalogUniverse.setId(cursor.getLong(0));
		catalogUniverse.setName(cursor.getString(1));
		return catalogUniverse;
	}
	
	/**
	 * Returns the first universe whose name matches with LIKE, or null when none does; unlike
	 * getCatalog it never creates a row. cursorToCategory calls it for every category row it maps.
	 */
	public CatalogUniverse getCatalogUniverse(String catalogUniverseName) {
		this.open();
		CatalogUniverse catalogUniverse = null;
		Cursor cursor = database.query("catalogUniverse",
				SQLiteDatabaseHelper.allCatalogUniverseColumns, "name LIKE ?",
				new String[] { String.valueOf(catalogUniverseName) }, null, null, null);
		try {
		  if (cursor.getCount() != 0) {
		    cursor.moveToFirst();
		    catalogUniverse = cursorToCatalogUniverse(cursor);
		  }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return catalogUniverse;
	}
	
	/**
	 * When a universe with this name already exists it is returned as stored, and its parent
	 * column is not changed. Otherwise a row with name and parent is inserted and read back by its
	 * new _id. The existence check looks only at the name, so the same universe name under two
	 * different catalogs gives one shared row.
	 */
	public CatalogUniverse createCatalogUniverse(String parent, String catalogUniverse_name) {
		ContentValues values = new ContentValues();
		values.put("name", catalogUniverse_name);
		values.put("parent", parent);
		CatalogUniverse newParentUniverse = null;
		//If not already exists
		if (getCatalogUniverse(catalogUniverse_name)==null){
			this.open();
			long insertId = database.insert("catalogUniverse", null,	values);
			Cursor cursor = database.query("catalogUniverse",
					SQLiteDatabaseHelper.allCatalogUniverseColumns, "_id"
							+ " = " + insertId, null, null, null, null);
			try {
			  cursor.moveToFirst();
			  newParentUniverse = cursorToCatalogUniverse(cursor);
			} catch (Exception e){
				e.printStackTrace();
			} finally{
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			// Looks the row up a second time because the result of the existence check above was
			// not kept.
			newParentUniverse = getCatalogUniverse(catalogUniverse_name);
		}
		return newParentUniverse;
	}

	/**
	 * Removes the universes whose parent column equals the catalog name exactly; this is an
	 * equality test, not LIKE.
	 */
	public void deleteCatalogUniversesFromCatalog(String catalogName) {
		this.open();
		database.delete("catalogUniverse", "parent = ?",
				new String[] { String.valueOf(catalogName) });
		Log.i("All CatalogUniverses of catalog "+catalogName+" deleted");
	}	
	
	/*
	 * Categories
	 */
	public Category createCategory(String universe,String category_name, String category_imageURL, String category_imageFormat, String category_extid, int level, String parent, int size, String nature, String favoriteCoverFormat, String banner1, String banner2, String banner3, String cover) {
		ContentValues values = new ContentValues();
		Category new_category = null;
		values.put("name", category_name);
		values.put("ext_id", category_extid);
		values.put("imageUrl", category_imageURL);
		values.put("banner1", banner1);
		values.put("banner2", banner2);
		values.put("banner3", banner3);
		values.put("cover", cover);
		values.put("imageFormat", category_imageFormat);
		values.put("parent", parent);
		values.put("universe", universe);
		values.put("level", level);
		values.put("size", size);
		values.put("nature", nature);
		values.put("favoriteCoverFormat", favoriteCoverFormat);
		values.put("networkUpdated", 0);
		if (getCategory(category_extid)==null){
			long insertId = database.insert("category", null,	values);
			this.open();
			Cursor cursor = database.query("category",
					SQLiteDatabaseHelper.allCategoriesColumns, "_id" + " = "
							+ insertId, null, null, null, null); 	
			try  {
			  cursor.moveToFirst();
			  new_category = cursorToCategory(cursor);
			  // Logs the values as they were read back from the row, not the arguments.
			  Log.v("sql insert new Category " + new_category.getName()+", Nature "+new_category.getNature()+", Size "+ new_category.getSize()+", ImageURL "+ new_category.getImageURL()+", ImageFormat "+ new_category.getImageFormat());
			} catch (Exception e)  {
				e.printStackTrace();
			} finally  {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			Log.v("sql update Category " + category_name+" "+category_imageURL+" "+category_imageFormat);
			database.update("category", values, "ext_id LIKE ?",
					new String[] { String.valueOf(category_extid) });	
			// Read back after the update so the returned object holds the stored row, including
			// its _id and its resolved universe and parent.
			new_category = getCategory(category_extid);
		}
		return new_category;
	}

	/**
	 * Rewrites an existing category, keyed by its ext_id, from the given object with a new parent,
	 * universe, level and size. Banners, cover and nature are not in the values, so their stored
	 * columns keep their old contents. networkUpdated is taken from the object instead of being
	 * reset. When no row has that ext_id, it logs and returns null.
	 */
	public Category updateCategory(String universe, String parent_extid, Category category2Update, int level, int size) {
		Category new_category = null;
		ContentValues values = new ContentValues();
		values.put("name", category2Update.getName());
		values.put("ext_id", category2Update.getExtId());
		values.put("imageUrl", category2Update.getImageURL());
		values.put("imageFormat",  category2Update.getImageFormat());
		values.put("parent", parent_extid);
		values.put("universe", universe);
		values.put("level", level);
		values.put("size", size);
		// store FavouriteCover format chain in Database
		values.put("favoriteCoverFormat", category2Update.getFavoriteCoverFormatAsString());
		values.put("networkUpdated", category2Update.isNetworkUpdated() );
		if (getCategory(category2Update.getExtId())==null){
			Log.e("Cannot update category " + category2Update.getName());
		} else {
			this.open();
			// update returns the number of rows changed; the message is logged only when exactly
			// one row matched.
			if (database.update("category", values, "ext_id = ?",
					new String[] { String.valueOf(category2Update.getExtId()) }) == 1){
				Log.e("Category " + category2Update.getName() + " updated");
			}
			// Returned object is the stored row read back, not category2Update.
			new_category = getCategory(category2Update.getExtId());
		}
		return new_category;
	}
	
	/**
	 * Sets networkUpdated to 1 on the rows with this exact ext_id and returns the category read
	 * back, or null when none exists.
	 */
	public Category setCategoryAsNetworkUpdated(String categoryExtid) {
		ContentValues values = new ContentValues();
		values.put("networkUpdated", 1);
		this.open();
		database.update("category", values, "ext_id = ?",
				new String[] { String.valueOf(categoryExtid) });
		return getCategory(categoryExtid);
	}

	/**
	 * Deletes by the object's _id; categories whose parent column names this one are left in
	 * place.
	 */
	public void deleteCategory(Category category) {
		long id = category.getId();
		Log.i("Category deleted with id: " + id);
		this.open();
		database.delete("category", "_id"
				+ " = " + id, null);
	}	

	/**
	 * Deletes every category whose universe column equals the name exactly. Errors are printed and
	 * swallowed, so the caller sees no failure.
	 */
	public void deleteCategoriesFromUniverse(String universeName) {
		try  {
		  this.open();
		  database.delete("category", "universe = ?",
				new String[] { String.valueOf(universeName) });
		} catch (Exception e) {
			e.printStackTrace();
			// Unknown error while catching to Vodeweb Database
		}
	}
	
	/**
	 * Empties the category table row by row with a plain delete, unlike deleteAllCatalogs, which
	 * uses the helper reset. Errors are printed and swallowed.
	 */
	public void deleteAllCategories() {
		try {
		  this.open();
		  database.delete("category", null, null);
		} catch (Exception e) {
			e.printStackTrace();
			// Unknown error while catching to Vodeweb Database
		}
	}
	
	/**
	 * Returns the level-1 categories whose universe matches the name with LIKE, in whatever order
	 * SQLite yields, since there is no ORDER BY. Each row goes through cursorToCategory, which
	 * runs further queries for its universe and parent. It is synchronized on the instance, as
	 * getCategoriesByParentCategory is; the other methods are not.
	 */
	public synchronized ArrayList<Category> getLevel1Categories(String parentUniverse) {
		ArrayList<Category> categories = new ArrayList<Category>();
		
		this.open();
		Cursor cursor = database.query("category",
				SQLiteDatabaseHelper.allCategoriesColumns, "level LIKE \"" + "1" + "\" AND "
						+"universe"
						+ " LIKE ?", new String[] { String.valueOf(parentUniverse) }, null, null, null);
		try  {
		  // An empty result returns an empty list, not null.
		  if (cursor.getCount() > 0) {
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      Category category = cursorToCategory(cursor);
		      categories.add(category);
		      cursor.moveToNext();
		    }
		  } 
		} catch (Exception e) {
			e.printStackTrace();
			// Unknown error while catching to Vodeweb Database
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return categories;
	}
		
	/**
	 * Returns the first category whose ext_id matches with LIKE, or null when none does;
	 * createCategory, updateCategory and cursorToCategory all rely on it.
	 */
	public Category getCategory(String category_extId) {
		this.open();
		Category category = null;
		Cursor cursor = database.query("category",
						SQLiteDatabaseHelper.allCategoriesColumns,
						"ext_id LIKE ?", new String[] { String.valueOf(category_extId) }, null, null, null);
		try  {
		  if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				category = cursorToCategory(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();//Unknown error while catching to Vodeweb Database
		} finally  {
			if (cursor != null) {
				cursor.close();
			}
		}
		return category;
	}

	/**
	 * Wraps the parent's ext_id in %, so any category whose parent column contains it as a
	 * substring matches; for example, a parent ext_id "12" also matches a stored parent "112".
	 */
	public synchronized ArrayList<Category> getCategoriesByParentCategory(Category parent) {
		ArrayList<Category> subCategories = new ArrayList<Category>();
		this.open();
		Cursor cursor = database.query("category",
				SQLiteDatabaseHelper.allCategoriesColumns, "parent LIKE ? AND "+ "level"+ " LIKE 2;"+"\"",
				new String[] { "%" + parent.getExtId() + "%" }, null, null, null);
		try  {
		  if (cursor.getCount() > 0) {
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      Category category = cursorToCategory(cursor);
		      subCategories.add(category);
		      cursor.moveToNext();
		    }
		  }
		} catch (Exception e) {
			e.printStackTrace();
			// Unknown error while catching to Vodeweb Database
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return subCategories;
	}
		
	/**
	 * Maps one category row. The universe is resolved by a getCatalogUniverse lookup on the
	 * universe name, and the parent by a getCategory lookup on the parent ext_id. Mapping
	 * therefore recurses up the parent chain until it reaches a row whose parent is the literal
	 * "noparent", and each level opens another cursor while the caller's cursor is still open.
	 */
	private Category cursorToCategory(Cursor cursor) {
		Category category = new Category();
		category.setId(cursor.getLong(SQLiteDatabaseHelper.COLUMN_CATEGORY_ID_IDX));
		category.setName(cursor.getString(SQLiteDatabaseHelper.COLUMN_CATEGORY_NAME_IDX));
		category.setImageURL(cursor.getString(SQLiteDatabaseHelper.COLUMN_CATEGORY_IMAGE_IDX));
		category.setBanner_1_url(cursor.getString(SQLiteDatabaseHelper.COLUMN_CATEGORY_BANNER1_IDX));
		category.setBanner_2_url(cursor.getString(SQLiteDatabaseHelper.COLUMN_CATEGORY_BANNER2_IDX));
		category.setBanner_3_url(cursor.getString(SQLiteDatabaseHelper.COLUMN_CATEGORY_BANNER3_IDX));
		category.setCover_url(cursor.getString(SQLiteDatabaseHelper.COLUMN_CATEGORY_COVER_IDX));
		category.setImageFormat(cursor.getString(SQLiteDatabaseHelper.COLUMN_CATEGORY_IMAGEFORMAT_IDX));
		category.setCatalogUniverseParent(getCatalogUniverse(cursor.getString(SQLiteDatabaseHelper.COLUMN_CATEGORY_UNIVERSE_IDX)));
		category.setCatLevel(cursor.getInt(SQLiteDatabaseHelper.COLUMN_CATEGORY_LEVEL_IDX));
		category.setExt_id(cursor.getString(SQLiteDatabaseHelper.COLUMN_CATEGORY_EXTID_IDX));
		category.setSize(cursor.getInt(SQLiteDatabaseHelper.COLUMN_CATEGORY_SIZE_IDX));
		category.setNature(cursor.getString(SQLiteDatabaseHelper.COLUMN_CATEGORY_NATURE_IDX));
		category.setHighlight_cover(cursor.getString(SQLiteDatabaseHelper.COLUMN_CATEGORY_HIGHLIGHTCOVER_IDX));
		category.setFavoriteCoverFormat(cursor.getString(SQLiteDatabaseHelper.COLUMN_CATEGORY_FAVORITECOVERFORMAT_IDX));
		// A parent of "noparent" marks a top-level category, whose parent stays null. The column
		// must not be NULL here: compareTo would throw, and the calling method's catch block
		// prints the exception.
		if ((cursor.getString(SQLiteDatabaseHelper.COLUMN_CATEGORY_PARENT_IDX).compareTo("noparent")) !=0)
			category.setParent(getCategory(cursor.getString(SQLiteDatabaseHelper.COLUMN_CATEGORY_PARENT_IDX)));
		category.setNetworkUpdated(cursor.getInt(SQLiteDatabaseHelper.COLUMN_CATEGORY_NETWORK_UPDATED_IDX));
		return category;
	}

	
	/*
	 * Articles
	 */
	public Article getArticle(String extId, String parentCatalogId, String parentCategoryId) {
		this.open();
		Article article = null;
		Cursor cursor = database.query("article",
						SQLiteDatabaseHelper.allArticlesColumns,
						"ext_id LIKE ? AND "+
						"catalogParentId LIKE ? AND "+
						"categoryId LIKE ?"
					, new String[] { String.valueOf(extId), String.valueOf(parentCatalogId), String.valueOf(parentCategoryId) }, null, null, null);
		try  {
		  if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				article = cursorToArticle(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();// Unknown error while catching to Vodeweb Database
		} finally  {
			if (cursor != null) {
				cursor.close();
			}
		}
		return article;
	}
	
	/**
	 * Matches on ext_id alone across all catalogs; when several catalogs hold the same ext_id, the
	 * row returned is whichever SQLite yields first.
	 */
	public Article getArticle(String extId) {
		this.open();
		Article article = null;
		Cursor cursor = database.query("article", 
				SQLiteDatabaseHelper.allArticlesColumns, "ext_id LIKE ?", new String[] { String.valueOf(extId) }, null, null, null);
		try  {
		  if (cursor.getCount() != 0)  {
				cursor.moveToFirst();
				article = cursorToArticle(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();//Unknown error while catching to Vodeweb Database
		} finally  {
			if (cursor != null) {
				cursor.close();
			}
		}
		return article;
	}
	
	/**
	 * The pair ext_id and catalogParentId is the key createArticle uses to choose between update
	 * and insert.
	 */
	public Article getArticle(String extId, String parentCatalogId) {
		this.open();
		Article article = null;
		Cursor cursor = database.query("article",
						SQLiteDatabaseHelper.allArticlesColumns,
						"ext_id LIKE ? AND "+
						"catalogParentId LIKE ?"
					, new String[] { String.valueOf(extId), String.valueOf(parentCatalogId) }, null, null, null);
		try  {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				article = cursorToArticle(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();//Unknown error while catching to Vodeweb Database
		} finally  {
			if (cursor != null) {
				cursor.close();
			}
		}
		return article;
	}
	
	/**
	 * The string argument is compared with LIKE against the stored videoId, so it matches that
	 * column's text form.
	 */
	public Article getArticleByVideoId(String videoId) {
		this.open();
		Article article = null;
		Cursor cursor = database.query("article", SQLiteDatabaseHelper.allArticlesColumns, "videoId"+
				" LIKE ?"
				, new String[] { String.valueOf(videoId) }, null, null, null);
		try  {
		  if (cursor.getCount() != 0)  {
		    cursor.moveToFirst();
		    article = cursorToArticle(cursor);
		  }
		} catch (Exception e) {
			e.printStackTrace();			   
		} finally  {
			if (cursor != null) {
				cursor.close();
			}
		}
		return article;
	}
	
	
	/**
	 * Copies each column into the Article only when it differs from a sentinel: null for strings,
	 * -1 for int columns and 0 for the two catalog dates. On those values the Article keeps its
	 * own defaults. They are the same sentinels for which createArticle leaves a value out.
	 */
	private Article cursorToArticle(Cursor cursor) {
		Article article = new Article();
		
		article.setId(cursor.getLong(SQLiteDatabaseHelper.COLUMN_ARTICLE_ID_IDX));
			if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_TITLE_IDX)!=null)
				article.setTitle(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_TITLE_IDX));
			article.setExtId(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_EXTID_IDX));
		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_TITLE2_IDX)!=null)	
			article.setTitle2(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_TITLE2_IDX));	
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_PROD_DATE_IDX)!=null)
			article.setProductionDate(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_PROD_DATE_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_DURATION_IDX)!=null)
			article.setDuration(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_DURATION_IDX));
		if (cursor.getInt(SQLiteDatabaseHelper.COLUMN_ARTICLE_CSA_IDX)!=-1)
			article.setCsa(cursor.getInt(SQLiteDatabaseHelper.COLUMN_ARTICLE_CSA_IDX));		
		if(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_SYNOPSIS_IDX)!=null)
			article.setSynopsis(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_SYNOPSIS_IDX));
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_KIND_IDX)!=null)
			article.setKind(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_KIND_IDX));		
		if (cursor.getInt(SQLiteDatabaseHelper.COLUMN_ARTICLE_PERTINENCE_IDX)!=-1)
			article.setPertinence(cursor.getInt(SQLiteDatabaseHelper.COLUMN_ARTICLE_PERTINENCE_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_PROVIDER_IDX)!=null)
			article.setProvider(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_PROVIDER_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_MIN_PRICE_IDX)!=null)
			article.setMinimalPrice(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_MIN_PRICE_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_COVER_IDX)!=null)
			article.setCover_url(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_COVER_IDX));
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_BANNER1_IDX)!=null)
			article.setBanner_1_url(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_BANNER1_IDX));
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_BANNER2_IDX)!=null)
			article.setBanner_2_url(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_BANNER2_IDX));
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_BANNER3_IDX)!=null)
			article.setBanner_3_url(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_BANNER3_IDX));
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_TYPE_IDX)!=null)
			article.setArticleType(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_TYPE_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_VIDEO_TYPE_IDX)!=null)
			article.setVideoType(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_VIDEO_TYPE_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_LANG_SELECTION_IDX)!=null)
			article.setLanguageSelection(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_LANG_SELECTION_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_PROFILE_TYPE_IDX)!=null)
			article.setProfileType(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_PROFILE_TYPE_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_COUNTRIES_IDX)!=null)
			article.setProductionCountries(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_COUNTRIES_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_DIRECTORS_IDX)!=null)
			article.setDirectors(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_DIRECTORS_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_ACTORS_IDX)!=null)
			article.setActors(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_ACTORS_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_AUTHORS_IDX)!=null)
			article.setAuthors(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_AUTHORS_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_LONGSUMMARY_IDX)!=null)
			article.setLongSummary(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_LONGSUMMARY_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_VODMSTR_IDX)!=null)
			article.setVodmArticleMovies(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_VODMSTR_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_SEASON_IDX)!=null)
			article.setSeasonId(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_SEASON_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_BOOKMARK_IDX)!=null)
			article.setBookmarkId(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_BOOKMARK_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_EPCOUNT_IDX)!=null)
			article.setEpisodeCount(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_EPCOUNT_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_EPNUMBER_IDX)!=null)
			article.setEpisodeNumber(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_EPNUMBER_IDX));		
		if (cursor.getLong(SQLiteDatabaseHelper.COLUMN_ARTICLE_START_DATE_IDX)!=0)
			article.setCatalogStartDate(cursor.getLong(SQLiteDatabaseHelper.COLUMN_ARTICLE_START_DATE_IDX));		
		if (cursor.getLong(SQLiteDatabaseHelper.COLUMN_ARTICLE_END_DATE_IDX)!=0)
			article.setCatalogEndDate(cursor.getLong(SQLiteDatabaseHelper.COLUMN_ARTICLE_END_DATE_IDX));
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_UNIVERSEPARENTID_IDX)!=null)
			article.setUniverseParentId(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_UNIVERSEPARENTID_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_CATALOGPARENTID_IDX)!=null)
			article.setCatalogParentId(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_CATALOGPARENTID_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_CATEGORYPARENTID_IDX)!=null)
			article.setCategoryParent(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_CATEGORYPARENTID_IDX));		
		if (cursor.getInt(SQLiteDatabaseHelper.COLUMN_ARTICLE_ISONHOME_IDX)!=-1)	
			article.setOnHome(cursor.getInt(SQLiteDatabaseHelper.COLUMN_ARTICLE_ISONHOME_IDX));		
		// The null test reads the column as a string, but the value is then read as an int.
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_VIDEOID_IDX)!=null)
			article.setVideoId(cursor.getInt(SQLiteDatabaseHelper.COLUMN_ARTICLE_VIDEOID_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_HEROZONE_IDX)!=null) {
			article.setHeroZone(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_HEROZONE_IDX));		
		}
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_TRAILER_IDX)!=null)
			article.setTrailerString(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_TRAILER_IDX));		
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_MASTERS_IDX)!=null)
			article.setMasterString(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_MASTERS_IDX));
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_WEBLINK_IDX)!=null)
			article.setWeblink(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_WEBLINK_IDX));
		if (cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_INTLINK_IDX)!=null)
			article.setIntlink(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_INTLINK_IDX));
		// The highlight format and isHighlight are copied without any sentinel check.
		article.setHighlight_format(cursor.getInt(SQLiteDatabaseHelper.COLUMN_ARTICLE_HIGHLIGHT_TYPE_IDX));
		article.setIsHighlight(cursor.getString(SQLiteDatabaseHelper.COLUMN_ARTICLE_ISHIGHLIGHT_IDX));
		
		return article;
	}

	/**
	 * Builds ContentValues that leave out null strings, -1 ints and 0 dates, so updating an
	 * existing row does not overwrite its stored columns with blanks. It then upserts the
	 * pertinence for the pair extId and categoryParent, and upserts the article keyed by ext_id
	 * and catalogParentId. It returns the stored article read back, or null when the insert path
	 * cannot read the new row.
	 */
	public Article createArticle(String title, String extId, String title2, String productionDate, 
								String duration, int csa, String synopsis, String kind, int pertinence,
								String provider, String minimalPrice, String cover, String banner1,
								String banner2, String banner3, String articleType, String videoType,
								String languageSelection, String profileType, String productionCountries,
								String directors, String actors, String authors, String longSummary,
								String vodmArticleMovies, String seasonId, String bookmarkId, String episodeCount,
								String episodeNumber, long catalogStartDate, long catalogEndDate, int isOnHome,
								String heroZone, String catalogParentId, String universeParentId, String categoryParent, int videoId,
								String trailerString, String masterString,String weblink,String intlink, int highlight_format, String isHighlight) {
		ContentValues values = new ContentValues();
		if (title != null)
			values.put("title", title);
		if (extId != null){
			values.put("ext_id", extId);
		} else {
			// A null extId is only logged; the method carries on with no ext_id in the values.
			Log.e("Cannot create article with no extId");
		}
		if (title2 != null)
			values.put("title2", title2);
		if (productionDate != null)
			values.put("productionDate", productionDate);
		if (duration != null)
			values.put("duration", duration);
		if (csa != -1)
			values.put("csa", csa);
		if (synopsis != null)
			values.put("synopsis", synopsis);
		if (kind != null)
			values.put("kind", kind);
		if (pertinence != -1)
			values.put("pertinence", pertinence);
		if (provider != null)
			values.put("provider", provider);
		if (minimalPrice != null)
			values.put("minimalPrice", minimalPrice);
		if (cover != null)
			values.put("cover", cover);
		if (banner1 != null)
			values.put("banner1", banner1);
		if (banner2 != null)
			values.put("banner2", banner2);
		if (banner3 != null)
			values.put("banner3", banner3);
		if (articleType != null)
			values.put("articleType", articleType);
		if (videoType != null)
			values.put("videoType", videoType);
		if (languageSelection != null)
			values.put("languageSelection", languageSelection);
		if (profileType != null)
			values.put("profileType", profileType);
		if (productionCountries != null)
			values.put("productionCountries", productionCountries);
		if (directors != null)
			values.put("directors", directors);
		if (actors != null)
			values.put("actors", actors);
		if (authors != null)
			values.put("authors", authors);
		if (longSummary != null)
			values.put("longsummary", longSummary);
		if (vodmArticleMovies != null)
			values.put("vodmArticleMovies", vodmArticleMovies);
		if (seasonId != null)
			values.put("season", seasonId);
		if (bookmarkId != null)
			values.put("bookmarkId", bookmarkId);
		if (episodeCount != null)
			values.put("epcount", episodeCount);
		if (episodeNumber != null)
			values.put("episodeNumber", episodeNumber);
		if (catalogStartDate != 0)
			values.put("catalogStartDate", catalogStartDate);
		if (catalogEndDate != 0)
			values.put("catalogEndDate", catalogEndDate);
		if (universeParentId != null)
			values.put("universeParentId", universeParentId);
		if (catalogParentId != null)	
			values.put("catalogParentId", catalogParentId);
		if (isOnHome != -1)
			values.put("isOnHome", isOnHome);
		if (videoId != -1)
			values.put("videoId", videoId);
		if (heroZone != null)
			values.put("herozone", heroZone);
		if (trailerString != null)
			values.put("trailers", trailerString);
		if (masterString != null)
			values.put("masters", masterString);
		if (weblink != null) {
			values.put("weblink", weblink);	
		}
		if (intlink != null) {
			values.put("intlink", intlink);
		}
		this.open();
		// search eventual pertinence change or insert it in DB
		if ((categoryParent != null) && (pertinence!=-1)){
			// String.valueOf makes a null extId bind as the text "null" in the lookup, while the
			// values below put the raw extId.
			String[] pertinenceArgs = new String[] { String.valueOf(extId), categoryParent };
			Cursor cursor = database.query("pertinences",SQLiteDatabaseHelper.allPertinencesColumns, 
					"highlight_id = ? AND parentCategory = ?", pertinenceArgs, null, null, null); 					
			ContentValues valuesPertinence = new ContentValues();
			valuesPertinence.put("parentCategory", categoryParent);
			valuesPertinence.put("highlight_id", extId);
			valuesPertinence.put("pertinence", pertinence);
			try {
				// Updating an existing pair in place keeps this method from inserting the same
				// highlight and category pair twice.
				if ((cursor !=null) && cursor.getCount()>0){
					database.update("pertinences", valuesPertinence, "highlight_id = ? AND parentCategory = ?", pertinenceArgs);
				} else {
					database.insert("pertinences", null,valuesPertinence);
				}
			} finally {
				if (cursor != null) {
						cursor.close();
					}
				}
			}
		
		// First we get this article to check if it exists, if not we create it
		Article currentArticle = getArticle(extId, catalogParentId);
		Article newArticle = null;
		if (currentArticle != null){
			if (categoryParent != null) {
				currentArticle.setCategoryParent(categoryParent);
				values.put("categoryId", currentArticle.getCategoryParent());
			}
			String current_isHighlight = currentArticle.getIsHighlight();
			// isHighlight is stored as one concatenated string. The new marker is appended only
			// when getIsHighlight(isHighlight) returns false, for example stored "A" plus a new
			// "B" gives "AB"; an empty or null marker leaves the column unchanged.
			if ((isHighlight != null) && (isHighlight.length()>0)) {
				if (!currentArticle.getIsHighlight(isHighlight)){
					String new_isHighlight = current_isHighlight+isHighlight;
					values.put("isHighlight", new_isHighlight);	
				}
			} 
			// On this path highlighttype is not written, so the stored format of an existing
			// article stays as it was.
			database.update("article", values, "ext_id = ? AND catalogParentId = ?",
					new String[] { String.valueOf(extId), String.valueOf(catalogParentId) });
			newArticle = getArticle(extId, catalogParentId);
		} else {
			if (categoryParent != null) 
				values.put("categoryId", categoryParent);
			values.put("highlighttype", highlight_format);
			if ((isHighlight != null) && (isHighlight.length()>0)) { 
				values.put("isHighlight", isHighlight);
			}
			// Insert path: the new row gets categoryId and highlighttype, and isHighlight when it
			// is non-empty, and is then read back by the returned _id.
			long insertId = database.insert("article", null,	values);
			Cursor cursor = database.query("article",
					SQLiteDatabaseHelper.allArticlesColumns, "_id"
							+ " = " + insertId, null, null, null, null);
			try  {
				if (cursor.getCount() != 0)  {
					cursor.moveToFirst();
					newArticle = cursorToArticle(cursor);
				}
			} catch (Exception e) {
				e.printStackTrace();// Unknown error while catching to Vodeweb Database
			} finally  {
				if (cursor != null) {
					cursor.close();
				}
			}
			
		}
		return newArticle;
	}
	
	
	/**
	 * Deletes articles whose start date is after the current time in milliseconds or whose end
	 * date is before it. A NULL date makes its comparison NULL, so that condition alone does not
	 * delete the row. Every article list query calls this first, so those queries never return
	 * expired or not-yet-started articles.
	 */
	public void deleteForbiddenArticles(){
		long nowUtc = System.currentTimeMillis();
		this.open();
		database.delete("article", "catalogStartDate > '" + nowUtc+"' OR "+ "catalogEndDate < '"+nowUtc+"'", null);
	}

	
	/**
	 * Joins articles to their pertinence rows and returns, ordered by ascending pertinence, those
	 * whose categoryId and isHighlight both contain the category's ext_id as a substring and whose
	 * pertinence row names that category exactly. Articles without a pertinence row for the
	 * category are left out by the inner join.
	 */
	public List<Article> getAllHighlightFromCategory(Category checkedCategory) {
		this.deleteForbiddenArticles();
		List<Article> highlightedArticles = new ArrayList<Article>();
		this.open();
		// joined with pertinences in order to sort by pertinence
		String MY_QUERY = "SELECT * FROM article a INNER JOIN pertinences b ON a.ext_id=b.highlight_id"
				+" WHERE a.categoryId LIKE ? AND a.isHighlight LIKE ?"
				+" AND b.parentCategory=? ORDER BY b.pertinence";
		Log.v("TRACKPERTINENCE", "TRACKPERTINENCE request : "+MY_QUERY);
		// SELECT * over the join puts the article columns before the pertinence columns, so
		// cursorToArticle's fixed indexes still point at article fields as long as they match the
		// article table's own column order.
		Cursor cursor = database.rawQuery(MY_QUERY, new String[] { "%" + checkedCategory.getExtId() + "%",
				"%" + checkedCategory.getExtId() + "%", String.valueOf(checkedCategory.getExtId()) });
		try {
		  if (cursor.getCount() > 0) {
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      Article article = cursorToArticle(cursor);
		      highlightedArticles.add(article);
		      cursor.moveToNext();
		    }
		  } else if (cursor.getCount() ==0){
		  	Log.e("NO RESULT FOUND from DB");
		  } 
		} catch (Exception e) {
			e.printStackTrace();
			// Unknown error while catching to Vodeweb Database
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return highlightedArticles;
	
	}
		
	/**
	 * Returns the articles whose categoryId contains the category's ext_id, sorted by the filter:
	 * title ascending or descending, minimalPrice ascending, or productionDate descending. Any
	 * other filter value uses the pertinence join, which drops articles that have no pertinence
	 * row for this category.
	 */
	public List<Article> getAllArticlesFromCategory(Category checkedCategory, int filter) {
		this.deleteForbiddenArticles();
		List<Article> articlesList = new ArrayList<Article>();
		this.open();
		String[] likeArgs = new String[] { "%" + checkedCategory.getExtId() + "%" };
		Cursor cursor = null;
		switch(filter){
			case FILTER_AZ:
				cursor = database.query("article", SQLiteDatabaseHelper.allArticlesColumns, "categoryId LIKE ?",
				likeArgs, null, null, "title ASC");
			break;
			case FILTER_PRICE:
				cursor = database.query("article", SQLiteDatabaseHelper.allArticlesColumns, "categoryId LIKE ?",
				likeArgs, null, null, "minimalPrice ASC");
			break;
			case FILTER_RECENT:
				cursor = database.query("article", SQLiteDatabaseHelper.allArticlesColumns, "categoryId LIKE ?",
				likeArgs, null, null, "productionDate DESC");
			break;
			case FILTER_ZA:
				cursor = database.query("article", SQLiteDatabaseHelper.allArticlesColumns, "categoryId LIKE ?",
				likeArgs, null, null, "title DESC");
			break;
			default: 
				// joined with pertinences in order to sort by pertinence
				String MY_QUERY = "SELECT * FROM article a INNER JOIN pertinences b ON a.ext_id=b.highlight_id"
						+" WHERE a.categoryId LIKE ? AND b.parentCategory=? ORDER BY b.pertinence";
				Log.v("TRACKPERTINENCE", "TRACKPERTINENCE request : "+MY_QUERY);
				// The first argument reuses the substring pattern for categoryId; the second binds
				// the bare ext_id for an exact match on parentCategory.
				cursor = database.rawQuery(MY_QUERY, new String[] { likeArgs[0], String.valueOf(checkedCategory.getExtId()) });
			break;
		}
		
		  try {

			  if (cursor.getCount() > 0) {
				  cursor.moveToFirst();
				  while (!cursor.isAfterLast()) {
					  Article article = cursorToArticle(cursor);
					  articlesList.add(article);
					  cursor.moveToNext();
				  }
			  }
			  // An empty result is only logged; the caller gets an empty list.
			  if (cursor.getCount() ==0){
				  Log.e("NO RESULT FOUND from DB");
			  } 
			}  
		  catch (Exception e) {
				e.printStackTrace();
				// Unknown error while catching to Vodeweb Database
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		return articlesList;
	}
		
	/**
	 * Returns every article with a non-null bookmarkId, across all catalogs and categories, in no
	 * set order.
	 */
	public List<Article> getBookmarks() {
		this.deleteForbiddenArticles();
		List<Article> bookmarks = new ArrayList<Article>();
		this.open();
		Cursor cursor = database.query("article",
				SQLiteDatabaseHelper.allArticlesColumns, "bookmarkId"
				+ " is not null", null, null, null, null);
		try  {
		  if (cursor.getCount() > 0) {
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      Article bkmark = cursorToArticle(cursor);
		      bookmarks.add(bkmark);
				Log.e("get bookmark " + bkmark.toString());
		      cursor.moveToNext();
		    }
		  }
		} catch (Exception e) {
			e.printStackTrace();
			// Unknown error while catching to Vodeweb Database
		} finally  {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bookmarks;
	}

	/**
	 * Removing a bookmark sets bookmarkId to NULL instead of deleting the article, so the article
	 * stays in the cache and drops out of getBookmarks.
	 */
	public void deleteBookmark(String bkmark_id, String catalogId) {
		this.open();
		ContentValues values = new ContentValues();
		values.putNull("bookmarkId");
		database.update("article", values,
				"ext_id = ? AND catalogParentId = ?",
				new String[] { String.valueOf(bkmark_id), String.valueOf(catalogId) });	
	}

	/**
	 * Clears bookmarkId on every article row; no article is deleted.
	 */
	public void deleteAllBookmarks() {
		this.open();
		ContentValues values = new ContentValues();
		values.putNull("bookmarkId");
		database.update("article", values,
				null, null);	
	}

	/**
	 * Episodes are the articles whose season column equals the series' ext_id within the same
	 * catalog. The list is also stored on the series object before it is returned, even when it is
	 * empty.
	 */
	public List<Article> getEpisodes(Article series) {
		this.deleteForbiddenArticles();
		List<Article> episodes = new ArrayList<Article>();
		this.open();
		Cursor cursor = database.query("article",
						SQLiteDatabaseHelper.allArticlesColumns,
						"season = ? AND catalogParentId = ?"
							, new String[] { String.valueOf(series.getExtId()), String.valueOf(series.getCatalogId()) }, null, null, null);
		try {
		  if (cursor.getCount() > 0) {
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      Article article = cursorToArticle(cursor);
		      episodes.add(article);
		      cursor.moveToNext();
		    }
		  }
		} catch (Exception e) {
			e.printStackTrace();
			// Unknown error while catching to Vodeweb Database
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		series.setEpisodes(episodes);
		return episodes;
	}

	/**
	 * Matches herozone exactly, not with LIKE, and returns the rows in no set order.
	 */
	public List<Article> getAllArticlesFromHerozone(String hzName) {
		this.deleteForbiddenArticles();
		List<Article> heroZoneList = new ArrayList<Article>();
		this.open();
		Cursor cursor = database.query("article",SQLiteDatabaseHelper.allArticlesColumns, "herozone = ?", new String[] { String.valueOf(hzName) }, null, null, null);
		try {
		  if (cursor.getCount() > 0) {
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      Article article = cursorToArticle(cursor);
		      heroZoneList.add(article);
		      cursor.moveToNext();
		    }
		  }
		} catch (Exception e) {
			e.printStackTrace();
			// Unknown error while catching to Vodeweb Database
		} finally  {
			if (cursor != null) {
				cursor.close();
			}
		}		
		return heroZoneList;
	}
	
	/**
	 * Sets herozone to the empty string on the matching rows rather than deleting them, so they
	 * stay in the cache but no longer match this name in getAllArticlesFromHerozone.
	 */
	public void resetHerozone(String hzName) {
		this.open();
		database.query("article",SQLiteDatabaseHelper.allArticlesColumns, "herozone = ?", new String[] { String.valueOf(hzName) }, null, null, null).close();
		ContentValues values = new ContentValues();
		values.put("herozone", "");
		database.update("article", values,
				"herozone = ?", new String[] { String.valueOf(hzName) });
	}
	
	/**
	 * Deletes by the object's _id only; pertinence rows that name this article's ext_id are not
	 * removed.
	 */
	public void deleteArticle(Article article) {
		long id = article.getId();
		Log.i("Article deleted with id: " + id);
		this.open();
		database.delete("article", "_id"
				+ " = " + id, null);	
	}

	/**
	 * Both deletes sit in one try block, so if the article delete throws, the pertinence delete is
	 * skipped and the error is only printed.
	 */
	public void deleteAllArticles() {
		try  {
		  this.open();
		  database.delete("article", null, null);
		  // we also need to clean pertinences table
			database.delete("pertinences", null, null);
		} catch (Exception e)  {
			e.printStackTrace();
			// Unknown error while catching to Vodeweb Database
		}
	}

	/**
	 * Deletes the rows whose herozone equals the name exactly, unlike resetHerozone, which keeps
	 * them. Errors are printed and swallowed.
	 */
	public void deleteArticlesFromHerozone(String hzName) {
		try {
		  this.open();
		  database.delete("article", "herozone = ?",
				new String[] { String.valueOf(hzName) });
		} catch (Exception e) {
			e.printStackTrace();
			// Unknown error while catching to Vodeweb Database
		}
	}

	/**
	 * field is used directly as the column name, so it must name an existing article column, or
	 * the update throws and the error is only printed. The row is chosen by ext_id and
	 * catalogParentId.
	 */
	public void updateArticleByStrField(String extId, String catalogId, String newValue, String field) {
		try {
			this.open();
			ContentValues values = new ContentValues();
			values.put(field, newValue);
			database.update("article", values, "ext_id = ? AND catalogParentId = ?",
					new String[] { String.valueOf(extId), String.valueOf(catalogId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
