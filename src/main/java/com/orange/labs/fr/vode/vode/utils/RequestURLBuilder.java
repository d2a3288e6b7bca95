/*
 * Assembles endpoint URLs for a video-on-demand backend and builds the app's user agent string.
 * URLs are made by joining static path segments with "/" and appending query parameters. Public
 * catalog reads (config, search, universes, articles, herozone) start from BASE. User-bound calls
 * (orders, play, trailers, tickets, terminals, bookmarks, error log) start from WT. The user info
 * builders choose between WT and WT_nosso at call time through getWT. All fields except
 * CONFIG_FILENAME are public, non-final statics, so reassigning one changes every URL built
 * afterwards.
 */
package com.orange.labs.fr.vode.vode.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.android.toolbox.Log;
import com.orange.authentication.manager.OLUssoPlatformType;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.data.Article;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds the request URLs and user agent strings used by the application.
 */
public class RequestURLBuilder {

    /**
     * Read only by getConfigURL, and the one constant here marked final.
     */
    private static final String CONFIG_FILENAME = "config.json";

    public static final String SEPARATOR = "/";

    /**
     * Path segments that the builders below join with "/"; most user paths take the shape
     * WT/PATH/PREFIX/DEVICE/USER/<segment>.
     */
    public static String BOOKMARKS = "bookmarks";
    public static String CATALOG = "catalogs";

    public static String CATEGORY = "categories";

    public static String ORDERS = "orders";

    public static String PLAY = "playablevideos";

		public static String SEARCH = "search";

    public static String SEASONS = "seasons";

    public static String TERMINALS = "terminals";

    public static String TICKETS = "tickets";

    public static String TRAILER = "trailers";

    public static String TRANSFER_TO_STB = "transferToSTB";

    public static String UNIVERSE = "universes";
		public static String HEROZONE = "herozone";
    public static String USER = "user";

		public static String USERINFO = "userInfo";

		public static String NETWORKINFO = "networkInfo";

    public static String ERRORLOG = "error/log";
    public static String VIDEOS = "videos";

    /**
     * PREFIX and DEVICE follow PATH in every backend path built here.
     */
    public static String PREFIX = "v2";
    public static String DEVICE = "VODEW";
    public static String HIGHLIGHTS = "highlights";
    public static String DETAILS = "details";
    public static String ADD_BOOKMARKS = "addBookmark.json";
    public static String MEDIA = "media";
    public static String APPNAME_CONFIG = "vode2";
    public static String APPNAME = "vode2";
    public static String STB = "videoStbUrl";
    public static String CATALOG_ID = "catalogId";
    public static String QUERY = "query";

    public static String MODEL = "model";

    public static String TERMINAL_MODEL = "terminalModel";

    public static String DEVICE_CATEGORY = "category";
    public static String DEVICE_CATEGORY_TAB = "TABLET";
    public static String DEVICE_CATEGORY_SMART = "SMARTPHONE";
    public static String DEVICE_CATEGORY_DONGLE = "DONGLE";
    public static String DEVICE_MANUFACTURER = "manufacturer";
    public static String DEVICE_TYPE = "type";
    public static String DEVICE_OS = "os";
    public static String DEVICE_OS_ANDROID = "ANDROID";
    public static String DEVICE_OS_VERSION = "osVersion";

    public static String PAYMENT_INFO = "paymentInfo";
    public static String PRICE = "price";

    public static String UNIQUE_ID = "uniqueId";
    public static String STATS_ID = "statsId";
    public static String GIFT_ID = "giftId";

    public static String ARTICLE_ID = "articleId";
    public static String COMMERCIALIZATION_ID = "commercializationId";

    public static String PROFILE_TYPE = "profileType";

    public static String PAYMENT_MODE = "paymentMode";
    public static String PAYMENT_MODE_PRE = "PREPAID";
    public static String PAYMENT_MODE_POST = "POSTPAID";

		public static String CHECK_TERMINAL = "checkTerminal";

    public static String PLAY_ID = "playId";
    public static String POSITION = "position";
    public static String CONTENT_ID = "contentId";
    public static String ORDER_ID = "orderId";
    public static String ORIGIN = "origin";

    public static String CONTENT_TITLE = "contentTitle";

    public static String ERROR_CODE = "errorCode";
    public static String PLAYER_ERROR = "PLAYER_ERROR";

    public static String PREVIEW = "preview";

