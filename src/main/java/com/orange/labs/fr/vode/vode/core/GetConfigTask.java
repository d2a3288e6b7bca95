/*
 * Downloads the remote configuration JSON and copies its values into static settings held by
 * RequestURLBuilder, VODE and PlayManager, which later requests and update checks read.
 * doInBackground first seeds the "jsonconfig" preferences with the current base and path if none
 * are stored. It then compares the received webApp and baseUrl values with the stored ones; a
 * difference updates the static fields, rewrites both preferences and sets resetDB. onPostExecute
 * then clears the local database through VODEWDataSource when resetDB is set, and notifies the
 * callback. Values absent from the response keep whatever the static fields already held.
 */
package com.orange.labs.fr.vode.vode.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.android.toolbox.Log;
import com.android.toolbox.thread.ThreadPoolAsyncTask;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.data.VODEWDataSource;
import com.orange.labs.fr.vode.vode.managers.PlayManager;
import com.orange.labs.fr.vode.vode.utils.JsonParser;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;

import org.json.JSONObject;

/**
 * Starts a GetConfig request and notifies a callback for when request is
 * completed.
 */
public class GetConfigTask extends ThreadPoolAsyncTask<Object, Void, Void> {

    // Config
    private static final String TAG_ROOT = "config";


    /**
     * Keys read from the config response, at the top level of the config object or under deeplink,
     * useragent or request_params; each read is guarded by isNull, so a missing or null key leaves
     * its target field unchanged.
     */
    private static final String TAG_USER_INFO = "userInfo";
    private static final String TAG_USER = "user";
    private static final String TAG_PATH = "webApp";
    private static final String TAG_BASEURL = "baseUrl";
    private static final String TAG_USERAGENT = "useragent";
    private static final String TAG_UA_PREFIX = "prefix";
    private static final String TAG_UA_SEPARATOR = "separator";
    private static final String TAG_WT = "wt";
    private static final String TAG_WT_SECURE = "wtSecure";
    private static final String TAG_AUTHENT_SDK = "authentsdkenv";

    /**
     * Name of the private preferences file that keeps the last applied "base" and "path";
     * comparing against it decides whether the database must be reset.
     */
    public static final String PREFS_FILE_CONFIG = "jsonconfig";
    private static final String TAG_HIGHLIGHT = "highlight";
    private static final String TAG_BOOKMARK = "bookmark";
    private static final String TAG_DETAILS = "details";
    private static final String TAG_SEASON = "season";
    private static final String TAG_VIDEO = "video";
    private static final String TAG_HEROZONE = "herozone";
    private static final String TAG_CATEGORY = "category";
    private static final String TAG_UNIVERSE = "universe";
    private static final String TAG_CATALOG = "catalog";
    private static final String TAG_MEDIA = "media";
    private static final String TAG_RESTRICTION = "restriction";
    /**
     * Used twice: as a request_params key and as the parameter name appended to the completion
     * prefix.
     */
    private static final String TAG_QUERY = "query";
    private static final String TAG_SEARCH = "search";
    private static final String TAG_DEVICE = "application";
    private static final String TAG_NETWORKINFO = "networkInfo";
    private static final String TAG_STBURL = "stbUrl";
    private static final String TAG_VODE = "vode";
    private static final String TAG_COMPLETION = "completion";
    private static final String TAG_CATALOGID = "catalogId";
    private static final String TAG_PARAMS = "request_params";
    private static final String TAG_DEEPLINK = "deeplink";
    private static final String TAG_ANDROID = "android";
    private static final String TAG_FORCE_UPDATE_VERSION = "ForceUpdateAndroid";
    private static final String TAG_FORCE_UPDATE_LINK = "UpdateLinkAndroid";
    private static final String TAG_FORCE_UPDATE_MESSAGE = "ForceUpdateandroidMessage";
    private static final String TAG_FORCE_DELETE_VIDEOS = "ForceDeleteVideo";
    private static final String TAG_OTVP_READY = "otvpready";
    private static final String TAG_MARKET = "marketlink";
    private static final String TAG_LAUNCH = "launch";
    private static final String TAG_SEEK = "SeekUpdateFrequency";
    private GetConfigInterface _callback;
    /**
     * Set in doInBackground when webApp or baseUrl differs from the stored value, and read
     * afterwards in onPostExecute to clear the database once.
     */
    private boolean resetDB = false;

    /**
     * onError is called from doInBackground when parsing throws; doInBackground still returns
     * normally, so onPostExecute follows and onGetConfigComplete is called after it as well.
     */
    public interface GetConfigInterface {
        void onGetConfigComplete();

