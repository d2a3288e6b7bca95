/*
 * Keeps purchase state shared across the app (a GMT offset string and the last fetched ticket
 * list) and runs the purchase-related server calls as background tasks. Each nested task builds
 * its request on a worker thread through JsonParser and RequestURLBuilder, then reads the reply as
 * an "error"/"response" envelope: an "error" value becomes the task's error string, and a usable
 * "response" means success. The task then reports to its listener from onPostExecute.
 * GetTicketsTask stores its list in the singleton, and getPurchasedTicketForArticle later searches
 * that list. The tasks that show a progress dialog cast their Context to MainActivity, so they
 * must be given that activity.
 */
package com.orange.labs.fr.vode.vode.managers;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.toolbox.thread.ThreadPoolAsyncTask;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.activity.MainActivity;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.data.Ticket;
import com.orange.labs.fr.vode.vode.fragments.DialogPaymentInfoFragment;
import com.orange.labs.fr.vode.vode.fragments.VideoSheetFragment;
import com.orange.labs.fr.vode.vode.utils.JsonParser;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {

    public static final String TAG = "PurchaseManager";

    /**
     * JSON keys that GetPaymentInfoTask reads from the payment-info "response" object; SOLDE is
     * the key for the prepaid amount.
     */
    public static final String POSTPAID_CHARGE = "postpaidCharge";
    public static final String PREPAID_CHARGE = "prepaidCharge";
    public static final String SOLDE = "prepaidAmount";
    public final static String PAYMENT_SITUATION = "paymentSituation";

    /**
     * Defaults to "+00:00" until setGMT is called; this class only stores and returns it.
     */
    private String mGMT = "+00:00";
    /**
     * Written by setCurrentTicketList and by GetTicketsTask.onPostExecute; it is null before the
     * first fetch and again after a failed fetch.
     */
    private List<Ticket> currentTicketList;

    /**
     * Top-level keys of every server reply parsed here: a non-null "error" means failure,
     * otherwise the payload sits under "response".
     */
    public final static String TAG_RESPONSE = "response";
    public final static String TAG_ERROR = "error";

    private static PurchaseManager sInstance = null;

    // PFS error codes
    public static final String PFS_TICKET_EXIST = "PFS_TICKET_EXIST";
    /**
     * Each value equals its constant's name; the tasks below pass the server's "error" string
     * through unchanged, so callers can compare it with these values.
     */
    public static final String PFS_AUTH_NOT_SUPPORTED_USER = "PFS_AUTH_NOT_SUPPORTED_USER";
    public static final String PFS_SVOD_NOT_SUBSCRIBED = "PFS_SVOD_NOT_SUBSCRIBED";
    public static final String PFS_ARTICLE_NOT_SUPPORTED_BY_TERMINAL = "PFS_ARTICLE_NOT_SUPPORTED_BY_TERMINAL";
    public static final String PFS_UNKNOWN_TERMINAL_MODEL = "PFS_UNKNOWN_TERMINAL_MODEL";
    public static final String PFS_INTERNE = "PFS_INTERNE";
    public static final String PFS_AUTH_NOMAD_SECONDARY_USER = "PFS_AUTH_NOMAD_SECONDARY_USER";
    public static final String PFS_AUTH_NOT_HD_USER = "PFS_AUTH_NOT_HD_USER";
    public static final String PFS_MAX_TERMINAL_REMOVALS_EXCEEDED = "PFS_MAX_TERMINAL_REMOVALS_EXCEEDED";
    public static final String PFS_VIDEO_NOT_PLAYABLE_ON_DEVICE = "PFS_VIDEO_NOT_PLAYABLE_ON_DEVICE";
    public static final String PFS_AUTH_CLIENT_ZNE = "PFS_AUTH_CLIENT_ZNE";
    public static final String PFS_REQUIRED_PARAMETER = "PFS_REQUIRED_PARAMETER";
    public static final String PFS_DATA_NOT_FOUND = "PFS_DATA_NOT_FOUND";
    public static final String PFS_PRICE_MUST_BE_FLOAT = "PFS_PRICE_MUST_BE_FLOAT";
    public static final String PFS_PRICE_MUST_BE_ZERO_OR_POSITIVE = "PFS_PRICE_MUST_BE_ZERO_OR_POSITIVE";
    public static final String PFS_PRICE_MUST_BE_POSITIVE = "PFS_PRICE_MUST_BE_POSITIVE";
    public static final String PFS_TERMINAL_UNIQUE_ID_TOO_LONG = "PFS_TERMINAL_UNIQUE_ID_TOO_LONG";
    public static final String PFS_VERSION_NOT_SUPPORTED_BY_APPLICATION = "PFS_VERSION_NOT_SUPPORTED_BY_APPLICATION";
    public static final String PFS_TERMINAL_NOT_REGISTERED = "PFS_TERMINAL_NOT_REGISTERED";
    public static final String PFS_BAD_PAYMENT_MODE = "PFS_BAD_PAYMENT_MODE";
    public static final String PFS_NOT_READY = "PFS_NOT_READY";
    public static final String PFS_API_NOT_SUPPORTED_IN_THIS_VERSION = "PFS_API_NOT_SUPPORTED_IN_THIS_VERSION";
    public static final String PFS_RENT_ARTICLE_BAD_PRICE = "PFS_RENT_ARTICLE_BAD_PRICE";
    public static final String PFS_INVALID_GIFT_ID = "PFS_INVALID_GIFT_ID";
    public static final String PFS_INVALID_GIFT_MOVIE = "PFS_INVALID_GIFT_MOVIE";
    public static final String PFS_RENT_SVOD = "PFS_RENT_SVOD";
    public static final String PFS_RENT_SERVICE_DISABLED = "PFS_RENT_SERVICE_DISABLED";
    public static final String PFS_RENT_PREPAID_ACCOUNT_EMPTY = "PFS_RENT_PREPAID_ACCOUNT_EMPTY";
    public static final String PFS_TICKET_NOT_ACTIVATED = "PFS_TICKET_NOT_ACTIVATED";
    public static final String PFS_MAX_SIMULTANEOUS_VIEWS_REACHED = "PFS_MAX_SIMULTANEOUS_VIEWS_REACHED";
    public static final String PFS_INVALID_TICKET = "PFS_INVALID_TICKET";
    public static final String PFS_SEARCH_ACCESS_ERROR = "PFS_SEARCH_ACCESS_ERROR";
    public static final String PFS_AUTH_001 = "PFS_AUTH_001";
    public static final String PFS_AUTH_VOD_NOMAD_STB_URL = "PFS_AUTH_VOD_NOMAD_STB_URL";

    // app error codes
    public static final int APP_ERROR_PURCHASE = 100;
    /**
     * Integer codes numbered one after another, from APP_ERROR_PURCHASE at 100 up to 107.
     */
    public static final int APP_ERROR_PURCHASE_AMP_WHA_BALANCE_TOO_SMALL = 101;
    public static final int APP_ERROR_PURCHASE_AMP_WHA_BALANCE = 102;
    public static final int APP_ERROR_PURCHASE_AMP_WPMS_BALANCE  = 103;
    public static final int APP_ERROR_PURCHASE_OTA_CODE_INVALID = 104;
    public static final int APP_ERROR_PURCHASE_OTA_CODE_ALREADY_USED = 105;
    public static final int APP_ERROR_PURCHASE_NOT_IN_LIVE_BOX = 106;
    public static final int APP_ERROR_PURCHASE_WPMS_NOT_ALLOW = 107;

    /**
     * The first call creates the instance and later calls return that same object, so every caller
     * sees the same ticket list and GMT value.
     */
    public static PurchaseManager getInstance() {

        if (sInstance == null) {
            sInstance = new PurchaseManager();
        }

        return sInstance;
    }

    /**
     * Stored exactly as given, with no format check.
     */
    public void setGMT(String pGTM) {
        mGMT = pGTM;
    }

    public String getGMT() {
        return mGMT;
    }

    /**
     * Returns the stored list reference itself, so a change made by the caller changes the shared
     * state.
     */
    public List<Ticket> getCurrentTicketList() {
        return currentTicketList;
    }

    public void setCurrentTicketList(List<Ticket> currentTicketList) {
        this.currentTicketList = currentTicketList;
    }

    /**
     * Returns the first ticket whose article ext id matches, ignoring case, or null. For example,
     * with tickets for articles "abc" and "XYZ", an article with ext id "xyz" gets the second
     * ticket. It also returns null when the list or the article is null, or when the article has
     * no ext id.
     */
    public Ticket getPurchasedTicketForArticle(Article _article) {
        if (this.currentTicketList != null && _article != null) {
            for (Ticket ticket : this.currentTicketList) {
                // Tickets without an article are skipped; the null check on the argument's ext id
                // comes before equalsIgnoreCase so that the call cannot throw.
                if (ticket.getArticle() != null && _article.getExtId() != null && _article.getExtId().equalsIgnoreCase(ticket.getArticle().getExtId())) {
                    return ticket;
                }
            }
        }
        return null;
    }


    /**
     * GetTicketsTask : a class to call GetTickets api in background and notify the caller
     * back with a list of tickets.
     */
    public class GetTicketsTask<Progress> extends ThreadPoolAsyncTask<Object, Progress, List<Ticket>> {

        /**
         * Must be a MainActivity, because onPreExecute and onPostExecute cast it to open and close
         * the progress dialog.
         */
        private Context _context;
        private Article _article;
        private GetTicketsTaskListener _callback;

        public GetTicketsTask(Context c, GetTicketsTaskListener l) {
            _context = c;
            _callback = l;
        }

        /**
         * Runs on the UI thread before the fetch. The dialog cannot be cancelled, and only
         * onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainActivity) _context).popupProgressDialogNotCancellable();
        }

        @Override
        protected List<Ticket> doInBackground(Object... datas) {
            super.doInBackground(datas);

            JsonParser jParser = JsonParser.getInstance();
            // Fetches the tickets URL with no request parameters; a null root means no usable
            // reply and leads to a null result.
            JSONObject jsonObjectArticlesRoot = jParser.getJSONFromUrl(_context, RequestURLBuilder.getGetTicketsURL(), true, true, null, 0, null);

            // The result stays null unless the whole array parses. tmpList is filled separately,
            // so a list that failed partway through is never returned.
            List<Ticket> ticketList = null;
            List<Ticket> tmpList = new ArrayList<>();

            if (jsonObjectArticlesRoot != null) {
                // isNull is true both when "error" is absent and when it is JSON null, so either
                // case goes on to parse "response".
                if (jsonObjectArticlesRoot.isNull(PurchaseManager.TAG_ERROR)) {
                    try {
                        // getJSONArray throws when "response" is missing or is not an array; the
                        // catch below turns that into a null result.
                        JSONArray jsonArray = jsonObjectArticlesRoot.getJSONArray(PurchaseManager.TAG_RESPONSE);
                        if (jsonArray != null) {
                            Ticket ticket;
                            // Tickets keep the array order; a response of three entries gives a
                            // list of three tickets, and an empty array gives an empty list, which
                            // is not null.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ticket = Ticket.parseTicket(jsonArray.getJSONObject(i));
                                tmpList.add(ticket);
                            }

                        }
                        ticketList = tmpList;
                    } catch (JSONException e) {
                        // One bad entry discards the entire list and not just that ticket.
                        ticketList = null;
                    }
                }
            }
            return ticketList;
        }

        @Override
        protected void onPostExecute(List<Ticket> result) {
            super.onPostExecute(result);
            ((MainActivity) _context).dismissProgressDialog();
            // Overwrites the shared list even when the result is null, so a failed fetch clears
            // earlier tickets and getPurchasedTicketForArticle then finds nothing.
            PurchaseManager.this.currentTicketList = result;
            // There is no null check on the listener here, so the task must be built with one.
            _callback.onGetTickets(result);
        }
    }


    public interface GetTicketsTaskListener {
        void onGetTickets(List<Ticket> ticketsList);
    }

    public interface OnGetModelListener {
        void onGetModelSuccess(String _model);

        public void onGetModelFailed(String _error);
    }

    public interface OnGetPaymentInfoTaskListener {
        /**
         * Receives null as _error on success. The four payment values can be null, and can be
         * partly filled when parsing stopped partway.
         */
        void onGetPaymentInfoTask(String _error, String _prepaidCharge, String _postpaidCharge, String _solde, String _situation);
    }

    public interface OnRegisterTerminalTaskListener {

        void onRegisterTerminalSuccess();

        void onRegisterTerminalFailed(String _error);
    }

    public interface OrderVideoTaskListener {

        /**
         * _checkTerminal is passed back unchanged from the task's constructor, so the caller knows
         * which kind of order produced this result.
         */
        public void onOrderVideo(String _error, final boolean _checkTerminal);
    }

    /**
     * OrderVideoTask : a class to call the order video api in background and notify the caller
     * back when the ticket purchase is ok.
     */
    public class OrderVideoTask<Progress> extends ThreadPoolAsyncTask<Object, Progress, String> {

        private Context _context;
        private Article _article;
        private OrderVideoTaskListener _callback;
        /**
         * When it is non-null, this price is sent instead of VideoSheetFragment.getChosenPrice().
         */
        private String _correctPrice;
        private boolean _checkTerminal;

        public OrderVideoTask(Context c, OrderVideoTaskListener l, Article _article, String _correctPrice, boolean _checkTerminal) {
            _context = c;
            _callback = l;
            this._article = _article;
            this._correctPrice = _correctPrice;
            this._checkTerminal = _checkTerminal;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainActivity) _context).popupProgressDialogNotCancellable();
        }

        @Override
        protected String doInBackground(Object... datas) {
            super.doInBackground(datas);

            String error = null;
            // With no content access, no request is sent and the task returns the bad-network
            // message at once.
            boolean isAccessible = RightAccessManager.getInstance().isContentAccessible();
                if (!isAccessible) {
                    error = _context.getResources().getString(R.string.error_bad_network);
                } else {
                    JsonParser jParser = JsonParser.getInstance();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();

                    String merdeculvamanid = "";

                    String commercializationType = _article.getCommercializationType();
                    // An HD current quality selects the article's HD commercialization id for its
                    // commercialization type; any other quality selects the SD id.
                    if (PlayManager.getInstance().getCurrentQuality()
                            == VideoSheetFragment.HD_LEVEL) {
                        merdeculvamanid = _article.getCommercializationIdHD(commercializationType);
                    } else {
                        merdeculvamanid = _article.getCommercializationIdSD(commercializationType);
                    }
                    params.add(new BasicNameValuePair(RequestURLBuilder.COMMERCIALIZATION_ID, merdeculvamanid));
                    params.add(new BasicNameValuePair(RequestURLBuilder.CATALOG_ID, _article.getCatalogId()));
                    // The price parameter is always sent, either the explicit price or the chosen
                    // price converted with String.valueOf.
                    if (_correctPrice != null) {
                        params.add(new BasicNameValuePair(RequestURLBuilder.PRICE, _correctPrice));
                    } else {
                        params.add(new BasicNameValuePair(RequestURLBuilder.PRICE, String.valueOf(VideoSheetFragment.getChosenPrice())));
                    }

                    params.add(new BasicNameValuePair(RequestURLBuilder.PAYMENT_MODE, DialogPaymentInfoFragment.getPaymentMode()));
                    // Sent as the text "true" or "false".
                    params.add(new BasicNameValuePair(RequestURLBuilder.CHECK_TERMINAL, String.valueOf(_checkTerminal)));
                    params.add(new BasicNameValuePair(RequestURLBuilder.STATS_ID, RequestURLBuilder.getUserAgent(_context)));


                    // Reads the current quality again so that the profile type sent, "HD" or "SD",
                    // follows the same test used to pick the id above.
                    if (PlayManager.getInstance().getCurrentQuality() == VideoSheetFragment.HD_LEVEL) {
                        params.add(new BasicNameValuePair(RequestURLBuilder.PROFILE_TYPE, "HD"));
                    } else {
                        params.add(new BasicNameValuePair(RequestURLBuilder.PROFILE_TYPE, "SD"));
                    }

                    // Stays "" if the secure-settings lookup throws, and the order is still sent
                    // with that empty id.
                    String androidId = "";
                    try {
                        androidId = Settings.Secure.getString(_context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        Log.v("A Generation", "A is : " + androidId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    params.add(new BasicNameValuePair(RequestURLBuilder.UNIQUE_ID, androidId));

                    // Sends the order with the parameters built above. The non-null list and the 1
                    // differ from the ticket fetch, which passes null and 0.
                    JSONObject jsonObjectArticlesRoot = jParser.getJSONFromUrl(_context, RequestURLBuilder.postOrderVideoURL(), true, true, params, 1, null);

                    // A null root or an unreadable reply gives the localized video-rental error. A
                    // server "error" value is returned as it stands, for example
                    // "PFS_TICKET_EXIST".
                    if (jsonObjectArticlesRoot == null) {
                        error = _context.getResources().getString(R.string.error_videoloc);
                    } else {
                        if (jsonObjectArticlesRoot.isNull(PurchaseManager.TAG_ERROR)) {
                            try {
                                // Success only requires "response" to be a JSON object; its fields
                                // are not read.
                                JSONObject jsonResponse = jsonObjectArticlesRoot.getJSONObject(PurchaseManager.TAG_RESPONSE);
                                error = null;
                            } catch (JSONException e) {
                                error = _context.getResources().getString(R.string.error_videoloc);
                            }
                        } else {
                            try {
                                error = jsonObjectArticlesRoot.getString(PurchaseManager.TAG_ERROR);
                            } catch (JSONException e) {
                                error = _context.getResources().getString(R.string.error_videoloc);
                            }
                        }
                    }
                }
            return error;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ((MainActivity) _context).dismissProgressDialog();
            // A null result means the order succeeded; any other value is the error to show.
            _callback.onOrderVideo(result, _checkTerminal);
        }
    }

    /**
     * GetModelTask : a class to get the terminal model
     */
    public class GetModelTask<Progress> extends ThreadPoolAsyncTask<Object, Progress, String> {

        private Context _context;
        private OnGetModelListener _callback;
        /**
         * Set only in doInBackground, either from the server's "error" string or to "json error";
         * onPostExecute reads it to choose the callback.
         */
        private String mError;
        private String mDeviceCategory;

        private String mDeviceManufacturer;
        private String mDeviceType;
        private String mDeviceOS;
        private String mDeviceOSVersion;

        /**
         * Fills the device fields from the running device: a tablet or smartphone category from
         * VODE.isTablet, then the manufacturer and device name from Build, the Android OS
         * constant, and the release version.
         */
        public GetModelTask(Context c, OnGetModelListener l) {
            _context = c;
            _callback = l;

            if (VODE.isTablet(_context)) {
                mDeviceCategory = RequestURLBuilder.DEVICE_CATEGORY_TAB;
            } else {
                mDeviceCategory = RequestURLBuilder.DEVICE_CATEGORY_SMART;
            }
            mDeviceManufacturer = Build.MANUFACTURER;
            mDeviceType = Build.DEVICE;
            mDeviceOS = RequestURLBuilder.DEVICE_OS_ANDROID;
            mDeviceOSVersion = Build.VERSION.RELEASE;

        }

        /**
         * Lets the caller supply every device field, for example to look up another model; the
         * values are URL-encoded later in doInBackground.
         */
        public GetModelTask(Context context, String deviceCategory, String deviceManufacturer, String deviceType,
                            String deviceOS, String deviceOSVersion, OnGetModelListener l) {


            _context = context;
            _callback = l;
            this.mDeviceCategory = deviceCategory;
            this.mDeviceManufacturer = deviceManufacturer;
            this.mDeviceType = deviceType;
            this.mDeviceOS = deviceOS;
            this.mDeviceOSVersion = deviceOSVersion;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... datas) {
            super.doInBackground(datas);
            String result = null;

            JsonParser jParser = JsonParser.getInstance();

            try {
                // Each non-empty field is URL-encoded in place before it goes into the query map.
                // A null or empty field goes into the map unchanged.
                if (!TextUtils.isEmpty(mDeviceCategory)) {
                    mDeviceCategory = URLEncoder.encode(mDeviceCategory, "UTF-8");
                }
                if (!TextUtils.isEmpty(mDeviceManufacturer)) {
                    mDeviceManufacturer = URLEncoder.encode(mDeviceManufacturer, "UTF-8");
                }
                if (!TextUtils.isEmpty(mDeviceType)) {
                    mDeviceType = URLEncoder.encode(mDeviceType, "UTF-8");
                }
                if (!TextUtils.isEmpty(mDeviceOS)) {
                    mDeviceOS = URLEncoder.encode(mDeviceOS, "UTF-8");
                }
                if (!TextUtils.isEmpty(mDeviceOSVersion)) {
                    mDeviceOSVersion = URLEncoder.encode(mDeviceOSVersion, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A HashMap, so RequestURLBuilder.getModelURL receives the parameters in no fixed
            // order.
            Map<String, String> queryParams = new HashMap<String, String>();
            queryParams.put(RequestURLBuilder.DEVICE_CATEGORY, mDeviceCategory);
            queryParams.put(RequestURLBuilder.DEVICE_MANUFACTURER, mDeviceManufacturer);
            queryParams.put(RequestURLBuilder.DEVICE_TYPE, mDeviceType);
            queryParams.put(RequestURLBuilder.DEVICE_OS, mDeviceOS);
            queryParams.put(RequestURLBuilder.DEVICE_OS_VERSION, mDeviceOSVersion);

            JSONObject jsonObjectArticlesRoot = jParser.getJSONFromUrl(_context, RequestURLBuilder.getModelURL(_context, queryParams), true, true, null);
            try {
                // If the parser returned null, this call throws inside the try, and the catch sets
                // "json error".
                if (!jsonObjectArticlesRoot.isNull(PurchaseManager.TAG_ERROR)) {
                    mError = jsonObjectArticlesRoot.getString(PurchaseManager.TAG_ERROR);
                } else {
                    if (!jsonObjectArticlesRoot.isNull(PurchaseManager.TAG_RESPONSE)) {
                        JSONObject terminal = jsonObjectArticlesRoot.getJSONObject(PurchaseManager.TAG_RESPONSE);

                        // Reads "terminalModel". The value "TABLET_ANDROID", compared ignoring
                        // case, also sets VODE's tablet-model flag as a side effect, while the
                        // model string is still returned.
                        result = terminal.getString("terminalModel");
                        if (result != null && result.equalsIgnoreCase("TABLET_ANDROID")) {
                            VODE.setModelTablet(true);

                        }
                    }
                }
            } catch (Exception e) {
                // Covers a null reply, a "response" that is not an object, and a missing
                // "terminalModel", all under one message.
                mError = "json error";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (_callback != null) {
                // Treats the call as failed when there is no model or when an error was recorded.
                // A reply with neither "error" nor "response" calls onGetModelFailed with a null
                // message.
                if (result == null || mError != null) {

                    _callback.onGetModelFailed(mError);
                } else {
                    _callback.onGetModelSuccess(result);
                }
            }
        }
    }

    /**
     * RegisterTerminalTask : a class to register the terminal on the server
     */
    public class RegisterTerminalTask<Progress> extends ThreadPoolAsyncTask<Object, Progress, String> {

        private Context _context;
        private OnRegisterTerminalTaskListener _callback;
        /**
         * Stays null on success; doInBackground returns it, and onPostExecute uses null to mean
         * success.
         */
        private String mError;
        private String mDeviceUniqueId;
        private String mDeviceStatsId;
        private String mDeviceCategory;

        private String mDeviceManufacturer;
        private String mDeviceType;
        private String mDeviceOS;
        private String mDeviceOSVersion;

        /**
         * Fills the defaults from the device. mDeviceUniqueId stays null if the ANDROID_ID lookup
         * throws, and the stats id comes from RequestURLBuilder.getUserAgent.
         */
        public RegisterTerminalTask(Context c, OnRegisterTerminalTaskListener l) {
            _context = c;
            _callback = l;

            // default parameters
            try {
                mDeviceUniqueId = Settings.Secure.getString(_context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                Log.v("A Generation", "A is : " + mDeviceUniqueId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDeviceStatsId = RequestURLBuilder.getUserAgent(_context);

            if (VODE.isTablet(_context)) {
                mDeviceCategory = RequestURLBuilder.DEVICE_CATEGORY_TAB;
            } else {
                mDeviceCategory = RequestURLBuilder.DEVICE_CATEGORY_SMART;
            }
            mDeviceManufacturer = Build.MANUFACTURER;
            mDeviceType = Build.DEVICE;
            mDeviceOS = RequestURLBuilder.DEVICE_OS_ANDROID;
            mDeviceOSVersion = Build.VERSION.RELEASE;


        }

        /**
         * Uses the given values as they are, with no encoding, because here they go into a POST
         * parameter list and not into a query string.
         */
        public RegisterTerminalTask(Context context, String deviceUniqueId, String deviceStatsId, String deviceCategory,
                                    String deviceManufacturer, String deviceType, String deviceOS, String deviceOSVersion,
                                    OnRegisterTerminalTaskListener l) {

            _context = context;
            _callback = l;
            this.mDeviceUniqueId = deviceUniqueId;
            this.mDeviceStatsId = deviceStatsId;
            this.mDeviceCategory = deviceCategory;
            this.mDeviceManufacturer = deviceManufacturer;
            this.mDeviceType = deviceType;
            this.mDeviceOS = deviceOS;
            this.mDeviceOSVersion = deviceOSVersion;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... datas) {
            super.doInBackground(datas);

            JsonParser jParser = JsonParser.getInstance();

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            // The unique id is sent even when it is null, because BasicNameValuePair accepts a
            // null value.
            params.add(new BasicNameValuePair(RequestURLBuilder.UNIQUE_ID, mDeviceUniqueId));

            params.add(new BasicNameValuePair(RequestURLBuilder.STATS_ID, mDeviceStatsId));
            params.add(new BasicNameValuePair(RequestURLBuilder.DEVICE_CATEGORY, mDeviceCategory));
            params.add(new BasicNameValuePair(RequestURLBuilder.DEVICE_MANUFACTURER, mDeviceManufacturer));
            params.add(new BasicNameValuePair(RequestURLBuilder.DEVICE_TYPE, mDeviceType));
            params.add(new BasicNameValuePair(RequestURLBuilder.DEVICE_OS, mDeviceOS));
            params.add(new BasicNameValuePair(RequestURLBuilder.DEVICE_OS_VERSION, mDeviceOSVersion));

            // Sends the registration as a POST, with the same trailing arguments as the video
            // order.
            JSONObject jsonObjectArticlesRoot = jParser.getJSONFromUrl(_context, RequestURLBuilder.postRegisterTerminalURL(), true, true, params, 1, null);
            if (jsonObjectArticlesRoot != null) {
                if (jsonObjectArticlesRoot.isNull(PurchaseManager.TAG_ERROR)) {
                    try {
                        // Only checks that "response" is a JSON object; nothing from it is kept.
                        JSONObject jsonResponse = jsonObjectArticlesRoot.getJSONObject(PurchaseManager.TAG_RESPONSE);
                    } catch (JSONException e) {
                        mError = "json error";
                    }
                } else {
                    try {
                        // The server's own error string becomes the failure message, for example
                        // "PFS_TERMINAL_UNIQUE_ID_TOO_LONG".
                        mError = jsonObjectArticlesRoot.getString(PurchaseManager.TAG_ERROR);
                    } catch (JSONException e) {
                        mError = "json error";
                    } catch (NullPointerException f) {
                        mError = "service error";
                    }
                }
            } else {
                // no answer from the server
                mError = "service error";
            }
            // null here means registration succeeded; "service error", "json error" or a server
            // code means it failed.
            return mError;
        }

        @Override
        protected void onPostExecute(String result) {
            // super.onPostExecute is not called here, and there is no progress dialog to dismiss;
            // with a null listener the result is dropped.
            if (_callback != null) {
                if (result != null) {
                    _callback.onRegisterTerminalFailed(result);
                } else {
                    _callback.onRegisterTerminalSuccess();
                }
            }
        }
    }

    /**
     * GetPaymentInfoTask : a class to get the payment info
     */
    public class GetPaymentInfoTask extends ThreadPoolAsyncTask<java.lang.Void, java.lang.Void, String> {
        private Context _context;
        /**
         * The four values are filled only from a successful reply. They are read after the task
         * ends, in onPostExecute, where the callback receives them.
         */
        private String prepaidCharge = null;
        private String postpaidCharge = null;
        private String solde = null;
        private String situation = null;
        private OnGetPaymentInfoTaskListener _callback;
        /**
         * The amount passed to RequestURLBuilder.getPaymentInfoURL, so the server can answer for
         * that specific price.
         */
        private float _price;

        public GetPaymentInfoTask(Context c, OnGetPaymentInfoTaskListener l, float price) {
            _context = c;
            _callback = l;
            _price = price;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainActivity) _context).popupProgressDialogNotCancellable();
        }

        @Override
        protected String doInBackground(java.lang.Void... datas) {
            super.doInBackground(datas);

            String error = null;

            JsonParser jParser = JsonParser.getInstance();
            Log.v(TAG, "URL : " + RequestURLBuilder.getPaymentInfoURL(_price));
            JSONObject jsonObjectArticlesRoot = jParser.getJSONFromUrl(_context, RequestURLBuilder.getPaymentInfoURL(_price), true, true, null);

            // A null root means no usable reply and gives "service error". Malformed JSON gives
            // "json error", and a server "error" value is returned as it stands.
            if (jsonObjectArticlesRoot == null) {
                error = "service error";
            } else { // connection to internet was ok.
                // check the error tag.
                if (jsonObjectArticlesRoot.isNull(PurchaseManager.TAG_ERROR)) { // "error" tag does not exist. Data is in 'response' tag.
                    // Get the response tag
                    try {
                        JSONObject jsonResponse = jsonObjectArticlesRoot.getJSONObject(PurchaseManager.TAG_RESPONSE);

                        if (jsonResponse != null) {
                            // The keys are read in order, and each getString throws if its key is
                            // missing. If PAYMENT_SITUATION is absent, the first three values stay
                            // set, situation stays null, and the error becomes "json error".
                            prepaidCharge = jsonResponse.getString(PREPAID_CHARGE);
                            postpaidCharge = jsonResponse.getString(POSTPAID_CHARGE);
                            solde = jsonResponse.getString(SOLDE);
                            situation = jsonResponse.getString(PAYMENT_SITUATION);
                        }
                    } catch (JSONException e) {
                        error = "json error";
                    }
                } else {
                    // Set first so that, if the "error" value cannot be read as a string, the task
                    // still reports "json error" and not null, which would mean success.
                    error = "json error";
                    // "error" tag exists. Parse it.
                    try {
                        error = jsonObjectArticlesRoot.getString(PurchaseManager.TAG_ERROR);
                    } catch (JSONException e) {
                    }
                }

            }
            return error;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e(TAG, "dismissProgressDialog");
            ((MainActivity) _context).dismissProgressDialog();
            // The dialog is closed before the callback runs. A null result means success, and the
            // callback gets the four values in the order prepaid, postpaid, balance, situation.
            _callback.onGetPaymentInfoTask(result, prepaidCharge, postpaidCharge, solde, situation);
        }
    }
}
