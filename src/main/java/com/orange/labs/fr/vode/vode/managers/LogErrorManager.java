/*
 * Reports playback and DRM errors to a remote logging endpoint. A caller gets the lazily created
 * singleton and, because ErrorLogTask is an inner class, creates tasks through that instance. The
 * task's constructor captures the article, type, detail code and message, and takes content and
 * order ids from a purchased ticket when one exists. doInBackground turns the codes into symbolic
 * names, posts every value as a form pair through JsonParser, and reduces the JSON reply to a
 * short status string that onPostExecute logs.
 */
package com.orange.labs.fr.vode.vode.managers;

import android.content.Context;
import android.util.Log;

import com.android.toolbox.thread.ThreadPoolAsyncTask;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.data.Ticket;
import com.orange.labs.fr.vode.vode.utils.JsonParser;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LogErrorManager {

    /**
     * Reply fields inspected in doInBackground: an error string, or a response object.
     */
    public static final String TAG_ERROR = "error";

    public static final String TAG_RESPONSE = "response";

    private static LogErrorManager sInstance;


    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static LogErrorManager getInstance() {
        if (sInstance == null) {
            sInstance = new LogErrorManager();
        }
        return sInstance;
    }


    /**
     * As a non-static inner class, each task holds a reference to the LogErrorManager it was
     * created from. Here Void is the class's own type parameter, not java.lang.Void, so the
     * progress type is whatever the creator supplies.
     */
    public class ErrorLogTask<Void> extends ThreadPoolAsyncTask<Object, Void, String> {

        private final String TAG = ErrorLogTask.class.getSimpleName();

        private Context _context = null;

        private Article _article;

        /**
         * The content id comes from the purchased ticket's play id, or otherwise from the
         * article's external id; the order id is set only when a ticket is found.
         */
        private String _contentId;

        private String _orderId;

        private String _contentTitle;

        private String _errorMessage;

        /**
         * A _type of 8 selects the DRM branch, and any other value selects a player error name;
         * beyond the range guard, _detailCode matters only in the DRM branch.
         */
        private int _type;

        private int _detailCode;

        private int _target;

        private String _correctPrice;


        /**
         * With a null article, the ids and title stay null, and the task is still built and sent
         * without them.
         */
        public ErrorLogTask(Context c, Article article, int type, int detailCode, String errorMessage) {
            _context = c;
            if(article != null) {
                _article = article;
                // A purchased ticket takes precedence: its play id becomes the content id and its
                // id the order id. Without a ticket, the article's external id is used and no
                // order id is sent.
                Ticket ticket = PurchaseManager.getInstance().getPurchasedTicketForArticle(article);
                if (ticket != null)
                {
                    _contentId = ticket.getPlayId();
                    _orderId = ticket.getId();
                }
                else
                {
                    _contentId = article.getExtId();
                }
                _contentTitle = article.getTitle();
            }
            _type = type;
            _detailCode = detailCode;
            _errorMessage = errorMessage;
        }

        @Override
        protected String doInBackground(Object... params) {

            super.doInBackground(params);
            JsonParser jParser = JsonParser.getInstance();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            String errorMessage = "";

            // Both values must be above -2 for a code to be named. For example, type -2 skips this
            // whole block, including the default message, and only the ids and the message are
            // sent.
            if(_type > -2 && _detailCode > -2){
                String code;
                // Type 8 treats the detail code as a DRM code. For example, detail 5003 is sent as
                // ERROR_DRM=LGY_DRM_ERR_LICENSE_EXPIRED, and an unlisted detail becomes
                // ERROR_UNKNOWN.
                if(_type == 8){
                    String detail = "DRM_DETAIL_"+_detailCode;
                    // DRM detail codes
                    switch (_detailCode){

                        case -1:
                            code = "LGY_DRM_ERR_UNKNOWN";
                            break;

                        case 0:
                            code = "LGY_DRM_SUCCESS";
                            break;

                        case 1:
                            code = "LGY_DRM_ERR_INVALID_CONTEXT";
                            break;

                        case 2:
                            code = "LGY_DRM_ERR_OUT_OF_MEMORY";
                            break;

                        case 3:
                            code = "LGY_DRM_ERR_NOT_IMPLEMENTED";
                            break;

                        case 4:
                            code = "LGY_DRM_ERR_INVALID_STATE";
                            break;

                        case 100:
                            code = "LGY_DRM_ERR_INVALID_ARGS";
                            break;

                        case 1000:
                            code = "LGY_DRM_ERR_FILE_NOT_FOUND";
                            break;

                        case 1001:
                            code = "LGY_DRM_ERR_BUFFER_TOO_SMALL";
                            break;

                        case 1002:
                            code = "LGY_DRM_ERR_PRIVKEY_NOT_FOUND";
                            break;

                        case 1003:
                            code = "LGY_DRM_ERR_STORE_NOT_FOUND";
                            break;

                        case 2000:
                            code = "LGY_DRM_ERR_HEADER_NOT_FOUND";
                            break;

                        case 3000:
                            code = "LGY_DRM_ERR_NO_RIGHTS";
                            break;

                        case 4000:
                            code = "LGY_DRM_ERR_NO_CONTENT_SET";
                            break;

                        case 5000:
                            code = "LGY_DRM_ERR_COULD_NOT_STORE_LICENSE";
                            break;

                        case 5001:
                            code = "LGY_DRM_ERR_XML_NOT_FOUND";
                            break;

                        case 5002:
                            code = "LGY_DRM_ERR_XML_WRONG_FORMAT";
                            break;

                        case 5003:
                            code = "LGY_DRM_ERR_LICENSE_EXPIRED";
                            break;

                        case 5004:
                            code = "LGY_DRM_ERR_LICENSE_NOT_YET_VALID";
                            break;

                        case 5005:
                            code = "LGY_DRM_ERR_LICENSE_VERSION_NOT_SUPPORTED";
                            break;

                        case 5006:
                            code = "LGY_DRM_ERR_NOT_ALL_STORED";
                            break;

                        case 6000:
                            code = "LGY_DRM_ERR_NETWORK_ERROR";
                            break;
                        default:
                            code = "ERROR_UNKNOWN";
                            break;
                    }
                    nameValuePairs.add(new BasicNameValuePair("ERROR_DRM", code));
                }
                else{
                    // Other types are named directly from _type: type 3 gives
                    // ERROR_FORMAT_UNKNOWN, and unlisted types, including -1, give ERROR_UNKNOWN.
                    String detail = "PLAYER_ERROR_"+_detailCode;
                    // player error types
                    switch (_type) {

                        case 1:
                            code = "ERROR_UNKNOWN";
                            break;

                        case 2:
                            code = "ERROR_FILE_IO";
                            break;

                        case 3:
                            code = "ERROR_FORMAT_UNKNOWN";
                            break;

                        case 4:
                            code = "ERROR_CODEC_UNKNOWN";
                            break;

                        case 5:
                            code = "ERROR_NOT_INITIALIZED";
                            break;

                        case 6:
                            code = "ERROR_NOT_PREPARED";
                            break;

                        case 7:
                            code = "ERROR_NOT_PREPARED";
                            break;

                        case 8:
                            code = "ERROR_DRM";
                            break;

                        case 9:
                            code = "ERROR_INVALID_PARAMS";
                            break;

                        case 10:
                            code = "ERROR_INVALID_OPERATION";
                            break;

                        case 11:
                            code = "ERROR_OUT_OF_MEMORY";
                            break;

                        case 256:
                            code = "ERROR_PLAY_CODE";
                            break;

                        case 257:
                            code = "ERROR_UPDATING_COMPONENTS";
                            break;

                        case 258:
                            code = "ERROR_CONTENT_EXPIRED";
                            break;

                        case 259:
                            code = "ERROR_TV_OUTPUT_ON";
                            break;

                        default:
                            code = "ERROR_UNKNOWN";
                            break;
                    }
                    // Types up to 11, negative ones included, are sent as ERROR_PLAYER. Larger
                    // ones go as ERROR_HSS; for example, 258 is sent as
                    // ERROR_HSS=ERROR_CONTENT_EXPIRED and 300 as ERROR_HSS=ERROR_UNKNOWN.
                    if(_type <= 11){
                        nameValuePairs.add(new BasicNameValuePair("ERROR_PLAYER", code));
                    }
                    else{
                        nameValuePairs.add(new BasicNameValuePair("ERROR_HSS", code));
                    }
                }
                Log.e(TAG, code);
                // A null or empty message is replaced by a string resource, which needs the
                // context; this happens only when a code was named above.
                if(_errorMessage == null || _errorMessage.length() == 0){
                    _errorMessage = _context.getString(R.string.error_drm0b);
                }
            }
            // Catalog and article ids exist only with an article, whereas the content id and title
            // pairs are added even when they are null.
            if (_article != null) {
                nameValuePairs.add(new BasicNameValuePair(RequestURLBuilder.CATALOG_ID, _article.getCatalogId()));
                nameValuePairs.add(new BasicNameValuePair(RequestURLBuilder.ARTICLE_ID, _article.getExtId()));
            }
            nameValuePairs.add(new BasicNameValuePair(RequestURLBuilder.CONTENT_ID, _contentId));
            if (_orderId != null) {
                nameValuePairs.add(new BasicNameValuePair(RequestURLBuilder.ORDER_ID, _orderId));
            }
            // A fixed origin value from RequestURLBuilder marks the report's source.
            nameValuePairs.add(new BasicNameValuePair(RequestURLBuilder.ORIGIN, RequestURLBuilder.DEVICE));
            nameValuePairs.add(new BasicNameValuePair(RequestURLBuilder.CONTENT_TITLE, _contentTitle));
            nameValuePairs.add(new BasicNameValuePair(RequestURLBuilder.ERROR_CODE, _errorMessage));
            // Blocking network call, made on the task's background thread; the parsed reply may be
            // null, which is handled below.
            JSONObject jsonObjectArticlesRoot = jParser.getJSONFromUrl(_context, RequestURLBuilder.postErrorLogURL(), true, true, nameValuePairs, 1, null);

            // The reply is reduced as follows: no JSON gives "json error", and a non-null error
            // field gives its text. Otherwise a readable response object gives "unknown error" and
            // its absence gives "json error", so the result is never null.
            if (jsonObjectArticlesRoot == null)
                errorMessage = "json error";
            else if (!jsonObjectArticlesRoot.isNull(TAG_ERROR)) {
            try {
                    errorMessage = jsonObjectArticlesRoot.getString(TAG_ERROR);
                } catch (JSONException e) {
                    errorMessage = "json error";
                }
            } else {
                try {
                    jsonObjectArticlesRoot.getJSONObject(TAG_RESPONSE);
                    errorMessage = "unknown error";
                } catch (JSONException e) {
                    errorMessage = "json error";
                }
            }
            return errorMessage;
        }

        /**
         * Only logs the status string; nothing else receives the result.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e(TAG, result);
        }
    }
}
