/*
 * Launch entry point that forwards to the app's real screens and finishes immediately. A
 * root-of-task launch goes to SplashActivity and any other launch goes to MainActivity, both with
 * clear-top and single-top flags. Incoming extras are forwarded. A data URI, if present, is added
 * as a string under "deep_link2", and a bundle is created when the intent had none.
 */
package com.orange.labs.fr.vode.vode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.orange.labs.fr.vode.R;

public class EntryActivity extends Activity {

    private static final String TAG = EntryActivity.class.getSimpleName();

    /**
     * Public extra keys and page-name values for other code; onCreate forwards extras as a whole
     * and reads none of these keys itself.
     */
    public static final String EXTRA_PAGENAME = "pageName";
    public static final String EXTRA_PARAMS = "params";
    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_UNIVERSEID = "universeId";
    public static final String EXTRA_CATEGORYID = "categoryId";
    public static final String EXTRA_VIDEOID = "videoId";

    public static final String GOTO_PAGE = "goToPage";
    public static final String UNE = "ALaUne";
    public static final String CATEGORY = "FicheCategorie";
    public static final String CATALOG = "Catalogue";
    public static final String FAVORIS = "MesFavoris";
    public static final String VIDEOS = "MesVideos";
    public static final String ACCOUNT = " MonCompte";
    public static final String VIDEO = "ficheInfo";
    public static final String SEASON = "ficheInfoSaison";
    public static final String PASS = "PassVideo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent startAppliIntent;

            if (isTaskRoot()) {
                Log.e(TAG, "creating SplashActivity activity from entry");
                startAppliIntent = new Intent(this, SplashActivity.class);
                startAppliIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            } else {
                Log.e(TAG, "creating MainActivity activity from entry");
                startAppliIntent = new Intent(this, MainActivity.class);// main activity
                startAppliIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

            Intent intent = getIntent();

            if (intent != null) {
                // The ternary yields the same value as getExtras() alone: null when the intent
                // carries no extras.
                Bundle extra = (intent.getExtras() != null) ? intent.getExtras() : null;

                // Example: a launch with a data string and no extras gets a new bundle holding
                // only deep_link2; with existing extras the key is added to those.
                if (intent.getDataString() != null) {
                    Log.v(TAG, "entry : " + intent.getDataString());
                    extra = (extra != null) ? extra : new Bundle();
                    extra.putString("deep_link2", intent.getDataString());
                }

                if (extra != null) {
                    Log.v(TAG, "entryy : adding extra");
                    startAppliIntent.putExtras(extra);
                }
            }

            startActivity(startAppliIntent);
            this.finish();
        }

    /**
     * Inflates the entry menu; returning true lets it be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.entry, menu);
        return true;
    }



}