  	/**
  	 * WT_SDK below is set from WT_SDK_PROD; WT_SDK_DEFAULT is only declared.
  	 */
  	public static OLUssoPlatformType WT_SDK_PROD = OLUssoPlatformType.PROD_OFR_PLATFORM;
    public static OLUssoPlatformType WT_SDK_DEFAULT = OLUssoPlatformType.PREPROD_OFR_PLATFORM;  
	/**
	 * Parts of the user agent, joined by USERAGENT_SEP in the seven-argument getUserAgent.
	 */
	public static String USERAGENT_PREFIX = "AppliVODE";
	public static String USERAGENT_PREFIX_CLETV = "LacleTV";
	public static String USERAGENT_SEP = "_";
	public static String COREREQUESTHANDLER_SUFFIX = " OrangeAppliVODE/version ";

	public static String STATSID_CLETV_OS = "Linux";
	public static String STATSID_CLETV_OS_VERSION = "Undefined";

    // Default OTVP values
    public static boolean isOTVPready = false;
    public static String OTVPLINK = "https://play.google.com/store/apps/details?id=com.orange.owtv";
    public static String OTVP_PACKAGE_NAME = "com.orange.owtv";

	public static String PATH = "vod-webapp";

	/**
	 * System properties are read once, when the class is initialised; setting the property later
	 * does not change BASE, BASE_CGU or BASE_AMP.
	 */
	public static String BASE = System.getProperty("vode.backend", "http://content-service.example");
	public static String BASE_CGU = System.getProperty("vode.terms", "https://terms-cdn.example");
	/**
	 * WT is returned by getWT only while the connection status is CONNEXION_WIFI_OK, and WT_nosso
	 * otherwise; the other user builders always use WT.
	 */
	public static String WT = "https://secure-portal.example/vode";
	public static String WT_nosso = "http://portal.example/vode";
	
	public static OLUssoPlatformType WT_SDK = WT_SDK_PROD;
	/**
	 * The prefix ends in "query=" and the suffix starts with "&", so getSearchCompletionURL can
	 * place the encoded query between them.
	 */
	public static String PREFIX_COMPLETION = "http://suggest-service.example/proxy/cmplnewtv/?query=";
	public static String SUFFIX_COMPLETION = "&originId=04-VODE&searchType=0";

	public static String BASE_AMP = System.getProperty("vode.push", "http://portal.example/amp_generic");

	public static String getConfigURL() {
		// Gives BASE + "/media/vode2/config.json" with the default segment values.
		String URL = BASE + "/" + MEDIA + "/" + APPNAME_CONFIG + "/" + CONFIG_FILENAME;
		Log.v("URL " + URL);
		return URL;
	}

    public static String postOrderVideoURL() {
		String ORDERURL = WT + "/" + PATH + "/" + PREFIX  + "/" + DEVICE + "/" + USER + "/" + ORDERS;
		Log.v("ORDER URL "+ ORDERURL);
		return ORDERURL;
	}

	// PLAY VIDEO METHODS
	public static String getPlayVideoURL(Context context, String uniqueId, String playId, String giftId) {
		// The user agent string is passed in the statsId position, so the statsId query parameter
		// carries the user agent text.
		String userAgent = getUserAgent(context);
		return getPlayVideoURL(context, uniqueId, userAgent, playId, giftId);
	}

	/**
	 * The giftId parameter is appended only when giftId is non-null. Other values go in as given.
	 * For example, playId "p1", uniqueId "u" and statsId "s" give
	 * .../user/playablevideos/p1?uniqueId=u&statsId=s.
	 */
	public static String getPlayVideoURL(Context context,String uniqueId, String statsId, String playId, String giftId) {
		if (giftId != null) {
			String PLAYURL = WT + "/" + PATH + "/" + PREFIX  + "/" + DEVICE + "/" + USER + "/" + PLAY + "/" + playId + "?" + UNIQUE_ID + "=" + uniqueId + "&" + STATS_ID + "=" + statsId + "&" + GIFT_ID + "=" + giftId;
			Log.v("PLAY URL "+ PLAYURL);
			return PLAYURL;
		} else {
			String PLAYURL = WT + "/" + PATH + "/" + PREFIX  + "/" + DEVICE + "/" + USER + "/" + PLAY + "/" + playId + "?" + UNIQUE_ID + "=" + uniqueId + "&" + STATS_ID + "=" + statsId;
			Log.v("PLAY URL "+ PLAYURL);
			return PLAYURL;
		}
	}

	public static String getVideoPosition(String playid) {
		// Same path as the play URL, without its query string.
		String URL = WT + "/" + PATH + "/" + PREFIX  + "/" + DEVICE + "/" + USER + "/" + PLAY + "/" + playid;
		Log.v("Set Video Position URL "+ URL);
		return URL;
	}

