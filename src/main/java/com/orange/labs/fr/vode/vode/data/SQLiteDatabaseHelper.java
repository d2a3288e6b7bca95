/*
 * Defines the SQLite schema for five tables and gives other code the table names, column names,
 * projection arrays and cursor column positions used to read and write them. The create statements
 * are built from the same column-name constants as the projections, so renaming a constant changes
 * both the schema and every query that uses it. SQLiteOpenHelper calls onCreate for a file with no
 * schema and onUpgrade when the stored version is below DATABASE_VERSION; onUpgrade drops every
 * table and rebuilds through onCreate. The reset methods do the same drop-and-create per table on
 * a database handle the caller passes in, so callers must already hold an open, writable database.
 */
package com.orange.labs.fr.vode.vode.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Column positions come in two styles: catalog, category and article count them with a static
 * counter in declaration order, while universe and pertinences use literals. In each table the
 * value equals the name's position in that table's projection array, so a cursor from a query with
 * that array can be read as cursor.getString(COLUMN_..._IDX).
 */
public class SQLiteDatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_CATALOG = "catalog";
    public static final String COLUMN_CATALOG_ID = "_id";
    public static final String COLUMN_CATALOG_NAME = "name";
    /**
     * Counter read by the two initializers below. Java runs static initializers in text order, so
     * the first gets 0 and the second 1, and the counter ends at 2. Because those finals are set
     * from an expression rather than a constant, they are not compile-time constants and cannot be
     * used as switch case labels.
     */
    static int idx_catalog = 0;
    public static final int COLUMN_CATALOG_ID_IDX = idx_catalog++;
    public static final int COLUMN_CATALOG_NAME_IDX = idx_catalog++;
    /**
     * Projection for the catalog table; the position of each name here must match its _IDX value,
     * 0 for _id and 1 for name. The array is public and not final, so a change made to it by any
     * caller is seen by every other user.
     */
    public static String[] allCatalogColumns = { COLUMN_CATALOG_ID, COLUMN_CATALOG_NAME};

    public static final String TABLE_CATALOG_UNIVERSE = "catalogUniverse";
    public static final String COLUMN_CATALOGUNIVERSE_ID = "_id";
    public static final String COLUMN_CATALOGUNIVERSE_NAME = "name";
    /**
     * Declared text not null in the create statement, so a universe row cannot be inserted without
     * a parent value.
     */
    public static final String COLUMN_CATALOGUNIVERSE_CATALOGPARENT = "parent";
    /**
     * Literal positions here, unlike the counter-based blocks; they must be edited by hand if
     * allCatalogUniverseColumns is reordered or extended.
     */
    public static final int COLUMN_CATALOGUNIVERSE_ID_IDX = 0;
    public static final int COLUMN_CATALOGUNIVERSE_NAME_IDX = 1;
    public static final int COLUMN_CATALOGUNIVERSE_CATALOGPARENT_IDX = 2;
    public static String[] allCatalogUniverseColumns = { COLUMN_CATALOGUNIVERSE_ID, COLUMN_CATALOGUNIVERSE_NAME, COLUMN_CATALOGUNIVERSE_CATALOGPARENT};

    /**
     * The pertinences table has no _id or primary key, so duplicate (parentCategory, highlight_id)
     * rows are accepted and rows are told apart only by their values.
     */
    public static final String TABLE_PERTINENCES = "pertinences";
    public static final String COLUMN_PARENT_CAT = "parentCategory";
    public static final String COLUMN_HIGLIGHT_ID = "highlight_id";
    public static final String COLUMN_PERTINENCE = "pertinence";
    /**
     * Holds the same three names in the same order as allPertinencesColumns, so the _IDX constants
     * below apply to cursors from either array.
     */
    public static String[] highlitablePertinencesByCategory = {COLUMN_PARENT_CAT, COLUMN_HIGLIGHT_ID, COLUMN_PERTINENCE};
    public static final int COLUMN_PARENT_CAT_IDX = 0;
    public static final int COLUMN_HIGLIGHT_ID_IDX = 1;
    public static final int COLUMN_PERTINENCE_IDX = 2;

    public static String[] allPertinencesColumns = { COLUMN_PARENT_CAT, COLUMN_HIGLIGHT_ID, COLUMN_PERTINENCE};

    /**
     * Category rows carry 17 columns, all named by the constants below and all listed in
     * allCategoriesColumns.
     */
    public static final String TABLE_CATEGORY = "category";
    public static final String COLUMN_CATEGORY_ID = "_id";
    public static final String COLUMN_CATEGORY_NAME = "name";
    public static final String COLUMN_CATEGORY_EXTID = "ext_id";
    public static final String COLUMN_CATEGORY_IMAGE = "imageUrl";
    public static final String COLUMN_CATEGORY_BANNER1 = "banner1";
    public static final String COLUMN_CATEGORY_BANNER2 = "banner2";
    public static final String COLUMN_CATEGORY_BANNER3 = "banner3";
    public static final String COLUMN_CATEGORY_COVER = "cover";
    public static final String COLUMN_CATEGORY_IMAGEFORMAT = "imageFormat";
    public static final String COLUMN_CATEGORY_CATEGORY_PARENT = "parent";
    public static final String COLUMN_CATEGORY_UNIVERSE = "universe";
    public static final String COLUMN_CATEGORY_LEVEL = "level";
    public static final String COLUMN_CATEGORY_SIZE = "size";
    public static final String COLUMN_CATEGORY_NATURE = "nature";
    public static final String COLUMN_CATEGORY_HIGHLIGHTCOVER = "highlightcover";
    public static final String COLUMN_CATEGORY_NETWORK_UPDATED = "networkUpdated";
    public static final String COLUMN_CATEGORY_FAVORITECOVERFORMAT = "favoriteCoverFormat";
    /**
     * Counter for category positions, stepped once per initializer below in text order: _id gets
     * 0, name 1, and so on up to favoriteCoverFormat at 16, leaving the counter at 17. Inserting a
     * new constant in the middle shifts every later index, so allCategoriesColumns must receive
     * the name at the same spot.
     */
    static int idx_category = 0;
    public static final int COLUMN_CATEGORY_ID_IDX = idx_category++;
    public static final int COLUMN_CATEGORY_NAME_IDX = idx_category++;
    public static final int COLUMN_CATEGORY_EXTID_IDX = idx_category++;
    public static final int COLUMN_CATEGORY_IMAGE_IDX = idx_category++;
    public static final int COLUMN_CATEGORY_BANNER1_IDX = idx_category++;
    public static final int COLUMN_CATEGORY_BANNER2_IDX = idx_category++;
    public static final int COLUMN_CATEGORY_BANNER3_IDX = idx_category++;
    public static final int COLUMN_CATEGORY_COVER_IDX = idx_category++;
    public static final int COLUMN_CATEGORY_IMAGEFORMAT_IDX = idx_category++;
    public static final int COLUMN_CATEGORY_PARENT_IDX = idx_category++;
    public static final int COLUMN_CATEGORY_UNIVERSE_IDX = idx_category++;
    public static final int COLUMN_CATEGORY_LEVEL_IDX = idx_category++;
    public static final int COLUMN_CATEGORY_SIZE_IDX = idx_category++;
    public static final int COLUMN_CATEGORY_NATURE_IDX = idx_category++;
    public static final int COLUMN_CATEGORY_HIGHLIGHTCOVER_IDX = idx_category++;
    public static final int COLUMN_CATEGORY_NETWORK_UPDATED_IDX = idx_category++;
    public static final int COLUMN_CATEGORY_FAVORITECOVERFORMAT_IDX = idx_category++;
    /**
     * Order must track the _IDX initializers above one for one; for example the tenth entry,
     * parent, is read at COLUMN_CATEGORY_PARENT_IDX = 9.
     */
    public static String[] allCategoriesColumns = {COLUMN_CATEGORY_ID,
                                                   COLUMN_CATEGORY_NAME,
                                                   COLUMN_CATEGORY_EXTID,
                                                   COLUMN_CATEGORY_IMAGE,
                                                   COLUMN_CATEGORY_BANNER1,
                                                   COLUMN_CATEGORY_BANNER2,
                                                   COLUMN_CATEGORY_BANNER3,
                                                   COLUMN_CATEGORY_COVER,
                                                   COLUMN_CATEGORY_IMAGEFORMAT,
                                                   COLUMN_CATEGORY_CATEGORY_PARENT,
                                                   COLUMN_CATEGORY_UNIVERSE,
                                                   COLUMN_CATEGORY_LEVEL,
                                                   COLUMN_CATEGORY_SIZE,
                                                   COLUMN_CATEGORY_NATURE,
                                                   COLUMN_CATEGORY_HIGHLIGHTCOVER,
                                                   COLUMN_CATEGORY_NETWORK_UPDATED,
                                                   COLUMN_CATEGORY_FAVORITECOVERFORMAT};


    public static final String TABLE_ARTICLE = "article";
    public static final String COLUMN_ARTICLE_ID = "_id";
    public static final String COLUMN_ARTICLE_TITLE = "title";
    public static final String COLUMN_ARTICLE_EXTID = "ext_id";
    public static final String COLUMN_ARTICLE_TITLE2 = "title2";
    public static final String COLUMN_ARTICLE_PROD_DATE = "productionDate";
    public static final String COLUMN_ARTICLE_DURATION = "duration";
    public static final String COLUMN_ARTICLE_CSA = "csa";
    public static final String COLUMN_ARTICLE_SYNOPSIS = "synopsis";
    public static final String COLUMN_ARTICLE_KIND = "kind";
    /**
     * Reuses the pertinences table's column name, so both tables hold a column called pertinence;
     * in the article table it sits at position 9.
     */
    public static final String COLUMN_ARTICLE_PERTINENCE = COLUMN_PERTINENCE;
    public static final String COLUMN_ARTICLE_PROVIDER = "provider";
    public static final String COLUMN_ARTICLE_MIN_PRICE = "minimalPrice";
    public static final String COLUMN_ARTICLE_COVER = "cover";
    public static final String COLUMN_ARTICLE_BANNER1 = "banner1";
    public static final String COLUMN_ARTICLE_BANNER2 = "banner2";
    public static final String COLUMN_ARTICLE_BANNER3 = "banner3";
    public static final String COLUMN_ARTICLE_TYPE = "articleType";
    public static final String COLUMN_ARTICLE_VIDEO_TYPE = "videoType";
    public static final String COLUMN_ARTICLE_LANG_SELECTION = "languageSelection";
    public static final String COLUMN_ARTICLE_PROFILE_TYPE = "profileType";
    public static final String COLUMN_ARTICLE_COUNTRIES = "productionCountries";
    public static final String COLUMN_ARTICLE_DIRECTORS = "directors";
    public static final String COLUMN_ARTICLE_ACTORS = "actors";
    public static final String COLUMN_ARTICLE_AUTHORS = "authors";
    public static final String COLUMN_ARTICLE_LONGSUMMARY = "longsummary";
    public static final String COLUMN_ARTICLE_VODMSTR = "vodmArticleMovies";
    public static final String COLUMN_ARTICLE_SEASON = "season";
    public static final String COLUMN_ARTICLE_BOOKMARK = "bookmarkId";
    public static final String COLUMN_ARTICLE_EPCOUNT = "epcount";
    public static final String COLUMN_ARTICLE_EPNUMBER = "episodeNumber";
    public static final String COLUMN_ARTICLE_START_DATE = "catalogStartDate";
    public static final String COLUMN_ARTICLE_END_DATE = "catalogEndDate";
    public static final String COLUMN_ARTICLE_UNIVERSEPARENTID = "universeParentId";
    public static final String COLUMN_ARTICLE_CATALOGPARENTID = "catalogParentId";
    public static final String COLUMN_ARTICLE_CATEGORYPARENTID = "categoryId";
    public static final String COLUMN_ARTICLE_ISONHOME = "isOnHome";
    public static final String COLUMN_ARTICLE_VIDEOID = "videoId";
    public static final String COLUMN_ARTICLE_HEROZONE = "herozone";
    public static final String COLUMN_ARTICLE_TRAILER = "trailers";
    public static final String COLUMN_ARTICLE_MASTER = "masters";
    public static final String COLUMN_ARTICLE_WEBLINK = "weblink";
    public static final String COLUMN_ARTICLE_INTLINK = "intlink";
    public static final String COLUMN_ARTICLE_HIGHLIGHT_TYPE = "highlighttype";
    public static final String COLUMN_ARTICLE_ISHIGHLIGHT = "isHighlight";
    /**
     * Counter for article positions, used like idx_category: 44 initializers run in text order,
     * from _id at 0 to isHighlight at 43, so the counter ends at 44.
     */
    static int idx_article = 0;
    public static final int COLUMN_ARTICLE_ID_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_TITLE_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_EXTID_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_TITLE2_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_PROD_DATE_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_DURATION_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_CSA_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_SYNOPSIS_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_KIND_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_PERTINENCE_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_PROVIDER_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_MIN_PRICE_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_COVER_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_BANNER1_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_BANNER2_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_BANNER3_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_TYPE_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_VIDEO_TYPE_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_LANG_SELECTION_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_PROFILE_TYPE_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_COUNTRIES_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_DIRECTORS_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_ACTORS_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_AUTHORS_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_LONGSUMMARY_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_VODMSTR_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_SEASON_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_BOOKMARK_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_EPCOUNT_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_EPNUMBER_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_START_DATE_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_END_DATE_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_UNIVERSEPARENTID_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_CATALOGPARENTID_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_CATEGORYPARENTID_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_ISONHOME_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_VIDEOID_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_HEROZONE_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_TRAILER_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_MASTERS_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_WEBLINK_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_INTLINK_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_HIGHLIGHT_TYPE_IDX = idx_article++;
    public static final int COLUMN_ARTICLE_ISHIGHLIGHT_IDX = idx_article++;

    /**
     * Projection in the same order as the article _IDX constants: 44 names, with masters at 39
     * read through COLUMN_ARTICLE_MASTERS_IDX.
     */
    public static String[] allArticlesColumns = { COLUMN_ARTICLE_ID, COLUMN_ARTICLE_TITLE, COLUMN_ARTICLE_EXTID,
            COLUMN_ARTICLE_TITLE2, COLUMN_ARTICLE_PROD_DATE, COLUMN_ARTICLE_DURATION, COLUMN_ARTICLE_CSA,
            COLUMN_ARTICLE_SYNOPSIS, COLUMN_ARTICLE_KIND, COLUMN_ARTICLE_PERTINENCE, COLUMN_ARTICLE_PROVIDER,
            COLUMN_ARTICLE_MIN_PRICE, COLUMN_ARTICLE_COVER, COLUMN_ARTICLE_BANNER1, COLUMN_ARTICLE_BANNER2,
            COLUMN_ARTICLE_BANNER3, COLUMN_ARTICLE_TYPE, COLUMN_ARTICLE_VIDEO_TYPE, COLUMN_ARTICLE_LANG_SELECTION,
            COLUMN_ARTICLE_PROFILE_TYPE, COLUMN_ARTICLE_COUNTRIES, COLUMN_ARTICLE_DIRECTORS, COLUMN_ARTICLE_ACTORS,
            COLUMN_ARTICLE_AUTHORS, COLUMN_ARTICLE_LONGSUMMARY, COLUMN_ARTICLE_VODMSTR, COLUMN_ARTICLE_SEASON,
            COLUMN_ARTICLE_BOOKMARK, COLUMN_ARTICLE_EPCOUNT, COLUMN_ARTICLE_EPNUMBER, COLUMN_ARTICLE_START_DATE,
            COLUMN_ARTICLE_END_DATE, COLUMN_ARTICLE_UNIVERSEPARENTID, COLUMN_ARTICLE_CATALOGPARENTID, COLUMN_ARTICLE_CATEGORYPARENTID,
            COLUMN_ARTICLE_ISONHOME,COLUMN_ARTICLE_VIDEOID, COLUMN_ARTICLE_HEROZONE, COLUMN_ARTICLE_TRAILER,
            COLUMN_ARTICLE_MASTER, COLUMN_ARTICLE_WEBLINK, COLUMN_ARTICLE_INTLINK,
            COLUMN_ARTICLE_HIGHLIGHT_TYPE, COLUMN_ARTICLE_ISHIGHLIGHT};

    /**
     * Only a name for the trailer table: no create statement in this class uses it, so onUpgrade
     * and resetTrailerTable drop such a table if present and neither recreates it.
     */
    public static final String TABLE_TRAILER = "trailer";

    /**
     * Drops and recreates pertinences so it is left empty with the current schema; DROP TABLE IF
     * EXISTS lets this run even when the table is absent. The handle passed in must be writable.
     */
    public void resetPertinencesTable(SQLiteDatabase database){
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PERTINENCES);
        database.execSQL(DATABASE_CREATE_PERTINENCES);
    }

    // Database creation sql statement
    private static final String DATABASE_CREATE_CATALOG = "create table "
            + TABLE_CATALOG
            + "("
            + COLUMN_CATALOG_ID + " integer primary key autoincrement, "
            + COLUMN_CATALOG_NAME + " text not null"
            + ");";
    /**
     * parent is text, not an integer reference, and no foreign key ties it to the catalog table,
     * so SQLite does not check that the value names an existing catalog.
     */
    private static final String DATABASE_CREATE_CATALOGUNIVERSE = "create table "
            + TABLE_CATALOG_UNIVERSE
            + "("
            + COLUMN_CATALOGUNIVERSE_ID + " integer primary key autoincrement, "
            + COLUMN_CATALOGUNIVERSE_NAME + " text not null,"
            + COLUMN_CATALOGUNIVERSE_CATALOGPARENT + " text not null"
            + ");";
    /**
     * pertinence has no not null constraint, so a row may hold NULL there while both text columns
     * are required.
     */
    private static final String DATABASE_CREATE_PERTINENCES = "create table "
            + TABLE_PERTINENCES + "("
            + COLUMN_PARENT_CAT + " text not null, "
            + COLUMN_HIGLIGHT_ID + " text not null, "
            + COLUMN_PERTINENCE + " integer"
            + ");";
    private static final String DATABASE_CREATE_CATEGORY = "create table " + TABLE_CATEGORY + "("
            + COLUMN_CATEGORY_ID + " integer primary key autoincrement, "
            + COLUMN_CATEGORY_NAME + " text not null,"                          /**0*/
            + COLUMN_CATEGORY_EXTID + " text not null,"                         /**1*/
            + COLUMN_CATEGORY_IMAGE + " text not null,"                         /**2*/
            + COLUMN_CATEGORY_BANNER1 + " text not null,"                       /**3*/
            + COLUMN_CATEGORY_BANNER2 + " text not null,"                       /**4*/
            + COLUMN_CATEGORY_BANNER3 + " text not null,"                       /**5*/
            + COLUMN_CATEGORY_COVER + " text not null,"                         /**6*/
            + COLUMN_CATEGORY_IMAGEFORMAT + " text not null,"                   /**7*/
            + COLUMN_CATEGORY_CATEGORY_PARENT + " text,"                        /**8*/
            + COLUMN_CATEGORY_UNIVERSE + " text not null,"                      /**9*/
            + COLUMN_CATEGORY_LEVEL + " integer not null,"                      /**10*/
            + COLUMN_CATEGORY_SIZE + " integer not null,"                       /**11*/
            + COLUMN_CATEGORY_NATURE + " text,"                                 /**12*/
            + COLUMN_CATEGORY_HIGHLIGHTCOVER + " text,"                         /**13*/
            + COLUMN_CATEGORY_NETWORK_UPDATED + " integer, "                    /**14*/
            + COLUMN_CATEGORY_FAVORITECOVERFORMAT + " text"                     /**15*/
            + " )";
    /**
     * Only ext_id is declared not null, so an article row can be inserted with every other field
     * NULL. catalogStartDate and catalogEndDate are integers while productionDate is text, and
     * highlighttype is an integer while isHighlight is text.
     */
    private static final String DATABASE_CREATE_ARTICLE = "create table " + TABLE_ARTICLE + "("
            + COLUMN_ARTICLE_ID + " integer primary key autoincrement, "
            + COLUMN_ARTICLE_TITLE + " text ,"                                                          /**0*/
            + COLUMN_ARTICLE_EXTID + " text not null,"                                                  /**1*/
            + COLUMN_ARTICLE_TITLE2 + " text ,"                                                         /**2*/
            + COLUMN_ARTICLE_PROD_DATE + " text ,"                                                      /**3*/
            + COLUMN_ARTICLE_DURATION + " text ,"                                                       /**4*/
            + COLUMN_ARTICLE_CSA + " integer ,"                                                         /**5*/
            + COLUMN_ARTICLE_SYNOPSIS + " text ,"                                                       /**6*/
            + COLUMN_ARTICLE_KIND + " text ,"                                                           /**7*/
            + COLUMN_ARTICLE_PERTINENCE + " integer ,"                                                  /**8*/
            + COLUMN_ARTICLE_PROVIDER + " text ,"                                                       /**9*/
            + COLUMN_ARTICLE_MIN_PRICE + " text ,"                                                      /**10*/
            + COLUMN_ARTICLE_COVER + " text ,"                                                          /**11*/
            + COLUMN_ARTICLE_BANNER1 + " text ,"                                                        /**12*/
            + COLUMN_ARTICLE_BANNER2 + " text ,"                                                        /**13*/
            + COLUMN_ARTICLE_BANNER3 + " text ,"                                                        /**14*/
            + COLUMN_ARTICLE_TYPE + " text ,"                                                           /**15*/
            + COLUMN_ARTICLE_VIDEO_TYPE + " text ,"                                                     /**16*/
            + COLUMN_ARTICLE_LANG_SELECTION + " text ,"                                                 /**17*/
            + COLUMN_ARTICLE_PROFILE_TYPE + " text ,"                                                   /**18*/
            + COLUMN_ARTICLE_COUNTRIES + " text ,"                                                      /**19*/
            + COLUMN_ARTICLE_DIRECTORS + " text ,"                                                      /**20*/
            + COLUMN_ARTICLE_ACTORS + " text ,"                                                         /**21*/
            + COLUMN_ARTICLE_AUTHORS + " text ,"                                                        /**22*/
            + COLUMN_ARTICLE_LONGSUMMARY + " text ,"                                                    /**23*/
            + COLUMN_ARTICLE_VODMSTR + " text ,"                                                        /**24*/
            + COLUMN_ARTICLE_SEASON + " text ,"                                                         /**25*/
            + COLUMN_ARTICLE_BOOKMARK + " text ,"                                                       /**26*/
            + COLUMN_ARTICLE_EPCOUNT + " text ,"                                                        /**27*/
            + COLUMN_ARTICLE_EPNUMBER + " text ,"                                                       /**28*/
            + COLUMN_ARTICLE_START_DATE + " integer ,"                                                  /**29*/
            + COLUMN_ARTICLE_END_DATE + " integer ,"                                                    /**30*/
            + COLUMN_ARTICLE_UNIVERSEPARENTID + " text ,"                                               /**31*/
            + COLUMN_ARTICLE_CATALOGPARENTID + " text ,"                                                /**32*/
            + COLUMN_ARTICLE_CATEGORYPARENTID + " text ,"                                               /**33*/
            + COLUMN_ARTICLE_ISONHOME + " integer ,"                                                    /**34*/
            + COLUMN_ARTICLE_VIDEOID + " integer ,"                                                     /**35*/
            + COLUMN_ARTICLE_HEROZONE + " text ,"                                                       /**36*/
            + COLUMN_ARTICLE_TRAILER + " text ,"                                                        /**37*/
            + COLUMN_ARTICLE_MASTER + " text ,"                                                         /**38*/
            + COLUMN_ARTICLE_WEBLINK + " text ,"                                                        /**39*/
            + COLUMN_ARTICLE_INTLINK + " text ,"                                                        /**40*/
            + COLUMN_ARTICLE_HIGHLIGHT_TYPE + " integer, "                                              /**41*/
            + COLUMN_ARTICLE_ISHIGHLIGHT    + " text"                                                   /**42*/
            + " )";

    /**
     * Schema version handed to SQLiteOpenHelper: raising it makes the next open of an existing
     * file run onUpgrade, which wipes all tables. Lowering it below the stored version reaches
     * onDowngrade, which this class does not override, and SQLiteOpenHelper's default for that
     * throws.
     */
    private static final int DATABASE_VERSION = 82;

    /**
     * File name inside the app's database directory; a different name would open a fresh file and
     * leave the old one in place.
     */
    private static final String DATABASE_NAME = "vodew.db";

    /**
     * Passing null as the cursor factory keeps the platform's default cursors; SQLiteOpenHelper
     * only opens the file, creating or upgrading it, on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public SQLiteDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called by SQLiteOpenHelper inside a transaction when the file has no schema yet. The five
     * statements declare no foreign keys between tables, so their order does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_CATALOG);
        database.execSQL(DATABASE_CREATE_CATALOGUNIVERSE);
        database.execSQL(DATABASE_CREATE_CATEGORY);
        database.execSQL(DATABASE_CREATE_ARTICLE);
        database.execSQL(DATABASE_CREATE_PERTINENCES);
    }

    /**
     * Runs for any rise in version, whatever the gap: going from 81 to 82 and from 1 to 82 take
     * the same path, dropping all six table names and rebuilding through onCreate, so no stored
     * rows survive.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logged at warning level before the drops so the data loss shows in logcat with both
        // version numbers.
        Log.w(SQLiteDatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps each drop from failing when a table was never created, such as trailer
        // on a file built by this class's onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATALOG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATALOG_UNIVERSE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTICLE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PERTINENCES);
        // trailer is dropped too, although onCreate will not create it again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRAILER);
        // Rebuilding through onCreate keeps the upgraded schema identical to a new install.
        onCreate(db);
    }

    /**
     * Resets six table names one at a time with no transaction in this method, so if one statement
     * throws, the tables already handled stay emptied. catalog, article, pertinences, universe and
     * category end up empty and recreated; trailer ends up absent.
     */
    public void resetAll(SQLiteDatabase database){
        Log.v("SQLiteDatabaseHelper", "resetting database");
        // Order does not matter for correctness since no table declares a reference to another.
        resetCatalogTable(database);
        resetArticleTable(database);
        resetPertinencesTable(database);
        resetTrailerTable(database);
        resetCatalogUniverseTable(database);
        resetCategoryTable(database);
    }

    /**
     * Same drop-then-create pattern as the other reset methods: the drop removes every row and the
     * create restores the layout the _IDX constants assume.
     */
    public void resetCatalogTable(SQLiteDatabase database){
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CATALOG);
        database.execSQL(DATABASE_CREATE_CATALOG);
    }

    /**
     * Leaves catalogUniverse empty with its three-column schema; new rows restart the _id sequence
     * because the table is recreated.
     */
    public void resetCatalogUniverseTable(SQLiteDatabase database){
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CATALOG_UNIVERSE);
        database.execSQL(DATABASE_CREATE_CATALOGUNIVERSE);
    }

    /**
     * Leaves category empty with its 17-column schema, so allCategoriesColumns and the category
     * _IDX values line up again with the table.
     */
    public void resetCategoryTable(SQLiteDatabase database){
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
        database.execSQL(DATABASE_CREATE_CATEGORY);
    }

    /**
     * Leaves article empty with its 44-column schema; any cursor opened on the old table should be
     * closed before this runs.
     */
    public void resetArticleTable(SQLiteDatabase database){
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTICLE);
        database.execSQL(DATABASE_CREATE_ARTICLE);
    }

    /**
     * Unlike the other reset methods this one only drops, since the class has no create statement
     * for trailer.
     */
    public void resetTrailerTable(SQLiteDatabase database){
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_TRAILER);
    }

}
