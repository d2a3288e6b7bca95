package com.orange.labs.fr.vode.vode.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Xml;

import com.android.toolbox.Log;
import com.android.toolbox.thread.ThreadPoolAsyncTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.accountmanager.User;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlSerializer;

public class VODENotificationManager {

	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	// bundled parameter
	public static final String EXTRA_MESSAGE = "message";

	/* ***** categories ********** */
	public static final String CATEGORY_EDITO = "EDITO";
	public static final String CATEGORY_LOCATION = "LOCATION"; // category: Location
	public static final String ALL_TYPES = "all_types";
	
	/* *****status code ********** */
	public static final int STATUS_ON = 1;
	public static final int STATUS_OFF = 0;

	private static String TAG = "VODENotificationManager";
	// The sender ID located in the url of the google developpers console
	private static String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private String regid = null; // The  random token obtained from GCM Server
	private Context _context;
	private GoogleCloudMessaging gcm;
	private volatile boolean sub_edito = false;
	private volatile boolean sub_loc = false;

	/**
	 * "0" means no subscribed version is known.
	 */
	private String lastSubscribedFor_Version_Name = "0"; // application.build version name we subscribe last on

	private static VODENotificationManager sInstance = null;

	/**
	 * The instance is created lazily on first call and then always returned.
	 */
	public static VODENotificationManager getInstance() {
		if (sInstance != null)
			return sInstance;

		sInstance = new VODENotificationManager();
		return sInstance;
	}

	public void initialize(Context context) {
		_context = context;
		// sub_edito only becomes true after RegisterToAMPTask has read its response. Repeated
		// calls before that each send a new subscription.
		if(!(this.sub_edito)){ //Subscribe to category: Edito
			Log.d("TRACKNOTIF - user info : subscription AMP edito");
			String[] params = new String[2];
			params[0] = CATEGORY_EDITO;
			params[1] = ALL_TYPES;
			getToken(params);
		}
	}
	
	public void location_initialize(Context context){
		_context = context;
		if(!(this.sub_loc)) { //Subscribe to category: Location only if the user is connected
			Log.d("TRACKNOTIF - user info : subscription AMP location");
			User currentUser = RightAccessManager.getInstance().getCurrentUser(); 
			// Location subscription needs a connected user with a non-null get_ise(), whose value
			// is sent as the parameter. Otherwise nothing happens.
			if(currentUser != null && currentUser.get_ise() != null) {
				String[] params = new String[2];
				params[0] = CATEGORY_LOCATION; //category Location
				params[1] = currentUser.get_ise();
				getToken(params);
			}
		}		
	}
	
	/**
	 * This relies on _context set by an earlier initialize call.
	 */
	public void unSubscribeAll() {
		unSubscribeAll(this._context);
	}
		
	public void unSubscribeAll(Context context) {
		this.sendUnregistrationInfosToAMP(this.regid, STATUS_OFF, context);
	}
	
	private void sendUnregistrationInfosToAMP(String token, int status) {
		this.sendUnregistrationInfosToAMP(token, status,this._context);
	}
	
	/**
	 * Start the AMP unsubscription task; token and status are not sent
	 * @param token
	 * @param status
	 */
	private void sendUnregistrationInfosToAMP(String token, int status,Context context) {
		// Both subscription flags are cleared only after the unsubscribe response body has been
		// read without an exception.
		new UnregisterToAMPTask(context).execute();
		return;
	}

