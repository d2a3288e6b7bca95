/*
 * Sets up the application when the process starts. It wipes stored data on a fresh install or when
 * upgrading from an old version, then records the current version. It then initializes crash
 * reporting, the data, image, rights and information managers, device discovery and cast playback.
 * It also offers static helpers: device-class checks read from resource booleans, version
 * comparison through padded strings, clickable spans inside TextViews, a short text description of
 * an article, keyboard hiding, and recursive file deletion. Mutable static fields hold
 * force-update settings and a tablet flag that any class can read or set.
 */
package com.orange.labs.fr.vode.vode;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toolbox.Log;
import com.android.toolbox.ToolBox;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.DeviceInfoWrapper;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.discovery.provider.OrangeCastDiscoveryProvider;
import com.connectsdk.route.provider.VODEMediaRouteProvider;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.OrangeCastService;
import com.connectsdk.service.command.ServiceCommandError;
import com.crashlytics.android.Crashlytics;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.utils.LogUtils;
import com.microsoft.azure.engagement.EngagementAgentUtils;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.activity.VODECastControllerActivity;
import com.orange.labs.fr.vode.vode.core.DataManager;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.managers.ImageManager;
import com.orange.labs.fr.vode.vode.managers.InformationManager;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VODE extends Application {
    public static final String TAG = VODE.class.getSimpleName();

    public static final String APP_NAME = "VODM";

    public static final double VOLUME_INCREMENT = 1.0;

    public static final boolean CAST_PLAYBACK_ENABLED = true;

    public static String FORCE_UPDATE_VERSION = "1.0";

    /**
     * French default text; onCreate overwrites both messages with string resources, so these
     * defaults are only seen where that setup has not run.
     */
    public static String FORCE_UPDATE_MESSAGE = "Une mise à jour de l'application Vidéo à la demande d'Orange est disponible sur Google Play. Avant d’effectuer cette mise à jour, veillez à terminer la lecture de vos vidéos dans \"mes vidéos\"";
    public static String FORCE_UPDATE_MESSAGE_NOVIDEOS = "Une mise à jour de l'application Vidéo à la demande d'Orange est disponible sur Google Play.";
    public static String FORCE_UPDATE_LINK = "";
    public static boolean FORCE_DELETE_VIDEOS = false;

    public static boolean needForceUpdate = false;

    /**
     * Set only through setModelTablet and independent of isTablet(Context), which reads resource
     * booleans on every call.
     */
    private static boolean getModelResultIsTablet = false;


    public static boolean isModelTablet() {
        return getModelResultIsTablet;
    }

    public static void setModelTablet(boolean getModelResultIsTablet) {
        VODE.getModelResultIsTablet = getModelResultIsTablet;
    }

    /**
     * VODCA user login
     */
    public static final String PREF_KEY_USERNAME = "vode_user_login";
    /**
     * VODCA user password
     */
    public static final String PREF_KEY_PASSWORD = "vode_user_password";
    /**
     * VODCA user remember me choice
     */
    public static final String PREF_KEY_REMEMBERME = "vode_user_remember_me";

    public static final boolean ROOT_ENABLED = false;
    /**
     * Copied into both logging flags at the start of onCreate, so logging through Log and the cast
     * library's LogUtils is off.
     */
    public static final boolean DEBUG = false;

    public static final String LOST_PASSWORD_URL = "http://r.orange.fr/r/Oid_lost";

    public static final String PREF_KEY_APP_VERSION = "VODE_CURRENT_VERSION";

    /**
     * Upper bound for the startup wipe: a stored version at or below it, such as "2.9" or "2.4",
     * triggers the wipe, while "2.10" or "3.0" does not, because compare pads each dotted part
     * before comparing.
     */
    private static final String MAX_ERASE_VERSION = "2.9";
    @Override
    protected void attachBaseContext(Context base) {

        // The base context is attached first; MultiDex then makes the secondary dex files loadable
        // before any of their classes are needed.
        super.attachBaseContext(base);
        Log.d();
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        // All of the setup below, super.onCreate included, runs only outside the engagement
        // library's dedicated process.
        if (!EngagementAgentUtils.isInDedicatedEngagementProcess(this)) {
            DeviceInfoWrapper.enableCaviumOveride = true;
            Log.isLogEnabled = DEBUG;
            LogUtils.DEBUG = DEBUG;

            // Clear app data when no version is stored or when upgrading from an old version
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preference.edit();
            // Null when no version has been stored yet, which is treated the same as an old
            // version and triggers the wipe.
            String currentVersion = preference.getString(PREF_KEY_APP_VERSION,null);
            boolean shouldClearData = false;
            // Example: stored "2.9" normalises to "   2   9", equal to MAX_ERASE_VERSION, so
            // compare returns 0 and data is cleared; stored "3.1" gives "   3   1", which is
            // greater, so nothing is cleared.
            if (TextUtils.isEmpty(currentVersion) || compare(currentVersion, MAX_ERASE_VERSION) <=0){
                shouldClearData = true;
            }
            // The log line depends only on the result clearAppData returns, which reflects the
            // last directory it processed.
            if (shouldClearData && clearAppData(getApplicationContext())){
                android.util.Log.e(TAG,"VODE - APP Data Cleared");
            }
            if (shouldClearData) {
                // At commit, clear() is applied before the put, so the default preferences end up
                // holding only the new version key.
                editor.clear();
            }
            // getAppVersion returns an empty string if the package lookup fails, and an empty
            // stored version causes another wipe on the next start.
            editor.putString(PREF_KEY_APP_VERSION, getAppVersion(this));
            editor.commit();

            super.onCreate();


            Fabric.with(this, new Crashlytics());

            // Replaces the French defaults with the resource strings for the current locale.
            FORCE_UPDATE_MESSAGE = getString(R.string.FORCE_UPDATE_MESSAGE);
            FORCE_UPDATE_MESSAGE_NOVIDEOS = getString(R.string.FORCE_UPDATE_MESSAGE_NOVIDEOS);
            DataManager.initialize(getApplicationContext());
            // ToolBox receives the adapter from newImageManager, which forwards its image calls to
            // ImageManager.
            ToolBox.getInstance().setImageManager(newImageManager(), getBaseContext(), TAG);
            RightAccessManager.getInstance().initialize(getApplicationContext());
            InformationManager.initialize(this);


            // Initialize the DiscoveryManager
            Context context = getApplicationContext();
            // init must run before getInstance; the custom service and its discovery provider are
            // registered before the listener is added.
            DiscoveryManager.init(context);
            DiscoveryManager.getInstance().registerDeviceService(OrangeCastService.class, OrangeCastDiscoveryProvider.class);
            DiscoveryManager.getInstance().addListener(new DiscoveryManagerListener() {
                @Override
                public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
                    // Each non-null service overwrites the device id with its UUID, so with
                    // several services the last one's UUID is kept. Model number and service
                    // description are filled only while missing, so an earlier service's values
                    // are not replaced.
                    for (DeviceService s : device.getServices()) {
                        if (s != null) {
                            android.util.Log.i(TAG, "deviceAdded:" + device + " uuid:" + s.getServiceDescription().getUUID());
                            device.setId(s.getServiceDescription().getUUID());
                            if (TextUtils.isEmpty(device.getModelNumber()))
                                device.setModelNumber(s.getServiceDescription().getManufacturer());
                            if (device.getServiceDescription() == null)
                                device.setServiceDescription(s.getServiceDescription());
                        }
                    }
                }

                // Updates, removals and discovery failures are ignored.
                @Override
                public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
                }

                @Override
                public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
                }

                @Override
                public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {

                }
            });
            // initialize the VideoCastManager
            final String APPLICATION_ID = "CAST_RECEIVER_APP_ID";


            // Passes the controller activity used during cast playback; the returned manager then
            // gets a volume step of VOLUME_INCREMENT (1.0) and a feature bit mask.
            VideoCastManager castManager = VideoCastManager.initialize(this, APPLICATION_ID, VODECastControllerActivity.class, null);
            castManager.setVolumeStep(VOLUME_INCREMENT).enableFeatures(31);

            // Registers the connect SDK route provider with the cast manager under the given route
            // category string.
            VideoCastManager.getInstance().setRouteProvider(new VODEMediaRouteProvider(getApplicationContext()),
                    "com.connectsdk.android.mediarouteprovider.CATEGORY_SAMPLE_ROUTE");
        }
    }
    /**
     * True for tablets and also for phablets; each check reads only resource booleans, so a
     * device's class depends on which resource qualifiers set those values.
     */
    public static boolean isTablet(Context _context) {
        return _context.getResources().getBoolean(R.bool.is_on_tab) ||
        _context.getResources().getBoolean(R.bool.isPhablet) ;
    }

    public static boolean isPhablet(Context _context) {
        return _context.getResources().getBoolean(R.bool.isPhablet);
    }

    public static boolean isPhone(Context _context) {
        return _context.getResources().getBoolean(R.bool.isPhone);
    }

    /**
     * Read when ToolBox initializes the image manager and passed on to ImageManager.initialize.
     */
    public static boolean scaleDownImg(Context _context) {
        return _context.getResources().getBoolean(R.bool.scale_down_img);
    }

    /**
     * Adapter that hands ToolBox's image calls to the ImageManager singleton.
     */
    private static ToolBox.ImageManagerInterface newImageManager()
    {
        return new ToolBox.ImageManagerInterface()
        {
            @Override
            public void initialize(Context context, String appName)
            {
                ImageManager.initialize(context, TAG, scaleDownImg(context));
                // Set the DEBBUG to false to not show the network response statues each ImageManager call.
                ImageManager.DEBUG = false;
            }

            @Override
            public void pickupDefaultImage(int resource_id, ImageView image_view)
            {
                ImageManager.getInstance().PickupDefaultImage(resource_id, image_view);
            }

            @Override
            public void downloadImage(String URL, ImageView image_view, boolean ask_for_thumbail,
                    boolean high_Res, Object tag, ToolBox.IMAGETYPE... image_types)
            {
                // A null or empty URL does nothing. A thumbnail request goes to downloadThumbnail
                // and any other request downloads the full image; high_Res, tag and image_types
                // are not used.
                if (!TextUtils.isEmpty(URL) && ask_for_thumbail)
                {
                    ImageManager.getInstance().downloadThumbnail(URL, image_view);
                }else if(!TextUtils.isEmpty(URL) ){
                    ImageManager.getInstance().download(URL, image_view);
                }
            }
        };
    }


    /**
     * Phones get 2, phablets 4, and any other device keeps the default 4, so only phones differ.
     */
    public int getNumberHighlight(Context _context) {
        int list_span = 4;

        if( this.isPhone(_context) )
            list_span = 2;
        else if( this.isPhablet(_context) )
            list_span = 4;

        return list_span;
    }

    public static void setOnTextClickListener(TextView tv, String linkText, ClickableSpan onClickListener) {
        if (tv != null && !TextUtils.isEmpty(linkText) && onClickListener != null) {
            // linkText is compiled as a regular expression, not a literal, so characters such as
            // '.' or '(' act as pattern syntax.
            Pattern p = Pattern.compile(linkText);
            Matcher m = p.matcher(tv.getText());
            while (m.find()) {
                final int x = m.start();
                final int y = m.end();
                // The text is rebuilt from the view's current text on each match, which keeps the
                // spans added for earlier matches. The offsets stay valid because the characters
                // themselves never change.
                SpannableString f = new SpannableString(tv.getText());
                f.setSpan(copySpan(onClickListener), x, y, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(f);
                tv.setLinkTextColor(tv.getResources().getColor(R.color.orange));
                tv.setLinksClickable(true);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * A new wrapper is made for each match because setting the same span object on a Spannable
     * again moves it instead of adding a range; clicks and drawing go to the original span.
     */
    private static ClickableSpan copySpan(final ClickableSpan span) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                span.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                span.updateDrawState(ds);
            }
        };
    }

    /**
     * Result follows String.compareTo on the padded forms. For "2.10" versus "2.9" it compares "
     * 2  10" with "   2   9"; '1' sorts after a space, so the result is positive.
     */
    public static int compare(String v1, String v2) {
        String s1 = normalisedVersion(v1);
        String s2 = normalisedVersion(v2);
        int cmp = s1.compareTo(s2);
        String cmpStr = cmp < 0 ? "<" : cmp > 0 ? ">" : "==";
        android.util.Log.d(TAG,"compare vode app version:"+v1+" "+cmpStr+" "+v2);
        return cmp;
    }

    public static String normalisedVersion(String version) {
        return  normalisedVersion(version, ".", 4);
    }

    public static String normalisedVersion(String version, String sep, int maxWidth) {
        // sep is matched literally. Each part is right-aligned in a field of maxWidth characters,
        // so "1.2.3" becomes "   1   2   3". Longer parts are not cut, and a version with more
        // parts sorts after its own prefix, e.g. "2.9.1" after "2.9".
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }

    public static String getToastArticleDesc(Article article){
        StringBuilder sb = new StringBuilder();
        sb.append(article.getTitle());
        // CSA values 2 to 5 map to the age labels -10, -12, -16 and -18; any other value adds no
        // label.
        int csa = article.getCsa();
        String csa_age = "";
        switch (csa) {
            case 2:
                csa_age = "-10";
                break;
            case 3:
                csa_age = "-12";
                break;
            case 4:
                csa_age = "-16";
                break;
            case 5:
                csa_age = "-18";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(csa_age)){
            sb.append("      "+csa_age);
        }

        // A null kind or duration becomes empty and is left out. Any non-null value, even an empty
        // one, gets its prefix or suffix and is shown.
        String drating ="";
        String genre = article.getKind();
        if (genre == null){
            genre = drating;
        }else{
            genre = "Genre "+genre;
        }
        String duration = article.getDuration();
        if (duration == null){
            duration = drating;
        }else{
            duration =  duration + " mn";
        }
        // Example: title "X", csa 3, kind "Drame" and duration "90" give "X      -12" followed by
        // the line "Genre Drame -  Durée 90 mn". With a null duration, the second line is just
        // "Genre Drame".
        if (!TextUtils.isEmpty(genre) || !TextUtils.isEmpty(duration)){
            sb.append("\n");
        }
        if (!TextUtils.isEmpty(genre)){
            sb.append(genre);
            if (!TextUtils.isEmpty(duration)){
                sb.append(" -  ");
            }
        }
        if (!TextUtils.isEmpty(duration)){
            sb.append("Durée "+duration);
        }
        return sb.toString();
    }
    /**
     * Hides the keyboard for whichever view holds focus; when nothing is focused, the two-argument
     * form receives null.
     */
    public static void hideKeyboard(Activity activity){
        if (activity != null){
            View view = activity.getCurrentFocus();
            hideKeyboard(activity,view);
        }
    }
    public static void hideKeyboard(Activity activity, View view){

        if (activity != null) {
            Log.e("");
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no view given, a new unattached View is created so getWindowToken has an object
            // to be called on.
            imm.hideSoftInputFromWindow((view == null ? new View(activity): view).getWindowToken(), 0);
        }
    }

    /**
     * Paths are built from the fixed /data/data/<package> layout. The returned flag is whatever
     * the last path, shared_prefs, produced, and an exception leaves it at the value reached so
     * far.
     */
    public static boolean clearAppData(Context context) {
        boolean result = false;
        try {
            String PACKAGE_NAME = context.getPackageName();
            String databasesPath = "/data/data/" + PACKAGE_NAME + "/databases";
            String cachePath = "/data/data/" + PACKAGE_NAME + "/cache";
            String filesPath = "/data/data/" + PACKAGE_NAME + "/files";
            String prefsPath = "/data/data/" + PACKAGE_NAME + "/shared_prefs";
            List<String> filesToDelete = new ArrayList<String>();
            filesToDelete.add(filesPath);
            filesToDelete.add(cachePath);
            filesToDelete.add(databasesPath);
            filesToDelete.add(prefsPath);

            for (String path : filesToDelete) {
                File dir = new File(path);
                if (dir != null) {
                    result = clearDirectory(dir);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Recurses into subdirectories and deletes only plain files, so directories themselves remain.
     * Entries ending in ".key" are skipped at every level. The result is that of the last child
     * processed, false for an empty directory, and false for a missing path, since isDirectory
     * fails and delete returns false.
     */
    public static boolean clearDirectory(File dir) {
        boolean result = false;
        if (dir != null && dir.isDirectory()) {
            try {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    if (!children[i].endsWith(".key")) {
                        result = clearDirectory(new File(dir, children[i]));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            result = dir.delete();
            Log.d("clearing file:"+dir.getPath() + "..." + (result ? "cleared": "failed"));
        }
        Log.d("cleared directory:"+dir.getPath());
        return result;
    }

    /**
     * Returns the manifest versionName, or an empty string if the package is not found; onCreate
     * stores this value for the next start's version check.
     */
    public static String getAppVersion(Context context) {
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Check if it is an Android device with HTC vendor and a OVB is connected. And log information build
     * @return true for an HTC device while a cast device is connected
     */
    public static boolean isHTCRiskyDeviceForVolumeVisualFeedback() {
        // True only when the manufacturer string equals the literal exactly, case included, and
        // the cast manager reports a connection. The build details are logged at error level on
        // every call.
        boolean isRiskyDevice = (Build.MANUFACTURER.equals("HTC") &&
                VideoCastManager.getInstance().isConnected()) ;
        Log.e(TAG, "isRiskyDevice:"+isRiskyDevice+
        " ANDROID INFORMATION"+
        "| DEVICE:"+Build.DEVICE+
        "| VERSION:"+Build.VERSION.RELEASE+
        "| MANUFACTURER:"+Build.MANUFACTURER+
        "| MODEL:"+Build.MODEL+
        "| BRAND:"+Build.BRAND+
        "| BOARD:"+Build.BOARD+
        "| PRODUCT:"+Build.PRODUCT);
        return isRiskyDevice;
    }
}
