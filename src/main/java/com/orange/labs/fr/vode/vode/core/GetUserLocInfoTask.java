/*
 * Asks the server whether the device is in an allowed country and reports a single boolean to the
 * callback. If the active network is roaming while mobile data is connected, it shows a toast and
 * skips the request instead. The boolean starts at true, and only a present, non-null server value
 * changes it.
 */
package com.orange.labs.fr.vode.vode.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.toolbox.Log;
import com.android.toolbox.thread.ThreadPoolAsyncTask;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.utils.JsonParser;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;

import org.json.JSONObject;

public class GetUserLocInfoTask extends ThreadPoolAsyncTask<Object, Void, Void> {

    private final static String TAG_ROOT = "response";
    private final static String TAG_COUNTRY = "inAllowedCountry";

    private Context _context;
    /**
     * Defaults to true, and stays true when roaming, when the URL is null, and after any parse
     * failure.
     */
    private boolean result=true;

    private GetUserLocInfoInterface _callback;

    public interface GetUserLocInfoInterface {
        void onGetUserLocInfoComplete(boolean inAllowedCountry);
    }

    public GetUserLocInfoTask(Context context, GetUserLocInfoInterface callback) {
        _callback = callback;
        _context = context;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (_callback != null)
            _callback.onGetUserLocInfoComplete(this.result);
    }

    @Override
    protected Void doInBackground(Object... id) {
        super.doInBackground(id);

        JsonParser jParser = JsonParser.getInstance();
        ConnectivityManager connectivityManager= (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device without a mobile network entry skips the roaming check and goes straight to the
        // request.
        if (connectivityManager != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            try {
                // Roaming is judged from the active network, but only once mobile data reports a
                // connection.
                if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    if (info != null && info.isRoaming()) {
                        // A toast is made on the main thread; this worker has no Looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(_context, _context.getResources().getString(R.string.error_roaming), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });
                        // The early return leaves result at its initial true.
                        return null;
                    }
                }
            } catch (Exception e) {
                // If the roaming check throws, the request still goes ahead.
                e.printStackTrace();
            }
        }

        String REQUEST_GET_USER_LOC_INFO = RequestURLBuilder.getUserLocInfoURL();

        // A null URL means no request, so the callback receives the default true.
        if(REQUEST_GET_USER_LOC_INFO!=null) {
            Log.d("Request user info "+ REQUEST_GET_USER_LOC_INFO);
            JSONObject json = jParser.getJSONFromUrl(_context, REQUEST_GET_USER_LOC_INFO, true, true, null);

            Log.d("jsonParser output:" + json);


            try {
                // Getting JSON Objects
                JSONObject jsonObjectRoot = json.getJSONObject(TAG_ROOT);

                // inAllowedCountry attribute
                if (!jsonObjectRoot.isNull(TAG_COUNTRY)) {
                    boolean inAllowedCountry = jsonObjectRoot.getBoolean(TAG_COUNTRY);
                    // For example, a response of {"response":{"inAllowedCountry":false}} makes the
                    // callback receive false.
                    this.result = inAllowedCountry;
                }

            } catch (Exception e) {
                // On a null or malformed response the result keeps its previous value.
                e.printStackTrace();
            }
        }
        return null;
    }
}
