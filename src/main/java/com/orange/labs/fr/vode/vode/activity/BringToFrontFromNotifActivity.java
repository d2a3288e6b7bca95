/*
 * Relays a notification tap to the right screen and then finishes. When this activity is the task
 * root, the app starts from SplashActivity; otherwise an existing MainActivity is brought forward.
 * Every extra from the incoming intent is copied onto the launched intent, so notification data
 * reaches whichever activity opens.
 */
package com.orange.labs.fr.vode.vode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BringToFrontFromNotifActivity extends Activity {

    public static final String TAG = "BringToFrontFromNotifActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent startAppliIntent;
            if (isTaskRoot()) {
                Log.e(TAG, "creating SplashActivity activity from BringToFrontFromNotif");
                startAppliIntent = new Intent(this, SplashActivity.class);

            } else {
                Log.e(TAG, "creating MainActivity activity from BringToFrontFromNotif");
                startAppliIntent = new Intent(this, MainActivity.class);// main activity

                // reuse the existing MainActivity and drop the activities above it
                startAppliIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

        // Copying happens after the branch so both targets get the same extras; an intent without
        // extras gives a null bundle, which is skipped.
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        if (extra != null) {
            startAppliIntent.putExtras(extra);
        }

        startActivity(startAppliIntent);

        this.finish();
    }
}