  public static String getPlayTrailerURL(String deviceType, String articleId) {

	  // The trailer path carries articleId as a segment and the caller's deviceType as the
	  // terminalModel parameter.
	  String PLAYURL = WT + "/" + PATH + "/" + PREFIX  + "/" + DEVICE + "/" + USER + "/" + TRAILER + "/" + articleId + "?" + TERMINAL_MODEL
				+ "=" + deviceType;
	  Log.v("PLAY URL "+ PLAYURL);
	  return PLAYURL;

  }

  public static String getTransferToStbURL(String playtrailerId) {
	  String TRANSFERURL = WT + "/" + PATH + "/" + PREFIX  + "/" + DEVICE + "/" + USER + "/" + TRANSFER_TO_STB + "?" + PLAY_ID + "=" + playtrailerId;
	  Log.v("TRANSFER URL "+ TRANSFERURL);
	  return TRANSFERURL;
  }

	// SIGNIN / REGISTER METHODS
	public static String getGetTicketsURL() {
		String TicketsURL = WT + "/" + PATH + "/" + PREFIX + "/" + DEVICE  + "/" + USER + "/" + TICKETS;
		Log.v("Tickets URL " + TicketsURL);
		return TicketsURL;
	}

  public static String getTerminalModelString(Context context) {
	  // Gives "TABLET_ANDROID" or "SMARTPHONE_ANDROID", depending on VODE.isTablet.
	  return (VODE.isTablet(context)?(DEVICE_CATEGORY_TAB):(DEVICE_CATEGORY_SMART)) + "_" + DEVICE_OS_ANDROID;
  }

  public static String postRegisterTerminalURL() {
	  String RegisterTerminalURL = WT + "/" + PATH + "/" + PREFIX  + "/" + DEVICE + "/" + USER + "/" + TERMINALS;
	  Log.v("RegisterTerminal URL "+ RegisterTerminalURL);
	  return RegisterTerminalURL;
  }

