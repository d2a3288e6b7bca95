/*
 * Keeps cached copies of three informational documents up to date and serves them, alongside built
 * URLs for other pages. Each document has a distant and a local timestamp in shared preferences.
 * checkInformation queues a download through the shared RequestManager only when the distant stamp
 * is greater, and registers this object for request callbacks. onRequestComplete writes the bytes
 * under mBaseDir and copies the distant stamp into the local one, while onRequestError resets the
 * local stamp to 0 so the next check retries. initialize must run before getInstance returns a
 * usable object, and each document URL must be set before its request is queued.
 */
package com.orange.labs.fr.vode.vode.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import ch.boye.httpclientandroidlib.Header;

import com.labgency.tools.requests.RequestManager;
import com.labgency.tools.requests.handlers.RequestErrors;
import com.labgency.tools.requests.listeners.IRequestStateChangeListener;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class InformationManager implements IRequestStateChangeListener{

    /**
     * Serves as the log tag and also as the name of the preferences file opened in
     * loadPreferences.
     */
    public static final String TAG = "InformationManager";

    // constants

    private static final String PREF_FILE = "informationPrefs";

    /**
     * Preference keys for the timestamps: after a successful download the local key receives the
     * current distant value, and a document is fetched while distant is greater than local.
     */
    private static final String KEY_LOCAL_STP_OFFER = "localTimeStampOffer";

    private static final String KEY_DISTANT_STP_OFFER = "distantTimeStampOffer";

    private static final String KEY_LOCAL_STP_LEGAL = "localTimeStampOffer";

    private static final String KEY_DISTANT_STP_LEGAL = "distantTimeStampOffer";

    private static final String KEY_LOCAL_STP_CGV_FULL = "localTimeStampCGVFull";

    private static final String KEY_DISTANT_STP_CGV_FULL = "distantTimeStampCGVFull";


    /**
     * The first-launch delay int is stored under this public key and read back from it.
     */
    public static final String KEY_ORANGECAST_FIRSTLAUNCH_DELAY = "ORANGECAST_FIRSTLAUNCH_DELAY";

    /**
     * Bundled asset files that getDescriptionOffer and getLegalPurpose read when decoding the
     * cached copy throws.
     */
    private static final String FILE_OFFER_ASSET = "en_savoir_plus_vod.txt";

    private static final String FILE_LEGAL_ASSET = "mentions_legales_vod.txt";

    /**
     * Request names passed to RequestManager.addRequest together with the URL.
     */
    private static final String REQUEST_Legal = "requestLegal";

    private static final String REQUEST_OFFER = "requestOffer";

    private static final String REQUEST_CGV_Full = "requestCGVFull";

    /**
     * Paths appended to mBaseDir both to save downloads and to read the cached copies; saveFile
     * creates their parent folders.
     */
    private static final String FILE_OFFER = "/info/en_savoir_plus_vod.txt";

    private static final String FILE_LEGAL = "/info/mentions_legales_vod.txt";

    /**
     * Serves both as the local save path of the CGV download and as the file part of the URL built
     * by getCGVFull.
     */
    private static final String FILE_CGV_FULL = "/cgu_vodew_android.html";

    /**
     * File parts of the remote URLs built by getFAQ and getMLS.
     */
    private static final String FILE_FAQ = "/faq_vodew_android.html";

    private static final String FILE_MLS= "/mls_vodew_android.html";


    // singleton instance

    private static InformationManager sInstance = null;


    // fields

    private Context mContext = null;

    /**
     * Shared request queue: every download goes through it, and its callbacks come back to this
     * object while it is registered.
     */
    private RequestManager mRequestManager = RequestManager.getInstance();

    private SharedPreferences mPrefFile = null;

    /**
     * Document URLs set from outside; each request method reads its URL when it queues the
     * request, so it must be set first or null is passed on.
     */
    private String mDescriptionOfferURL = null;

    private String mLegalePurposeURL = null;

    private String mCGVURLFull = null;

    /**
     * Ids of pending downloads, where -1 means none is pending; the callbacks match incoming ids
     * against them and unregister once all three are negative.
     */
    private int idOffer = -1;

    private int idLegal = -1;

    private int idCGVFull = -1;

    /**
     * Root folder for cached documents, chosen once in the constructor.
     */
    private String mBaseDir;

    private boolean needToParse = true;

    private int mCallNumber = 0;

    private String mDistantDir = "http://media-host.example/media/vode";


    private InformationManager(Context context) {
        mContext = context;
        loadPreferences();

        // From API 8, getExternalCacheDir is looked up by reflection. Any failure falls back to a
        // VODM folder on external storage, including a null directory that makes getAbsolutePath
        // throw.
        if (Build.VERSION.SDK_INT >= 8) {
            try {
                Method getExternal = context.getClass().getMethod("getExternalCacheDir", (Class<?>[]) null);

                File imgDir = (File) getExternal.invoke(context, (Object[])null);
                mBaseDir = imgDir.getAbsolutePath();
            }catch (Exception e) {
                e.printStackTrace();
                mBaseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VODM";
            }
        } else {
            mBaseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VODM";
        }

        try {
            // The mkdirs result only goes to the log, and any exception is caught here, so
            // construction continues either way.
            File f = new File(mBaseDir + "default");
            boolean b = f.mkdirs();
            Log.v(TAG, "dir " + mBaseDir + "created? " + b);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.i(TAG, "mBaseDir " + mBaseDir);

    }


    /**
     * Initialize the InformationManager with the given context.
     *
     * @param context current application/activity context.
     */
    public static void initialize(Context context) {
        // Only the first call builds the instance; later calls ignore their context. The context
        // is kept for asset and preference access for as long as the singleton lives.
        if (sInstance == null)
            sInstance = new InformationManager(context);
    }


    /**
     * Returns the singleton instance of InformationManager.
     *
     * @return the InformationManager instance.
     */
    public static InformationManager getInstance() {
        // Returns null until initialize has run.
        return sInstance;
    }


    //------- Persistence

    private void loadPreferences() {
        // Opens the private preferences file that every timestamp and delay getter and setter
        // uses. It must run before any of them, which the constructor ensures.
        mPrefFile = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /**
     * Empty: each setter already commits its own change, so calling this has no effect.
     */
    public void savePreferences() {

    }

    /**
     * Checks CGV, then the legal text, then the offer description. Each download is queued only if
     * its cached copy is stale.
     */
    public void checkInformation(){
        Log.i(TAG, "checkInformation");
        this.requestCGVFull();
        this.requestLegalPurpose();
        this.requestDescriptionOffer();
    }

    public void requestLegalPurpose() {
        // Example: on first run nothing is stored, so distant reads Long.MAX_VALUE and local reads
        // 0, and the request is queued. After success local becomes Long.MAX_VALUE too, and later
        // checks skip this document until setDistantTimeStampLegal stores a value above it.
        if (getDistantTimeStampLegal() > getLocalTimeStampLegal()) {
            Log.i(TAG, "will request LegalPurpose");
            Log.i(TAG, "Legale URL: " + getLegalePurposeURL());
            idLegal = mRequestManager.addRequest(REQUEST_Legal, getLegalePurposeURL());
            // Registering after each add keeps this object listening while any of the three
            // requests is pending; the callbacks unregister it once none is.
            mRequestManager.registerStateChangeListener(this);
        }
    }

    public void requestDescriptionOffer() {
        // Same staleness rule as requestLegalPurpose, applied to the offer description.
        if (getDistantTimeStampOffer() > getLocalTimeStampOffer()) {
            Log.i(TAG, "will request DescriptionOffer");
            Log.i(TAG, "offer URL: " + getDescriptionOfferURL());
            idOffer = mRequestManager.addRequest(REQUEST_OFFER, getDescriptionOfferURL());
            mRequestManager.registerStateChangeListener(this);
        }
    }

    public void requestCGVFull() {
        // Same staleness rule, applied to the full CGV document.
        if (getDistantTimeStampCGVFull() > getLocalTimeStampCGVFull()) {
            Log.i(TAG, "will request requestCGVFull");
            Log.i(TAG, "offer URL: " + getCGVURLFull());
            idCGVFull = mRequestManager.addRequest(REQUEST_CGV_Full, getCGVURLFull());
            mRequestManager.registerStateChangeListener(this);
        }
    }

    /**
     * Writes data to an absolute path after creating missing parent folders. Exceptions are caught
     * and not rethrown, and the stream is closed in finally if it was opened.
     */
    private void saveFile(String name, byte[] data) {
        FileOutputStream fos = null;
        try {
            File folder = new File(name);
            folder.getParentFile().mkdirs();
            fos = new FileOutputStream(name);
            fos.write(data);
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads the whole file in 128-byte chunks; read returns -1 at end of file, which ends the
     * loop. Any failure, including a missing file, yields an empty array instead of an exception.
     */
    private byte[] getFile(String name) {
        try {
            FileInputStream fis = new FileInputStream(name);
            byte[] buffer = new byte[128];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int readCount;
            while ((readCount = fis.read(buffer, 0, buffer.length)) > 0) {
                bos.write(buffer, 0, readCount);
            }
            fis.close();
            return bos.toByteArray();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Same chunked read from a stream the caller has already opened; the stream is not closed
     * here, and a failure gives an empty array.
     */
    private byte[] getContent(InputStream fis) {
        try {
            int readCount;
            byte[] buffer = new byte[128];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((readCount = fis.read(buffer, 0, buffer.length)) > 0) {
                bos.write(buffer, 0, readCount);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Decodes the cached offer file as HTML. The bundled asset is read only if that first attempt
     * throws, and null is returned if both fail.
     */
    public Spanned getDescriptionOffer() {
        Spanned s = null;
        try {
            Log.i(TAG, "try to open the description received");
            s = Html.fromHtml(new String(getFile(mBaseDir + FILE_OFFER)));
        } catch (Exception e) {
            try {
                Log.i(TAG, "will get the asset description");
                s = Html.fromHtml(new String(getContent(mContext.getAssets().open(FILE_OFFER_ASSET))));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Same two-step pattern as getDescriptionOffer, applied to the legal text and its asset.
     */
    public Spanned getLegalPurpose() {
        Spanned s =null;
        try{
            s = Html.fromHtml(new String(getFile(mBaseDir + FILE_LEGAL)));
        }catch (Exception e){
            try{
                s = Html.fromHtml(new String(getContent(mContext.getAssets().open(FILE_LEGAL_ASSET))));
            }catch (IOException e1){
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Builds a remote URL as BASE_CGU + "/" + MEDIA + "/" + APPNAME_CONFIG +
     * "/cgu_vodew_android.html"; nothing is read from the local cache.
     */
    public String getCGVFull() {
        return RequestURLBuilder.BASE_CGU+"/"+RequestURLBuilder.MEDIA+"/"+RequestURLBuilder.APPNAME_CONFIG+FILE_CGV_FULL;
    }

    /**
     * Same shape as getCGVFull, but on BASE and with the FAQ file name; getMLS does the same with
     * the MLS file name.
     */
    public String getFAQ() {
        return RequestURLBuilder.BASE+"/"+RequestURLBuilder.MEDIA+"/"+RequestURLBuilder.APPNAME_CONFIG+FILE_FAQ;
    }

    public String getMLS() {
        return RequestURLBuilder.BASE+"/"+RequestURLBuilder.MEDIA+"/"+RequestURLBuilder.APPNAME_CONFIG+FILE_MLS;
    }

    /**
     * The base comes from the JVM system property vode.backend, with a built-in default when it is
     * unset; "/index.html" is then appended.
     */
    public String getPrime(){
        return System.getProperty("vode.backend", "http://portal.example") + "/index.html";
    }

    /**
     * Distant stamps default to Long.MAX_VALUE and local stamps to 0, so a never-written pair
     * always counts as stale and triggers a download.
     */
    public long getDistantTimeStampOffer() {
        return mPrefFile.getLong(KEY_DISTANT_STP_OFFER, Long.MAX_VALUE);
    }

    public void setDistantTimeStampOffer(long timeStamp) {
        // commit writes synchronously; its boolean result is ignored.
        mPrefFile.edit().putLong(KEY_DISTANT_STP_OFFER, timeStamp).commit();
    }

    public long getLocalTimeStampOffer() {
        return mPrefFile.getLong(KEY_LOCAL_STP_OFFER, 0);
    }

    /**
     * Called by onRequestComplete with the distant value and by onRequestError with 0.
     */
    public void setLocalTimeStampOffer(long timeStamp) {
        mPrefFile.edit().putLong(KEY_LOCAL_STP_OFFER, timeStamp).commit();
        savePreferences();
    }

    public long getDistantTimeStampLegal() {
        return mPrefFile.getLong(KEY_DISTANT_STP_LEGAL, Long.MAX_VALUE);
    }

    public void setDistantTimeStampLegal(long timeStamp) {
        mPrefFile.edit().putLong(KEY_DISTANT_STP_LEGAL, timeStamp).commit();
    }

    public long getLocalTimeStampLegal() {
        return mPrefFile.getLong(KEY_LOCAL_STP_LEGAL, 0);
    }

    public void setLocalTimeStampLegal(long timeStamp) {
        mPrefFile.edit().putLong(KEY_LOCAL_STP_LEGAL, timeStamp).commit();
        savePreferences();
    }

    public long getDistantTimeStampCGVFull() {
        return mPrefFile.getLong(KEY_DISTANT_STP_CGV_FULL, Long.MAX_VALUE);
    }

    public void setDistantTimeStampCGVFull(long timeStamp) {
        mPrefFile.edit().putLong(KEY_DISTANT_STP_CGV_FULL, timeStamp).commit();
    }

    public long getLocalTimeStampCGVFull() {
        return mPrefFile.getLong(KEY_LOCAL_STP_CGV_FULL, 0);
    }

    public void setLocalTimeStampCGVFull(long timeStamp) {
        mPrefFile.edit().putLong(KEY_LOCAL_STP_CGV_FULL, timeStamp).commit();
        savePreferences();
    }

    public String getDescriptionOfferURL() {
        return mDescriptionOfferURL;
    }

    public void setDescriptionOfferURL(String descriptionOfferURL) {
        mDescriptionOfferURL = descriptionOfferURL;
    }

    public String getCGVURLFull() {
        return mCGVURLFull;
    }

    public void setCGVURLFull(String CGVURL) {
        mCGVURLFull = CGVURL;
    }

    public String getLegalePurposeURL() {
        return mLegalePurposeURL;
    }

    public void setLegalePurposeURL(String legalePurposeURL) {
        mLegalePurposeURL = legalePurposeURL;
    }

    /**
     * Stored as an int and widened to long; returns 5 when nothing has been set.
     */
    public long getOrangeCastFirstLaunchDelay() {
        return mPrefFile.getInt(KEY_ORANGECAST_FIRSTLAUNCH_DELAY, 5);
    }

    public void setOrangeCastFirstLaunchDelay(int delay) {
        mPrefFile.edit().putInt(KEY_ORANGECAST_FIRSTLAUNCH_DELAY, delay).commit();
    }

    /**
     * Ids that match none of the three pending requests change nothing here, but they still reach
     * the unregister check at the end.
     */
    @Override
    public void onRequestComplete(int id, byte[] response, String requestName, Header[] headers) {
        Log.e(TAG, "onRequestComplete");
        if(id == idLegal) {
            Log.i(TAG, "request Legal Complete");
            try {
                saveFile(mBaseDir + FILE_LEGAL, response);
                // Making local equal to distant means the next checkInformation skips this
                // document.
                setLocalTimeStampLegal(getDistantTimeStampLegal());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Clearing the id marks this download as finished for the unregister check.
            idLegal = -1;
        } else if(id == idOffer) {
            Log.i(TAG, "request idOffer Complete");
            try {
                saveFile(mBaseDir + FILE_OFFER, response);
                setLocalTimeStampOffer(getDistantTimeStampOffer());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            idOffer = -1;
        } else if(id == idCGVFull) {
            Log.i(TAG, "request idCGVFull Complete");
            try {
                saveFile(mBaseDir + FILE_CGV_FULL, response);
                setLocalTimeStampCGVFull(getDistantTimeStampCGVFull());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            idCGVFull = -1;
        }

        // Stops listening only once all three downloads have ended, so callbacks for still-pending
        // ones are not lost.
        if(idOffer < 0 && idLegal < 0 && idCGVFull < 0) {
            Log.i(TAG, "removeListener");
            mRequestManager.unregisterStateChangeListener(this);
        }
    }

    @Override
    public void onRequestError(int id, RequestErrors errors, String requestName, byte[] response, Header[] headers){
        Log.e(TAG, "onRequestError "+errors);
        // Resetting the local stamp to 0 keeps any positive distant stamp greater. For example,
        // distant 1700 against local 0 makes the next checkInformation retry.
        if(id == idOffer) {
            idOffer = -1;
            setLocalTimeStampOffer(0);
        } else if(id == idLegal) {
            idLegal = -1;
            setLocalTimeStampLegal(0);
        } else if(id == idCGVFull) {
            idCGVFull = -1;
            setLocalTimeStampCGVFull(0);
        }
        if(idOffer < 0 && idLegal < 0 && idCGVFull < 0) {
            mRequestManager.unregisterStateChangeListener(this);
        }
    }

    /**
     * Nothing needs to happen when a request starts.
     */
    @Override
    public void onRequestStarted(int id, String path) {

    }
}
