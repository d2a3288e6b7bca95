/*
 * Trampoline activity that never stays on screen. If it is the root of its task, no other activity
 * of the app sits beneath it, so it launches EntryActivity and then finishes. Otherwise it
 * finishes at once, which reveals the existing task.
 */
package com.orange.labs.fr.vode.vode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BringToFrontActivity extends Activity {

    public static final String TAG = "BringToFrontActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isTaskRoot()) {
            Log.e(TAG, "creating entry activity from BringToFrontActivity");
            Intent startAppliIntent = new Intent(this, EntryActivity.class);
            Bundle b = new Bundle();
            // The extra is keyed by this class's TAG and set to true, so the launched activity
            // receives a flag marking this path.
            b.putBoolean(TAG, true);
            startAppliIntent.putExtras(b);
            startActivity(startAppliIntent);

            this.finish();
        } else {
            Log.e(TAG, "finishing myself");
            this.finish();
        }
    }
}