	/**
	 * Keys and values are appended with their toString form, in the map's own iteration order. "&"
	 * goes only between entries, so {a=1, b=2} gives .../terminals/model?a=1&b=2 (or b first). A
	 * null or empty map gives the bare path with no "?".
	 */
	public static String getModelURL(final Context context, Map params) {
		StringBuilder ModelURL = new StringBuilder();
		ModelURL.append(WT + "/" + PATH + "/" + PREFIX + "/" + DEVICE + "/" + USER + "/" + TERMINALS + "/" + MODEL);

		if(params != null && params.size() > 0) {
			ModelURL.append('?');

			Iterator it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry)it.next();
				ModelURL.append(pair.getKey() + "=" + pair.getValue());
				if(it.hasNext()) {
					ModelURL.append('&');
				}
			}
		}

		Log.v("Model URL "+ ModelURL.toString());
		return ModelURL.toString();
	}

	public static String getPaymentInfoURL(float locPrice) {
		// The float is turned into text by string concatenation: 4.99f gives "price=4.99" and 5f
		// gives "price=5.0".
		String PaymentInfoURL = WT + "/" + PATH + "/" + PREFIX + "/" + DEVICE + "/" + USER  + "/" + ORDERS + "/" + PAYMENT_INFO + "?" + PRICE +"=" + locPrice;
		Log.v("getPaymentInfo URL "+ PaymentInfoURL);
		return PaymentInfoURL;
	}

	// SEARCH METHODS
	public static String getSearchURL() {
		// Ends in "query=" with nbResults=0 already set; getSearchResultURL appends the encoded
		// query to this.
		String SearchURL = BASE + "/" + PATH + "/" + PREFIX + "/" + DEVICE + "/" + SEARCH+ "?nbResults=0&" + QUERY + "=";
		Log.v("Search URL "+ SearchURL);
		return SearchURL;
	}

	// UNIVERSES METHODS
	public static String getPreviewURL(String origin) {
		// Shares the universes/<origin> base with getCategoriesURL and adds the preview segment.
		String URL = BASE  + "/" + PATH + "/" + PREFIX + "/" + DEVICE + "/" + UNIVERSE + "/" + origin + "/" + PREVIEW;
		Log.v("Preview Universe URL " + URL);
		return URL;
	}

	public static String getCategoriesURL(String origin) {
		String categoryURL = BASE  + "/" + PATH + "/" + PREFIX + "/" + DEVICE + "/" + UNIVERSE + "/" + origin ;
		Log.v("Categories URL "+ categoryURL);
		return categoryURL;
	}

	// ARTICLES METHODS
	public static String getArticlesURL(String categoryExternalId, String origin) {
		// Built on getCategoriesURL, so the result is
		// BASE/.../universes/<origin>/categories/<categoryExternalId>.
		String articleURL = getCategoriesURL(origin) + "/" + CATEGORY + "/" + categoryExternalId;
		Log.v("Articles URL "+ articleURL);
		return articleURL;
	}

	/**
	 * contentType is matched exactly and case-sensitively against "VIDEO" and "SEASON". Any other
	 * type logs an error and returns null, so callers must handle a null URL. A null contentType
	 * throws NullPointerException at compareTo.
	 */
	public static String getArticleDetailsURL(String ExternalId,String contentType,String origin) {
	String URL = null;

		if (contentType.compareTo("VIDEO") == 0) {
		URL = BASE  + "/" + PATH + "/" + PREFIX + "/" + DEVICE + "/" + CATALOG + "/" + origin + "/" + VIDEOS + "/" + ExternalId;
		Log.v("Video ArticleDetails URL "+ URL);
		} else if (contentType.compareTo("SEASON") == 0) {
		URL = BASE  + "/" + PATH + "/" + PREFIX + "/" + DEVICE + "/" + CATALOG + "/" + origin + "/" + SEASONS + "/" + ExternalId;
		Log.v("Season ArticleDetails URL "+ URL);
		} else {
		Log.e("Error requesting article detail URL for article type " + contentType);
		}
		return URL;
	}

	// PROGRAM METHODS
	public static String getArticlesHerozoneURL(String origin) {
		// The herozone segment comes after universes/<origin>, like the preview and categories
		// URLs.
		String URL = BASE  + "/" + PATH + "/" + PREFIX + "/" + DEVICE + "/" + UNIVERSE + "/" + origin + "/" + HEROZONE;
		Log.v("ArticlesHerozoneURL URL "+ URL);
		return URL;
	}

	public static String getBookmarks() {
		String getBookmarksURL = WT + "/" + PATH + "/" + PREFIX + "/" + DEVICE + "/" + USER + "/" + BOOKMARKS;
		Log.v("getBookmark URL "+ getBookmarksURL);
		return getBookmarksURL;
	}

	public static String addBookmark(Article article) {
		// Builds the same URL as getBookmarks.
		String addBkmURL = WT + "/" + PATH + "/" + PREFIX + "/" + DEVICE + "/" + USER + "/" + BOOKMARKS;
		Log.v("addBookmark URL "+ addBkmURL);
		return addBkmURL;
	}

	// USER METHODS
	public static String getUserInfoURL() {
		// Uses getWT rather than WT, so the host depends on the connection status at the moment of
		// the call.
		String getUserInfoURL = getWT() + "/" + PATH + "/" + PREFIX + "/" + DEVICE + "/" + USER + "/" + USERINFO;
		Log.v("URL " + getUserInfoURL);
		return getUserInfoURL;
	}

	public static String getUserLocInfoURL() {
		RightAccessManager.getInstance().getConnexionStatus();
		// Also picks its host through getWT; unlike most builders here, it does not log the URL.
		String getUserLocInfoURL = getWT() + "/" + PATH + "/" + PREFIX + "/" + DEVICE + "/" + USER + "/" + NETWORKINFO;
		return getUserLocInfoURL;
	}

	public static String getUserStbIdURL() {
		// Ends in "?" so that the caller can append query parameters directly.
		String URL = WT + "/" + PATH + "/" + PREFIX + "/" + DEVICE + "/" + USER + "/" + STB + "?" ;
		Log.v("URL " + URL);
		return URL;
	}

    public static String getUserAgent(Context context) {
        // Fills in "Android" and the running device's OS release, manufacturer and device name
        // from Build.
        return getUserAgent(context, "Android", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.DEVICE);
    }

    public static String getUserAgent(Context context, String deviceOS, String osVersion, String manufacturer, String device) {
        return getUserAgent(context, USERAGENT_PREFIX, deviceOS, osVersion, manufacturer, device);
    }

    public static String getUserAgent(Context context, String appName, String deviceOS, String osVersion,String manufacturer, String device) {
        // Passes a null appVersion, so the seven-argument overload works out the version itself.
        return getUserAgent(context, appName, deviceOS, null, osVersion, manufacturer, device);
    }

	/**
	 * A null or empty appVersion is resolved first. appName equal to USERAGENT_PREFIX_CLETV gives
	 * "Undefined". Any other name gives the installed package's versionName, or "x.x" if the
	 * lookup throws. The fields are then joined with "_" in this order: appName, deviceOS,
	 * appVersion, manufacturer, device, osVersion. osVersion goes last even though it is passed
	 * before manufacturer, e.g. "AppliVODE_Android_2.1_Maker_dev_9".
	 */
	public static String getUserAgent(Context context, String appName, String deviceOS, String appVersion, String osVersion,String manufacturer, String device) {
		if (TextUtils.isEmpty(appVersion)) {
            if (USERAGENT_PREFIX_CLETV.equals(appName)) {
                appVersion = STATSID_CLETV_OS_VERSION;
            } else {
            	// This default stays only if getPackageInfo throws; the exception is printed and
            	// then swallowed.
            	appVersion = "x.x";
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    appVersion = pInfo.versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
		return appName + USERAGENT_SEP + deviceOS + USERAGENT_SEP + appVersion + USERAGENT_SEP + manufacturer + USERAGENT_SEP + device + USERAGENT_SEP + osVersion;
	}

	public static String getCoreRequestHandlerSuffix() {
		return COREREQUESTHANDLER_SUFFIX;
	}

	public static String getSearchCompletionURL(String query) {
		try {
			// URLEncoder uses form encoding, so "star wars" becomes "star+wars". If the charset is
			// rejected, the query is used unencoded.
			query = URLEncoder.encode(query, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String SearchCompletionURL = PREFIX_COMPLETION  + query + SUFFIX_COMPLETION;
		Log.v("SearchCompletion URL "+ SearchCompletionURL);
		return SearchCompletionURL;
	}

	public static String getSearchResultURL(String query) {
		try {
			query= URLEncoder.encode(query, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The encoded query goes straight after the "query=" that getSearchURL ends with.
		String SearchResultURL = getSearchURL() + query;
		Log.v("SearchResult URL "+ SearchResultURL);
		return SearchResultURL;
	}


	// AMP
	public static String getAMPManageSubscriptionURL() {
		// Each push-service URL is BASE_AMP plus "/getService?action=" and a fixed action name;
		// only the action differs across these four methods.
		String AMP_URL = BASE_AMP + "/getService?action=manageSubscriptions";
		Log.v("AMPManageSubscription URL "+ AMP_URL);
		return AMP_URL;
	}

	public static String getAMPGetUnsubscriptionURL() {
		String AMP_URL = BASE_AMP + "/getService?action=unsubscribeAll";
		Log.v("AMPGetUnsubscription URL "+ AMP_URL);
		return AMP_URL;
	}

	public static String getAMPGetSubscriptionURL() {
		String AMP_URL = BASE_AMP + "/getService?action=getSubscriptions";
		Log.v("AMPGetSubscription URL "+ AMP_URL);
		return AMP_URL;
	}

  public static String getAMPGetVersionURL() {
      String AMP_URL = BASE_AMP + "/getService?action=getVersioning";
      Log.v("AMPGetVersion URL " + AMP_URL);
      return AMP_URL;
  }

	// REMOTE STB
	public static String getRemoteSTBPlayURL(String ip, String port, String boxId, int vod_type){
		String REMOTE_STB_REST_URL;
		// A vod_type of 0 selects the first command form, and any other value selects the second.
		// boxId.toString() throws NullPointerException if boxId is null.
		if(vod_type == 0){
			REMOTE_STB_REST_URL = "http://" + ip + ":" + port + "/remoteControl/cmd?operation=07&id="+boxId.toString()+"&type=0&request=1&code=0000";
		}
		else{
            REMOTE_STB_REST_URL = "http://" + ip + ":" + port + "/remoteControl/cmd?operation=06&id="+boxId.toString()+"&type=2&resume=99999";
		}
		Log.v("RemoteSTBPlay URL "+ REMOTE_STB_REST_URL);
		return REMOTE_STB_REST_URL;
	}

  public static String postErrorLogURL() {
    // ERRORLOG contains a "/", so this adds two segments, .../user/error/log.
    String ErrorLogURL = WT + "/" + PATH + "/" + PREFIX + "/" + DEVICE + "/" + USER + "/" + ERRORLOG;
    Log.v("ErrorLog URL " + ErrorLogURL);
    return ErrorLogURL;
  }

	/*
	 * Make sure we adapt URL accordingly to sso state
	 */
	private static String getWT() {
		// Read on every call, so a status change takes effect on the next URL built.
		int connexionStatus = RightAccessManager.getInstance().getConnexionStatus();
		if (connexionStatus == RightAccessManager.CONNEXION_WIFI_OK) {
			return WT;
		} else {
			return WT_nosso;
		}
	}
}
