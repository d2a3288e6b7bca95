/*
 * Counts app launches in a private preferences file and, from the third launch on, shows a
 * non-cancelable dialog asking the user to rate the app. app_launched reads an opt-out flag,
 * increments and commits the counter, then calls showRateDialog with the same editor. The dialog's
 * buttons use that editor to store the user's choice. Rating or refusing sets the opt-out flag,
 * reminding later resets the counter, and onUpgrade sets the opt-out flag directly. The static
 * mDialog holds the shown dialog so dismiss() can close it from other code.
 */
package com.orange.labs.fr.vode.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.orange.labs.fr.vode.R;

/**
 * Check from SharedPreferences to to see if Rate Dialog
 * needs to be shown.
 * If it does then launch the dialog for user to make decision.
 */
public class AppRater {

    /**
     * Example: launches 1 and 2 are only counted; launch 3 shows the dialog, and each later launch
     * shows it again until a button changes the stored state.
     */
    final static private int LAUNCHES_UNTIL_PROMPT = 3;
    /**
     * Name of the preferences file holding launch_count and dontshowagain, opened with mode 0
     * (private).
     */
    final static private String SP_ID = "ZMC";

    private static Dialog mDialog = null;

    /**
     * Closes the dialog if one is held and clears the static reference.
     */
    public static void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Increments the app usage index
     *
     * @param mContext Context of the app
     */
    public static void app_launched(Activity mContext) {

        SharedPreferences prefs = mContext.getSharedPreferences(SP_ID, 0);
        // Once the opt-out flag is set, launches are no longer counted at all.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        // Committed before the dialog opens, so the count is kept even if the user never presses a
        // button.
        editor.commit();

        // Wait at least m launches before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(mContext, editor);
        }
    }

    /**
     * Disables the Rate prompt
     *
     * @param mContext Context of the app
     */
    public static void onUpgrade(Context mContext) {

        SharedPreferences prefs = mContext.getSharedPreferences(SP_ID, 0);
        SharedPreferences.Editor editor = prefs.edit();

        // Sets the same flag as the rate and refuse buttons, so app_launched returns at once from
        // then on.
        editor.putBoolean("dontshowagain", true);
        editor.commit();
    }

    /**
     * Rate Dialog
     *
     * @param context Context of the app
     * @param editor  Editor for SharedPref
     */
    private static void showRateDialog(final Activity context, final SharedPreferences.Editor editor) {

        LayoutInflater inflater = context.getLayoutInflater();
        View rate_dialog = inflater.inflate(R.layout.dialog_rate, null);

        mDialog = new Dialog(context, R.style.AppBaseTheme);
        // With back-press cancel and outside-touch dismissal both disabled, only the three buttons
        // or dismiss() close the dialog.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        // The window feature must be requested before setContentView, and the feature drawable is
        // set only after the content is in place.
        mDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        mDialog.setContentView(rate_dialog);
        mDialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                android.R.drawable.ic_dialog_info);

        mDialog.setTitle(context.getString(R.string.app_rater_title));

        Button rateButton = (Button) rate_dialog.findViewById(R.id.bt_rate);
        rateButton.setText(context.getString(R.string.app_rater_button_rate));
        rateButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Opens the market details page for this app's own package name.
                String urlBase = "market://details?id="
                        + context.getPackageName();
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(urlBase)));
                // Setting dontshowagain makes app_launched stop counting and prompting.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                mDialog.dismiss();
            }
        });
        Button remindLaterButton = (Button) rate_dialog.findViewById(R.id.bt_reminder);
        remindLaterButton.setText(context.getString(R.string.app_rater_button_reminder));
        remindLaterButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (editor != null) {
                    // Resetting to 0 means three more launches must happen before the dialog
                    // appears again.
                    editor.putLong("launch_count", 0);
                    editor.commit();
                }
                mDialog.dismiss();
            }
        });
        Button refuseButton = (Button) rate_dialog.findViewById(R.id.bt_refuse);
        refuseButton.setText(context.getString(R.string.app_rater_button_refuse));
        refuseButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }
}