	/**
	 * Make the XML body to request OMA AMP SDM server and execute registration
	 */
	private void sendRegistrationInfosToAMP(String token, String category, String types, int status) {
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

/**
 * Example
 * <subscriptions channel="GCM">
 * <token>badc0ffe</token>
 * <subscription>
 * <category>EDITO</category>
 * <parameter>Button clicked</parameter>
 * <status>0</status>
 * </subscription>
 * </subscriptions>
 */

		try {
			// If serialization throws part way, the partial text in writer is still posted below.
			serializer.setOutput(writer);
			serializer.startDocument(null, true);
			serializer.startTag(null, "richmediarequest");
			serializer.startTag(null, "subscriptions");
			serializer.attribute(null, "channel", "GCM");
			serializer.startTag(null, "token");
			// A null token or parameter yields an empty element rather than an omitted one.
			if(token != null)
				serializer.text(token);
			serializer.endTag(null, "token");
			serializer.startTag(null, "subscription");
			serializer.startTag(null, "category");
			serializer.text(category);
			serializer.endTag(null, "category");
			serializer.startTag(null, "parameter");
			if(types != null)
				serializer.text(types);
			serializer.endTag(null, "parameter");
			serializer.startTag(null, "status");
			// STATUS_ON and STATUS_OFF go out as "1" and "0".
			serializer.text(String.valueOf(status));
			serializer.endTag(null, "status");
			serializer.endTag(null, "subscription");		
			serializer.endTag(null, "subscriptions");
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		new RegisterToAMPTask(_context).execute(writer.toString());
	}

	/**
	 * params[0] must be the complete XML body built by sendRegistrationInfosToAMP. doInBackground
	 * always returns null.
	 */
	public class RegisterToAMPTask extends ThreadPoolAsyncTask<String, Void, String> {
		private Context _context;

		public RegisterToAMPTask(Context c){
			_context = c;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			super.doInBackground(params);
			
			// If the ANDROID_ID lookup throws, the header is sent with an empty value.
			String aid="";
			try {
				aid = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			String UserAgent = RequestURLBuilder.getUserAgent(_context);

			Log.v("TRACKNOTIF", "TRACKNOTIF push notif subscribe for : " + params[0]);
			Log.v("TRACKNOTIF", "TRACKNOTIF push notif subscribe X_AMP_MID " + aid);
			Log.v("TRACKNOTIF", "TRACKNOTIF push notif subscribe X_AMP_UA " + UserAgent);

			// Create a new HttpClient and Post Header

			HttpPost httppost = new HttpPost(RequestURLBuilder.getAMPManageSubscriptionURL());

			try {
				// Create the string entity with the UTF-8 encode type
				StringEntity se = new StringEntity(params[0], "UTF-8");

				// Content type
				se.setContentType("application/atom+xml");
				httppost.addHeader("X_AMP_MID", aid);
				httppost.addHeader("X_AMP_UA",UserAgent);
				Log.v("push notif send xml " + params[0]);
				// Attach the body to the request
				httppost.setEntity(se);

			} catch (UnsupportedCharsetException e2) {
				e2.printStackTrace();
				return null;
			}

			// Make the call to the server
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse;
			String str = "";

			try {
				httpResponse = httpClient.execute(httppost);
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
				httpClient.getConnectionManager().shutdown();
				return null;
			} catch (IOException e1) {
				e1.printStackTrace();
				httpClient.getConnectionManager().shutdown();
				return null;
			}
			
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.v("TRACKNOTIF - push notif statusCode=" + statusCode);

			// read response
			InputStream is;
			try {
				is = httpResponse.getEntity().getContent();
				str = convertStreamToString(is);
				Log.v("TRACKNOTIF",
						"TRACKNOTIF POST SUBS" + str);
				// These flags live on the outer manager. They are set once the POST response body
				// has been read with a 2xx status code. The body is checked for EDITO first, so
				// an XML containing both strings only sets sub_edito.
				if(statusCode >= 200 && statusCode < 300){
					if(params[0].contains(VODENotificationManager.CATEGORY_EDITO)){
						sub_edito = true;
					}else if (params[0].contains(VODENotificationManager.CATEGORY_LOCATION)){
						sub_loc = true;
					}
				}

			} catch (IllegalStateException e2) {
				e2.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			// ////// get
			HttpGet httpget = new HttpGet(RequestURLBuilder.getAMPGetSubscriptionURL());
			httpget.addHeader("X_AMP_MID", aid);
			httpget.addHeader("X_AMP_UA",UserAgent);
			HttpResponse httpResponseGet;
			try {
				httpResponseGet = httpClient.execute(httpget);
				statusCode = httpResponseGet.getStatusLine().getStatusCode();
				Log.v("TRACKNOTIF - get notif statusCode=" + statusCode);
				// read response
				try {
					is = httpResponseGet.getEntity().getContent();
					str = convertStreamToString(is);
					Log.v("TRACKNOTIF",
							"TRACKNOTIF GET SUBS" + str);

				} catch (IllegalStateException e2) {
					e2.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			httpClient.getConnectionManager().shutdown();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		// ////// method to read http response
		private String convertStreamToString(InputStream is) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					// Lines are joined with a single space, so the result ends with a trailing
					// space, or is empty for an empty body.
					sb.append(line + " ");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return sb.toString();
		}

	}
	
	/**
	 * No parameters are used. The device is identified only by the X_AMP_MID and X_AMP_UA headers.
	 */
	public class UnregisterToAMPTask extends ThreadPoolAsyncTask<String, Void, String> {
		private Context _context;

		public UnregisterToAMPTask(Context c){
			_context = c;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			super.doInBackground(params);
			String aid="";
			try {
				aid = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			String UserAgent = RequestURLBuilder.getUserAgent(_context);
			// ////// UNsubscribe
			Log.v("TRACKNOTIF - push notif UNsubscribe X_AMP_MID "
					+ aid);
			Log.v("TRACKNOTIF - push notif UNsubscribe X_AMP_UA "
					+ UserAgent);

			// ////// get
			HttpGet httpget = new HttpGet(RequestURLBuilder.getAMPGetUnsubscriptionURL());
			httpget.addHeader("X_AMP_MID", aid);
			httpget.addHeader("X_AMP_UA",UserAgent);
			// Make the call to the server
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponseGet = httpClient.execute(httpget);
				int statusCode = httpResponseGet.getStatusLine().getStatusCode();
				Log.v("TRACKNOTIF - UNsubscribe notif statusCode=" + statusCode);
			
				// read response
				try {
					InputStream is  = httpResponseGet.getEntity().getContent();
					BufferedReader in = new BufferedReader(new InputStreamReader(is));
			        StringBuffer sb = new StringBuffer("");
			        String line = "";
			        String NL = System.getProperty("line.separator");
			        while ((line = in.readLine()) != null) {
			            sb.append(line + NL);
			        }
			        in.close();
			        String str = sb.toString();
					Log.v("TRACKNOTIF - push notif UNsubscribe httpresponse = "+ str);

					// After this, the next initialize or location_initialize call subscribes
					// again.
					sub_edito = false;
					sub_loc = false;

				} catch (IllegalStateException e2) {
					e2.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			httpClient.getConnectionManager().shutdown();


			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Get the GCM registration ID and subscribe to AMP; may be empty while the
	 * registration runs in background
	 * @return registration ID for GCM
	 */
	public String getToken(String[] params){
		// Use the Singleton instance if the registrationId is already registered
		if (regid != null && regid.length() != 0) {
			this.sendRegistrationInfosToAMP(regid, params[0], params[1], STATUS_ON);
			return regid;
		}

		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(_context);
			boolean newVersion = getRegistrationId(_context); // note that regid
																// may be
																// changed

			// If there is no registration ID or if app  version changed,
			// register in background.
			if (!(regid.isEmpty()) && !(newVersion)) {
				this.sendRegistrationInfosToAMP(regid, params[0], params[1], STATUS_ON); // Register it
				return regid;
				
			} else {
				// Register AMP subcribe inside..
				registerInBackground(params);
			}

		} else {
			Log.i(TAG, "TRACKNOTIF - No valid Google Play Services APK found.");
		}

		// This may still be empty when the background registration has just started.
		return regid;
	}

	/**
	 * Get the lastAppVersion subscription
	 * @return LastAppVersionSubscription
	 */
	public String getSubscribedForVersion() {
		return lastSubscribedFor_Version_Name;
	}

	/**
	 * Make now the last AppVersionSubscription = current appVersion
	 */
	public void resetSubscribedForVersion() {
		
		try {
			PackageInfo packageInfo;
			packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			this.lastSubscribedFor_Version_Name = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			this.lastSubscribedFor_Version_Name = "0";
			e.printStackTrace();
		}
		//save it..
		if (! this.lastSubscribedFor_Version_Name.equalsIgnoreCase("0")) storeRegistrationId(_context);
	}

	/**
	 * Assign the sender_id in google cloud console API key
	 * @param SENDER_ID
	 */
	public static void setSENDER_ID(String SENDER_ID) {
		VODENotificationManager.SENDER_ID = SENDER_ID;
	}
	
	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, log the reason.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i(TAG, "TRACKNOTIF - GCM error : " + resultCode);

			} else {
				Log.i(TAG, "TRACKNOTIF - This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Check if there is a registrationId in the application preferences, also verify the app version and
     * subcribed app version with the one installed and running : the regisration is processed as obsolete
     * if it das not match.
	 *
	 * @param context application's context.
	 * @return the true if the registration is obsolete and has to be renewed
	 */
	private boolean getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		regid = prefs.getString(PROPERTY_REG_ID, "");
		if (regid.isEmpty()) {
			Log.i(TAG, "TRACKNOTIF - Registration not found.");
			return false;
		}
		
		// "0" is the default when a registration ID exists but no version was saved with it.
		lastSubscribedFor_Version_Name = prefs.getString(PROPERTY_APP_VERSION, "0");//store name of the last subscribed app version

		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		try {
			String appVersionName;
			appVersionName = getAppVersion(context);
			if (! lastSubscribedFor_Version_Name.equalsIgnoreCase(appVersionName)) {
				Log.i(TAG, "TRACKNOTIF - App version changed.");
				return true;
			}
		} catch (RuntimeException e) {
			// if we can't get the app version name, register again
			return true;
		}
		
		return false;
	}

	/**
	 * get the version name of the package
	 * @param context
	 * @return
	 */
	private static String getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen
			throw new RuntimeException("TRACKNOTIF - Could not get package name: " + e);
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app version name in the application's
	 * shared preferences.
	 */
	private void registerInBackground(final String[] params) {
		new ThreadPoolAsyncTask<String[], Void, String>() {
			@Override
			protected String doInBackground(String[]... arg0) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(_context);
					}
					// This needs SENDER_ID to have been set through setSENDER_ID before the first
					// registration.
					regid = gcm.register(SENDER_ID);
					msg = "TRACKNOTIF GCM Device registered with SENDER ID : " + SENDER_ID + ", got registration ID=" + regid;
					Log.v("TRACKNOTIF", msg);

					// Persist the regID - no need to register again.
					resetSubscribedForVersion(); //store the possible new AppVersion on preference
				} catch (IOException ex) {
					msg = "TRACKNOTIF GCM Error :" + ex.getMessage();
					Log.v("TRACKNOTIF", msg);
					return null;
				}
				return msg;
			}
			@Override
			protected void onPostExecute(String msg) {
				super.onPostExecute(msg);
                // Nothing is sent after an IOException in gcm.register, so a later call retries.
                if (msg != null)
                sendRegistrationInfosToAMP(regid, params[0], params[1], STATUS_ON); // Register it
			}
		}.execute(params, null, null);
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// This ignores the argument and uses _context, so initialize or location_initialize must
		// have run first. The preferences file is named after TAG.
		return _context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	/**
	 * Stores the registration ID and the app version name in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 */
	private void storeRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String appVersion = getAppVersion(context);
		Log.i(TAG, "TRACKNOTIF - Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regid);
		// This writes lastSubscribedFor_Version_Name, not appVersion. appVersion is only logged
		// here.
		editor.putString(PROPERTY_APP_VERSION, lastSubscribedFor_Version_Name);
		editor.commit();
	}
}
