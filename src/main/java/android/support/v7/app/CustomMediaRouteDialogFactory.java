package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Dialog factory that makes the custom chooser, whose row actions go to the given callback
 * instead of selecting the route directly.
 */
public class CustomMediaRouteDialogFactory extends MediaRouteDialogFactory {

    private final CustomMediaRouteChooserDialog.MediaRouteChooserCallback mCallback;

    public CustomMediaRouteDialogFactory(CustomMediaRouteChooserDialog.MediaRouteChooserCallback callback) {
        mCallback = callback;
    }

    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        CustomMediaRouteChooserDialogFragment fragment = new CustomMediaRouteChooserDialogFragment();
        fragment.mCallback = mCallback;
        return fragment;
    }

    /**
     * Holds the custom chooser. Recreated by the system it has no callback, and then closes.
     */
    public static class CustomMediaRouteChooserDialogFragment extends MediaRouteChooserDialogFragment {

        CustomMediaRouteChooserDialog.MediaRouteChooserCallback mCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mCallback == null) {
                dismissAllowingStateLoss();
            }
        }

        /**
         * This fragment takes the place of the dialog's own cancel listener, so it tells the callback.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (mCallback != null) {
                mCallback.onCancelled();
            }
        }

        @Override
        public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
            return new CustomMediaRouteChooserDialog(context, mCallback);
        }
    }
}
