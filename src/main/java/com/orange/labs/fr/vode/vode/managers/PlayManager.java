/*
 * Keeps the state of the current playback (played article, trailer article, quality) in one shared
 * instance and defines the background tasks that talk to the server for playback. GetPlayInfoTask,
 * GetPlayTrailerTask and GetTransferTVTask follow the same path: onPreExecute shows MainActivity's
 * progress dialog, doInBackground fetches a JSON object and turns it into an error string or
 * fields, and onPostExecute hides the dialog and passes a null error on success to the listener.
 * GetPlayInfoTask records the play id when it finishes, and SetVideoPositionTask needs that id, so
 * a position update sent before any play info task has completed returns "playing_playId error".
 */
package com.orange.labs.fr.vode.vode.managers;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.android.toolbox.thread.ThreadPoolAsyncTask;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.activity.MainActivity;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.utils.JsonParser;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayManager {

    public static final String TAG = "PlayManager";

    public static final String TAG_ERROR = "error";

    public static final String TAG_RESPONSE = "response";

    /**
     * Null until the first GetPlayInfoTask reaches onPostExecute. It is written on the UI thread
     * there and read from the background thread in SetVideoPositionTask.
     */
    private String playing_playId = null;

    /**
     * Backing store for the article and quality accessors below. Each getter returns what its
     * setter last stored, or null and 0 before any call.
     */
    private PlayContext playContext = new PlayContext();


    /**
     * Inner class without synchronization. Its fields are read and written directly through the
     * PlayManager accessors.
     */
    public class PlayContext {
        public Article mPlayedArticle;

        public Article mPlayedTrailerArticle;

        public int mCurrentQuality;
    }

    public Article getPlayedTrailerArticle() {
        return playContext.mPlayedTrailerArticle;
    }

    public void setPlayedTrailerArticle(Article mPlayedTrailerArticle) {
        this.playContext.mPlayedTrailerArticle = mPlayedTrailerArticle;
    }

    public Article getCurrentArticle() {
        return playContext.mPlayedArticle;
    }

    public void setCurrentArticle(Article currentArticleToPlay) {
        this.playContext.mPlayedArticle = currentArticleToPlay;
    }

    public int getCurrentQuality() {
        return playContext.mCurrentQuality;
    }

    public void setCurrentQuality(int currentQuality) {
        this.playContext.mCurrentQuality = currentQuality;
    }

    /* Code only for play features */

    public interface GetPlayInfoTaskListener {
        /**
         * errorMessage is null on success. Otherwise it is the server's "error" value or "json
         * error", and the other arguments may be null or only partly filled.
         */
        public void onGetPlayInfo(String errorMessage, String stream, String licenseURL, String drmToken, String timecode);

        void onGetTransferTV(String errorMessage, String videoId);
    }

    /**
     * The Context given to any constructor must be a MainActivity, because onPreExecute and
     * onPostExecute cast it to call the progress dialog methods.
     */
    public class GetPlayInfoTask extends ThreadPoolAsyncTask<Void, Void, String> {
        private GetPlayInfoTaskListener _callback;
        private Context _context;
        private String _playId;
        private String _giftId;
        private String _streamURL;
        private String _licenseURL;
        private String _drmToken;
        private String _timecode;

        public GetPlayInfoTask(Context c, GetPlayInfoTaskListener l, String playId) {
            super();
            _context = c;
            _callback = l;
            _playId = playId;
        }

        public GetPlayInfoTask(Context c, GetPlayInfoTaskListener l, String playId, String giftId) {
            super();
            _context = c;
            _callback = l;
            _playId = playId;
            _giftId = giftId;
        }

        /**
         * The timecode passed here is kept only if the server response is never parsed. A
         * successful parse overwrites it with the server's value.
         */
        public GetPlayInfoTask(Context c, GetPlayInfoTaskListener l, String playId, String giftId, String timecode) {
            super();
            _context = c;
            _callback = l;
            _playId = playId;
            _giftId = giftId;
            _timecode = timecode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainActivity) _context).popupProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            super.doInBackground(params);
            String result = null;
            JsonParser jParser = JsonParser.getInstance();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // If the lookup below throws, the request still goes out with this default value.
            String androidId = "";
            try {
                androidId = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
                Log.v("A Generation", "A is : " + androidId);
            } catch (Exception exc) {
                exc.printStackTrace();
            }

            // The parameter list is passed empty. The URL carries the device id, the play id and
            // the gift id, which stays null with the first constructor.
            JSONObject jsonObjectArticlesRoot = jParser.getJSONFromUrl(_context, RequestURLBuilder.getPlayVideoURL(_context, androidId, _playId, _giftId), true, true, nameValuePairs, 0, null);

            // A null result from the parser is reported as "json error" and leaves all output
            // fields unset.
            if (jsonObjectArticlesRoot == null) {
                result = "json error";
            } else {
                Log.v("play result", "playresult : " + jsonObjectArticlesRoot.toString());
                // isNull is true when the key is absent or JSON null, so any other "error" value
                // becomes the message handed to the listener.
                if (!jsonObjectArticlesRoot.isNull(TAG_ERROR)) {
                    try {
                        result = jsonObjectArticlesRoot.getString(TAG_ERROR);
                    } catch (JSONException exc) {
                        result = "json error";
                    }
                } else {
                    try {
                        // getJSONObject and getString throw JSONException when a key is missing.
                        // Fields read before the failing key stay set: if "drmToken" is absent,
                        // _streamURL and _licenseURL already hold values while the result is "json
                        // error".
                        JSONObject response = jsonObjectArticlesRoot.getJSONObject(TAG_RESPONSE);
                        if (response != null) {
                            _streamURL = response.getString("streamUrl");
                            _licenseURL = response.getString("licenseRetrievalURL");
                            _drmToken = response.getString("drmToken");
                            _timecode = response.getString("timecode");
                            Log.v("play result", "server set timecode : " + _timecode);
                        }
                    } catch (JSONException exc) {
                        result = "json error";
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ((MainActivity) _context).dismissProgressDialog();
            // Runs on the UI thread after the dialog is hidden. The play id is then recorded
            // whatever the result was, so later position updates target it even after a failed
            // request.
            _callback.onGetPlayInfo(result, _streamURL, _licenseURL, _drmToken, _timecode);
            playing_playId = _playId;
        }
    }

    public interface GetPlayTrailerTaskListener {
        public void onGetPlayTrailer(String errorMessage, String stream);
    }

    public static final int TYPE_TVOD = 0;

    public static final int TYPE_SVOD = 2;

    public static int SEEK_FREQUENCY = 5;

    public static final int MAX_DATE_NO_LIMIT = -1;

    /**
     * Same flow as GetPlayInfoTask, but the URL is built from the terminal model string and the
     * play id, and only "streamUrl" is read from the response.
     */
    public class GetPlayTrailerTask extends ThreadPoolAsyncTask<Void, Void, String> {
        private GetPlayTrailerTaskListener _callback;
        private Context _context;
        private String _playId;
        private String _streamURL;

        public GetPlayTrailerTask(Context c, GetPlayTrailerTaskListener l, String playId) {
            super();
            _context = c;
            _callback = l;
            _playId = playId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainActivity) _context).popupProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            super.doInBackground(params);
            String result = null;
            JsonParser jParser = JsonParser.getInstance();
            // No parameter list is passed here, unlike the play info request, which passes an
            // empty one.
            JSONObject jsonObjectArticlesRoot = jParser.getJSONFromUrl(_context, RequestURLBuilder.getPlayTrailerURL(RequestURLBuilder.getTerminalModelString(_context), _playId), true, true, null, 0, null);

            if (jsonObjectArticlesRoot == null) {
                result = "json error";
            } else {
                Log.v(TAG, "playtrailerresult : " + jsonObjectArticlesRoot.toString());
                if (!jsonObjectArticlesRoot.isNull(TAG_ERROR)) {
                    try {
                        result = jsonObjectArticlesRoot.getString(TAG_ERROR);
                    } catch (JSONException exc) {
                        result = "json error";
                    }
                } else {
                    try {
                        // A missing "response" object or "streamUrl" throws and is reported as
                        // "json error", with _streamURL left null.
                        JSONObject response = jsonObjectArticlesRoot.getJSONObject(TAG_RESPONSE);
                        if (response != null) {
                            _streamURL = response.getString("streamUrl");
                        }
                    } catch (JSONException exc) {
                        result = "json error";
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ((MainActivity) _context).dismissProgressDialog();
            _callback.onGetPlayTrailer(result, _streamURL);
        }
    }


    public interface GetTransferTVTaskListener {
        public void onGetTransferTV(String errorMessage, String videoId);
    }

    /**
     * Unlike the other tasks, the whole request sits in one try block and returns early. Any error
     * leaves _videoId null, and success reports the play id itself as the video id.
     */
    public class GetTransferTVTask extends ThreadPoolAsyncTask<Void, Void, String> {
        private GetTransferTVTaskListener _callback;
        private Context _context;
        private String _playId;
        private String _videoId;

        public GetTransferTVTask(Context c, GetTransferTVTaskListener l, String playId) {
            super();
            _context = c;
            _callback = l;
            _playId = playId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainActivity) _context).popupProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            super.doInBackground(params);
            JsonParser jParser = JsonParser.getInstance();
            // Returned only when a JSONException is caught, for example from reading the "error"
            // value.
            String result = "json error";

            try {
                JSONObject jsonObjectArticlesRoot = jParser.getJSONFromUrl(_context, RequestURLBuilder.getTransferToStbURL(_playId), true, true, null, 0, null);
                // A null root throws NullPointerException here. The generic catch below turns that
                // into "other error" rather than "json error".
                Log.v("transfer result", "transfer to stb with id : " + jsonObjectArticlesRoot.toString());
                if (!jsonObjectArticlesRoot.isNull(TAG_ERROR)) {
                    return jsonObjectArticlesRoot.getString(TAG_ERROR);
                }
            } catch (JSONException exc) {
                return result;
            } catch (Exception exc) {
                return "other error";
            }
            // Reached only when the root has no non-null "error" entry. The returned null then
            // tells the listener the transfer succeeded.
            _videoId = _playId;
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ((MainActivity) _context).dismissProgressDialog();
            _callback.onGetTransferTV(result, _videoId);
        }
    }

    /**
     * Sends the current playback position for the play id recorded by GetPlayInfoTask. It has no
     * onPreExecute or onPostExecute override, so no dialog is shown and no listener is called.
     */
    public class SetVideoPositionTask extends ThreadPoolAsyncTask<Void, Void, String> {
        private Context _context;
        private long _currentPosition;
        public SetVideoPositionTask(Context c,long currentPosition){
            super();
            this._context=c;
            this._currentPosition=currentPosition;

        }

        @Override
        protected String doInBackground(Void... params) {
            super.doInBackground(params);
            String result = null;
            // Fails fast when no play info task has completed yet, since the URL needs the play
            // id.
            if(playing_playId==null){
                result="playing_playId error";
                return result;
            }
            // Only the WIFI_OK and 3G connection statuses allow the request. Any other status
            // returns "no connection" without contacting the server.
            if(RightAccessManager.getInstance().getConnexionStatus()!= RightAccessManager.CONNEXION_WIFI_OK &&RightAccessManager.getInstance().getConnexionStatus()!= RightAccessManager.CONNEXION_3G){
                result="no connection";
                return result;
            }
            result = "json error";
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                // The position is sent as its decimal string, so 125000 becomes "125000".
                nameValuePairs.add(new BasicNameValuePair("position", String.valueOf(_currentPosition)));
                JsonParser jParser = JsonParser.getInstance();
                JSONObject jsonObjectArticlesRoot = jParser.getJSONFromUrl(_context, RequestURLBuilder.getVideoPosition(playing_playId), true, true,nameValuePairs, 3, null);
                // Unlike the other tasks, a present "response" value is returned as the result,
                // and its absence gives null.
                if (!jsonObjectArticlesRoot.isNull(TAG_RESPONSE)) {
                    Log.v("play","set timecode : "+jsonObjectArticlesRoot.toString()+" / currentPos was : "+_currentPosition);
                    result = jsonObjectArticlesRoot.getString(TAG_RESPONSE);
                }else{
                    result=null;
                }
            } catch (JSONException exc) {
                result = "json error";
            } catch (Exception exc) {
                result = "unknown error";
            }
            return result;
        }
    }

    /**
     * The instance is created on the first call and returned by every later call, so all callers
     * share one PlayContext and one playing_playId.
     */
    public static PlayManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlayManager();
        }
        return sInstance;
    }

    private static PlayManager sInstance = null;
}
