/*
 * Fetches the user-info JSON from the URL built by RequestURLBuilder and copies each non-null
 * field of its "response" object onto the User passed as the first argument, then hands that same
 * User to the callback. Only user[0] is read or changed, and the returned object is that instance,
 * not a copy. A field the server omits or sends as null leaves the User's earlier value in place.
 * The context must be a MainActivity, because doInBackground casts it outside the try block.
 */
package com.orange.labs.fr.vode.vode.core;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.toolbox.Log;
import com.android.toolbox.thread.ThreadPoolAsyncTask;
import com.orange.labs.fr.vode.vode.accountmanager.User;
import com.orange.labs.fr.vode.vode.activity.MainActivity;
import com.orange.labs.fr.vode.vode.utils.JsonParser;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserInfoTask extends ThreadPoolAsyncTask<User, Void, User> {

    private final static String TAG_ROOT = "response";
    private final static String TAG_COUNTRY = "inAllowedCountry";
    private final static String TAG_ISWHITELIST = "isWhiteListed";
    private final static String TAG_ISBLACKLIST = "isBlackListed";
    private final static String TAG_ACCOUNT_TYPE = "accountType";
    private final static String TAG_NEWTV = "isNewTv";
    private final static String TAG_TVDIGITAL = "isTvDigitale";
    private final static String TAG_ISNOMAD = "isNomad";
    private final static String TAG_PRINCIPAL = "isPrincipalAccount";
    private final static String TAG_SUBSCRIB = "subscriptions";
    private final static String TAG_OPTION = "options";
    private final static String TAG_NETWORK = "networkEligibility";

    private Context _context;

    private GetUserInfoInterface _callback;

    public interface GetUserInfoInterface {
        /**
         * In this task statusCode is always 0: the only call site passes a literal 0 whatever the
         * request produced.
         */
        void onGetUserInfoComplete(User user, int statusCode);
    }

    public GetUserInfoTask(Context context, GetUserInfoInterface callback) {
        _callback = callback;
        _context = context;
    }

    @Override
    protected void onPostExecute(final User user) {
        super.onPostExecute(user);
        // With a null callback the updated User is simply dropped.
        if (_callback != null)
            _callback.onGetUserInfoComplete(user, 0);
    }

    @Override
    protected User doInBackground(User... user) {
        super.doInBackground(user);

        JsonParser jParser = JsonParser.getInstance();
        ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without a connectivity service no request is made and the User comes back unchanged.
        if (connectivityManager == null) {
            return user[0];
        }

        String REQUEST_GET_USER_INFO = RequestURLBuilder.getUserInfoURL();

        // Lists are built fresh on each run and handed to the User only when the matching key is
        // present.
        List<String> subList = new ArrayList<>();
        List<String> optionList = new ArrayList<>();


        // If this yields null, the json.getJSONObject call below throws inside the try and is
        // caught, so the User is returned unchanged.
        JSONObject json = jParser.getJSONFromUrl(_context, REQUEST_GET_USER_INFO, true, true, null);
        ((MainActivity) _context).traceForOrange("GET USER INFO : " + json, false);

        Log.d("jsonParser output userinfo:" + json);

        // isNull is true both for a missing key and for a JSON null, so each guard keeps the old
        // value in either case. A wrongly typed value throws, and fields set before it stay
        // applied while the remaining ones are skipped.
        try {
            // Getting JSON Objects
            JSONObject jsonObjectRoot = json.getJSONObject(TAG_ROOT);

            // inAllowedCountry attribute
            if(!jsonObjectRoot.isNull(TAG_COUNTRY)) {
                boolean inAllowedCountry = jsonObjectRoot.getBoolean(TAG_COUNTRY);
                user[0].setInAllowedCountry(inAllowedCountry);
            }

            if(!jsonObjectRoot.isNull(TAG_ISWHITELIST)) {
                boolean WHITELISTED = jsonObjectRoot.getBoolean(TAG_ISWHITELIST);
                user[0].setWhiteListed(WHITELISTED);
            }

            if(!jsonObjectRoot.isNull(TAG_ISBLACKLIST)) {
                boolean BLACKLISTED = jsonObjectRoot.getBoolean(TAG_ISBLACKLIST);
                user[0].setBlackListed(BLACKLISTED);
            }

            if(!jsonObjectRoot.isNull(TAG_ACCOUNT_TYPE)) {
                String accountType = jsonObjectRoot.getString(TAG_ACCOUNT_TYPE);
                user[0].setAccountType(accountType);
            }

            if(!jsonObjectRoot.isNull(TAG_NEWTV)) {
                boolean newTV = jsonObjectRoot.getBoolean(TAG_NEWTV);
                user[0].setNewTV(newTV);
            }

            if(!jsonObjectRoot.isNull(TAG_TVDIGITAL)) {
                boolean tvDigital = jsonObjectRoot.getBoolean(TAG_TVDIGITAL);
                user[0].setTVDigital(tvDigital);
            }

            if(!jsonObjectRoot.isNull(TAG_ISNOMAD)) {
                boolean nomad = jsonObjectRoot.getBoolean(TAG_ISNOMAD);
                user[0].setNomad(nomad);
            }

            if(!jsonObjectRoot.isNull(TAG_PRINCIPAL)) {
                boolean isPricipal = jsonObjectRoot.getBoolean(TAG_PRINCIPAL);
                user[0].setPrincipal(isPricipal);
            }

            if(!jsonObjectRoot.isNull(TAG_SUBSCRIB)) {
                JSONArray subscriptions = jsonObjectRoot.getJSONArray(TAG_SUBSCRIB);
                // Elements are read in array order. For example, ["A","B"] gives a list of "A"
                // then "B".
                for (int i = 0; i < subscriptions.length(); i++) {
                    String subs = subscriptions.getString(i);
                    subList.add(subs);
                }
                // An empty JSON array still replaces the subscriptions with an empty list.
                user[0].setSubscriptions(subList);
            }

            if(!jsonObjectRoot.isNull(TAG_OPTION)) {
                JSONArray options = jsonObjectRoot.getJSONArray(TAG_OPTION);
                for (int i = 0; i < options.length(); i++) {
                    String option = options.getString(i);
                    optionList.add(option);
                }
                user[0].setOptions(optionList);
            }

            if(!jsonObjectRoot.isNull(TAG_NETWORK)) {
                String network = jsonObjectRoot.getString(TAG_NETWORK);
                user[0].set_networkEligibility(network);
            }

        } catch(Exception e) {
            e.printStackTrace();
            // Only the URL is logged here, and the User is still returned with whatever fields
            // were set before the failure.
            Log.e("REQUEST_GET_USER_INFO = " + REQUEST_GET_USER_INFO);
        }
        return user[0];
    }
}