        void onError();
    }

    private Context _context;

    /**
     * The callback may be null. The task then fetches and applies the config, and resets the
     * database on a new base or path, but tells no one.
     */
    public GetConfigTask(Context context, GetConfigInterface callback) {
        _callback = callback;
        _context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Runs after doInBackground has already stored the new base and path, so the next run
        // compares against them and does not reset again for the same values.
        if (resetDB)
            VODEWDataSource.getInstance(_context).resetDB();

        // Without a callback only the notification is skipped.
        if (_callback != null) {
            _callback.onGetConfigComplete();
        } else
            Log.e("no callback in getconfigtask");
    }

    @Override
    protected Void doInBackground(Object... params) {
        super.doInBackground(params);

        SharedPreferences sharedPreferences = _context.getSharedPreferences(PREFS_FILE_CONFIG, Context.MODE_PRIVATE);
        // Empty defaults mean nothing is stored yet; these locals stay empty for the rest of this
        // run even after the seeding below.
        String currentBase = "";
        String currentPath = "";
        if (sharedPreferences != null) {
            currentBase = sharedPreferences.getString("base", "");
            currentPath = sharedPreferences.getString("path", "");

        }
        // On first run the preferences are seeded with the built-in RequestURLBuilder values, but
        // the locals stay empty, so any non-empty webApp or baseUrl in the response counts as
        // different and sets resetDB. Example: stored base "" and response baseUrl "X" gives
        // "".compareTo("X") != 0.
        if (sharedPreferences == null || currentBase.equalsIgnoreCase("")) {
            Log.v("creating shared pref for jsonconfig");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("base", RequestURLBuilder.BASE);
            editor.putString("path", RequestURLBuilder.PATH);
            editor.commit();
        }

        JsonParser jParser = JsonParser.getInstance();

        JSONObject jsonObjectRoot = null;
        // A null URL skips the whole fetch; no static field is touched, and onPostExecute still
        // runs with resetDB false and reports completion.
        String REQUEST_GET_CONFIG = RequestURLBuilder.getConfigURL();

        if (REQUEST_GET_CONFIG != null) {
            Log.v("Request config URL " + REQUEST_GET_CONFIG);
            // The raw response is logged before parsing; a null root makes the first isNull call
            // throw, which the catch below reports through onError.
            JSONObject root = jParser.getJSONFromUrl(_context, REQUEST_GET_CONFIG, false, false, null);
            Log.d("jsonParser output:" + root);

            // Assignments run in order and share one catch, so an exception on any key stops all
            // later ones while fields already assigned keep their new values. A wrong type for
            // getJSONObject is one such exception. A missing config object is another, because
            // jsonObjectRoot then stays null.
            try {
                if (!root.isNull(TAG_ROOT))
                    jsonObjectRoot = root.getJSONObject(TAG_ROOT);

                if (!jsonObjectRoot.isNull(TAG_DEEPLINK)) {
                    JSONObject deeplinkJson = jsonObjectRoot.getJSONObject(TAG_DEEPLINK);
                    // isOTVPready keeps its previous value when otvpready is absent, and that
                    // value still gates the package lookup below.
                    if (!deeplinkJson.isNull(TAG_OTVP_READY))
                        RequestURLBuilder.isOTVPready = deeplinkJson.getBoolean(TAG_OTVP_READY);


                    if (RequestURLBuilder.isOTVPready) {//if otvp ready we retrieve the package to launch
                        if (!deeplinkJson.isNull(TAG_ANDROID)) {
                            JSONObject androidJson = deeplinkJson.getJSONObject(TAG_ANDROID);

                            if (!androidJson.isNull(TAG_MARKET)) {
                            }
                            // OTVP_PACKAGE_NAME is only read while OTVP is ready; otherwise it
                            // keeps its prior value.
                            if (!androidJson.isNull(TAG_LAUNCH))
                                RequestURLBuilder.OTVP_PACKAGE_NAME = androidJson.getString(TAG_LAUNCH);

                        }
                    }
                    if (!deeplinkJson.isNull(TAG_FORCE_UPDATE_VERSION))
                        VODE.FORCE_UPDATE_VERSION = deeplinkJson.getString(TAG_FORCE_UPDATE_VERSION);
                    // The same message fills both the regular and the no-videos variant.
                    if (!deeplinkJson.isNull(TAG_FORCE_UPDATE_MESSAGE)) {
                        VODE.FORCE_UPDATE_MESSAGE = deeplinkJson.getString(TAG_FORCE_UPDATE_MESSAGE);
                        VODE.FORCE_UPDATE_MESSAGE_NOVIDEOS = deeplinkJson.getString(TAG_FORCE_UPDATE_MESSAGE);
                    }
                    if (!deeplinkJson.isNull(TAG_FORCE_UPDATE_LINK))
                        VODE.FORCE_UPDATE_LINK = deeplinkJson.getString(TAG_FORCE_UPDATE_LINK);
                    if (!deeplinkJson.isNull(TAG_FORCE_DELETE_VIDEOS)) {
                        // Only the string "1" enables deletion; "0", "true" or any other text sets
                        // the flag to false, and an absent key leaves it as it was.
                        if (deeplinkJson.getString(TAG_FORCE_DELETE_VIDEOS).equalsIgnoreCase("1"))
                            VODE.FORCE_DELETE_VIDEOS = true;
                        else
                            VODE.FORCE_DELETE_VIDEOS = false;
                    }
                }
                // Runs whether or not a deeplink block came in, comparing the installed
                // versionName with whatever FORCE_UPDATE_VERSION currently holds. A negative
                // VODE.compare result marks a forced update; any other result clears the flag.
                try {//compare the installed version with the forced update version
                    String current = _context.getPackageManager()
                            .getPackageInfo(_context.getPackageName(), 0).versionName;
                    String update = VODE.FORCE_UPDATE_VERSION;

                    if (VODE.compare(current, update) < 0) {
                        VODE.needForceUpdate = true;
                    } else {
                        VODE.needForceUpdate = false;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A missing package entry is only logged; needForceUpdate keeps its previous
                    // value.
                    e.printStackTrace();
                }
                if (!jsonObjectRoot.isNull(TAG_PATH)) {
                    // The comparison is against the stored preference and is case-sensitive; a
                    // differing value switches PATH and schedules the database reset.
                    if (currentPath.compareTo(jsonObjectRoot.getString(TAG_PATH)) != 0) {
                        RequestURLBuilder.PATH = jsonObjectRoot.getString(TAG_PATH);
                        resetDB = true;
                    }
                }
                if (!jsonObjectRoot.isNull(TAG_BASEURL)) {
                    if (currentBase.compareTo(jsonObjectRoot.getString(TAG_BASEURL)) != 0) {
                        RequestURLBuilder.BASE = jsonObjectRoot.getString(TAG_BASEURL);
                        resetDB = true;
                    }
                }
                // Both keys are rewritten even if only one changed, so after a reset is scheduled
                // the preferences mirror the current BASE and PATH pair.
                if (resetDB) {//stores values into prefs
                    Log.v("will reset db");
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("base", RequestURLBuilder.BASE);
                    editor.putString("path", RequestURLBuilder.PATH);
                    editor.commit();

                }

                // PATH is assigned again whenever present, which matters when it equals the stored
                // value but the static field held a different default.
                if (!jsonObjectRoot.isNull(TAG_PATH))
                    RequestURLBuilder.PATH = jsonObjectRoot.getString(TAG_PATH);
                if (!jsonObjectRoot.isNull(TAG_WT))
                    RequestURLBuilder.WT_nosso = jsonObjectRoot.getString(TAG_WT);
                if (!jsonObjectRoot.isNull(TAG_WT_SECURE))
                    RequestURLBuilder.WT = jsonObjectRoot.getString(TAG_WT_SECURE);
                if (!jsonObjectRoot.isNull(TAG_AUTHENT_SDK)) {
                    // Only "prod_ofr", ignoring case, selects the production SDK value; any other
                    // string falls back to the default one.
                    if (jsonObjectRoot.getString(TAG_AUTHENT_SDK).compareToIgnoreCase("prod_ofr") == 0)
                        RequestURLBuilder.WT_SDK = RequestURLBuilder.WT_SDK_PROD;
                    else
                        RequestURLBuilder.WT_SDK = RequestURLBuilder.WT_SDK_DEFAULT;
                }
                // The completion prefix gets the query parameter name appended, so a value "X"
                // becomes "Xquery=".
                if (!jsonObjectRoot.isNull(TAG_COMPLETION))
                    RequestURLBuilder.PREFIX_COMPLETION = jsonObjectRoot.getString(TAG_COMPLETION) + TAG_QUERY + "=";
                // getInt accepts a number or a numeric string; any other value throws and stops
                // the remaining assignments.
                if (!jsonObjectRoot.isNull(TAG_SEEK))
                    PlayManager.SEEK_FREQUENCY = jsonObjectRoot.getInt(TAG_SEEK);

                // Both user-agent parts are optional and are set independently.
                if (!jsonObjectRoot.isNull(TAG_USERAGENT)) {
                    JSONObject ua = jsonObjectRoot.getJSONObject(TAG_USERAGENT);
                    if (!ua.isNull(TAG_UA_PREFIX))
                        RequestURLBuilder.USERAGENT_PREFIX = ua.getString(TAG_UA_PREFIX);
                    if (!ua.isNull(TAG_UA_SEPARATOR))
                        RequestURLBuilder.USERAGENT_SEP = ua.getString(TAG_UA_SEPARATOR);
                }

                // Each request_params entry overwrites one RequestURLBuilder field. Examples are
                // restriction going to PREFIX, vode to APPNAME and application to DEVICE. Absent
                // entries keep the previous values.
                if (!jsonObjectRoot.isNull(TAG_PARAMS)) {
                    JSONObject paramJson = jsonObjectRoot.getJSONObject(TAG_PARAMS);
                    if (!paramJson.isNull(TAG_HIGHLIGHT))
                        RequestURLBuilder.HIGHLIGHTS = paramJson.getString(TAG_HIGHLIGHT);
                    if (!paramJson.isNull(TAG_BOOKMARK))
                        RequestURLBuilder.BOOKMARKS = paramJson.getString(TAG_BOOKMARK);
                    if (!paramJson.isNull(TAG_USER_INFO))
                        RequestURLBuilder.USERINFO = paramJson.getString(TAG_USER_INFO);
                    if (!paramJson.isNull(TAG_USER))
                        RequestURLBuilder.USER = paramJson.getString(TAG_USER);
                    if (!paramJson.isNull(TAG_DETAILS))
                        RequestURLBuilder.DETAILS = paramJson.getString(TAG_DETAILS);
                    if (!paramJson.isNull(TAG_SEASON))
                        RequestURLBuilder.SEASONS = paramJson.getString(TAG_SEASON);
                    if (!paramJson.isNull(TAG_VIDEO))
                        RequestURLBuilder.VIDEOS = paramJson.getString(TAG_VIDEO);
                    if (!paramJson.isNull(TAG_HEROZONE))
                        RequestURLBuilder.HEROZONE = paramJson.getString(TAG_HEROZONE);
                    if (!paramJson.isNull(TAG_CATEGORY))
                        RequestURLBuilder.CATEGORY = paramJson.getString(TAG_CATEGORY);
                    if (!paramJson.isNull(TAG_UNIVERSE))
                        RequestURLBuilder.UNIVERSE = paramJson.getString(TAG_UNIVERSE);
                    if (!paramJson.isNull(TAG_CATALOG))
                        RequestURLBuilder.CATALOG = paramJson.getString(TAG_CATALOG);
                    if (!paramJson.isNull(TAG_DEVICE))
                        RequestURLBuilder.DEVICE = paramJson.getString(TAG_DEVICE);
                    if (!paramJson.isNull(TAG_RESTRICTION))
                        RequestURLBuilder.PREFIX = paramJson.getString(TAG_RESTRICTION);
                    if (!paramJson.isNull(TAG_NETWORKINFO))
                        RequestURLBuilder.NETWORKINFO = paramJson.getString(TAG_NETWORKINFO);
                    if (!paramJson.isNull(TAG_MEDIA))
                        RequestURLBuilder.MEDIA = paramJson.getString(TAG_MEDIA);
                    if (!paramJson.isNull(TAG_VODE))
                        RequestURLBuilder.APPNAME = paramJson.getString(TAG_VODE);
                    if (!paramJson.isNull(TAG_STBURL))
                        RequestURLBuilder.STB = paramJson.getString(TAG_STBURL);
                    if (!paramJson.isNull(TAG_SEARCH))
                        RequestURLBuilder.SEARCH = paramJson.getString(TAG_SEARCH);
                    if (!paramJson.isNull(TAG_CATALOGID))
                        RequestURLBuilder.CATALOG_ID = paramJson.getString(TAG_CATALOGID);
                    if (!paramJson.isNull(TAG_QUERY))
                        RequestURLBuilder.QUERY = paramJson.getString(TAG_QUERY);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (_callback != null)
                    _callback.onError();
            }
            Log.v("Ended retrieving configuration");
        }
        // Always null: the results are the static fields and the resetDB flag, which onPostExecute
        // reads.
        return null;
    }
}
