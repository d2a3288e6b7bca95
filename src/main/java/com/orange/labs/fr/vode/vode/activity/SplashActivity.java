/*
 * Splash screen that loads startup data and then hands over to MainActivity. onCreate prepares the
 * MainActivity intent with the incoming extras, starts GetConfigTask on the thread pool, and lays
 * out the screen for phone or tablet. When the configuration arrives, GetUserLocInfoTask runs; its
 * callback records whether the user is in an allowed country and requests the "vod" preview
 * universe. Whether that request succeeds or fails, a delayed message goes to the Handler built in
 * onResume, which starts MainActivity with a fade and finishes the splash.
 */
package com.orange.labs.fr.vode.vode.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.toolbox.thread.ThreadPoolAsyncTask;
import com.microsoft.azure.engagement.EngagementAgent;
import com.microsoft.azure.engagement.EngagementConfiguration;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.core.DataManager;
import com.orange.labs.fr.vode.vode.core.GetConfigTask;
import com.orange.labs.fr.vode.vode.core.GetUserLocInfoTask;
import com.orange.labs.fr.vode.vode.data.Category;
import com.orange.labs.fr.vode.vode.managers.LogErrorManager;
import com.orange.labs.fr.vode.vode.managers.PlayManager;

import java.util.List;

public class SplashActivity extends AppCompatActivity implements GetUserLocInfoTask.GetUserLocInfoInterface {

	private int count = 0;

    /**
     * Static, so it lasts for the whole process: only the first splash shown in the process gets
     * the first-loading text.
     */
    private static boolean firstStart = true;

	private Intent startAppliIntent;
	/**
	 * Message code the handler reacts to; any other what value is ignored.
	 */
	private final int INTENT = 1;
	
	/**
	 * Recreated on each onResume; onGetUserLocInfoComplete posts to whichever instance is current
	 * at that moment.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EngagementConfiguration ec = new EngagementConfiguration();
		ec.setConnectionString("Endpoint=france.device.mobileengagement.windows.net;SdkKey=YOUR_SDK_KEY;AppId=YOUR_APP_ID");
		EngagementAgent.getInstance(this).init(ec);

		Log.e("SplashActivity", "creating MainActivity activity from splash");
		startAppliIntent = new Intent(getApplicationContext(), MainActivity.class);// main activity
        startAppliIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Intent intent = getIntent();
        Bundle extra =  intent.getExtras();
        if (extra != null) {
            startAppliIntent.putExtras(extra);
        }

		// On config error this path goes no further. The NO_CONFIG message is logged through
		// ErrorLogTask only when the connection status is 3G or wifi OK, and no location lookup or
		// handoff is started from here.
		final GetConfigTask tsk = new GetConfigTask(getApplicationContext(), new GetConfigTask.GetConfigInterface() {

			@Override
			public void onGetConfigComplete() {
				// The activity is passed both as the context and as the GetUserLocInfoInterface
				// listener.
				GetUserLocInfoTask mGetUserLocInfoTask = new GetUserLocInfoTask(SplashActivity.this, SplashActivity.this);
				ThreadPoolAsyncTask.execute(mGetUserLocInfoTask);
			}

			@Override
			public void onError() {

				final String errorMsg = getResources().getString(R.string.NO_CONFIG);

				if (RightAccessManager.getInstance().getConnexionStatus() == RightAccessManager.CONNEXION_3G ||
						RightAccessManager.getInstance().getConnexionStatus() == RightAccessManager.CONNEXION_WIFI_OK) {
					LogErrorManager.ErrorLogTask errTsk = LogErrorManager.getInstance().new ErrorLogTask(getApplicationContext(),
							PlayManager.getInstance().getCurrentArticle(), -2, -2, errorMsg);
				ThreadPoolAsyncTask.execute(errTsk);
				}

			}
			
		});
		ThreadPoolAsyncTask.execute(tsk);
		
		setContentView(R.layout.activity_splash);

		// gestion de l'orientation
		int orientation;

		// Phones are locked to portrait and show the portrait splash image; tablets use sensor
		// landscape and show the landscape image.
		if (!VODE.isTablet(this)) {
			findViewById(R.id.splash_landscape).setVisibility(View.INVISIBLE);
			findViewById(R.id.splash_portrait).setVisibility(View.VISIBLE);

			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			setRequestedOrientation(orientation);
		} else {

			findViewById(R.id.splash_landscape).setVisibility(View.VISIBLE);
			findViewById(R.id.splash_portrait).setVisibility(View.INVISIBLE);


			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			setRequestedOrientation(orientation);
		}

		final TextView desciption = (TextView) findViewById(R.id.description);
		final TextView waiting = (TextView) findViewById(R.id.loading_text);

        if (firstStart) {
            waiting.setText(R.string.first_loading_splashscreen);
            firstStart = false;
        }

		Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// orientation can only be portrait or sensor landscape here. The description therefore
		// takes half the display height on phones and a quarter on tablets, e.g. 960 px or 480 px
		// on a 1920 px high display.
		if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE &&
				orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE &&
				orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
			desciption.setHeight((int) (0.5 * (double) display.getHeight()));
		} else {
			desciption.setHeight((int) (0.25 * (double) display.getHeight()));
		}

		return;
	}

	@Override
	public void onGetUserLocInfoComplete(boolean inAllowedCountry) {
		RightAccessManager.getInstance().setInAllowedCountry(inAllowedCountry);

		// GEt les data initiales de général
		DataManager.getInstance().getPreviewUniverse("vod", new DataManager.UpdateCategoryDataInterface() {
			@Override
			public void onGetCategoryComplete(List<Category> listCat, String univers) {
                handler.sendEmptyMessageDelayed(INTENT, 200);
			}

			@Override
			public void onError(String error) {
                handler.sendEmptyMessageDelayed(INTENT, 200);
            }
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// On INTENT it starts MainActivity, replaces the default transition with a fade, and
		// finishes so the splash leaves the back stack.
		handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case (INTENT):
						startActivity(startAppliIntent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						finish();
						break;
					}
				}
			};
		
	}

	
}
