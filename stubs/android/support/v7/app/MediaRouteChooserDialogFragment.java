// Stand-in for mediarouter-v7's android.support.v7.app.MediaRouteChooserDialogFragment (not served
// here): the fragment that holds the route chooser dialog.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouteSelector;

import java.util.ArrayList;

/**
 * Shows a {@link MediaRouteChooserDialog} for the selector kept in its arguments.
 */
public class MediaRouteChooserDialogFragment extends DialogFragment {
    private static final String ARGUMENT_SELECTOR = "selector";

    public MediaRouteChooserDialogFragment() {
        setCancelable(true);
    }

    public MediaRouteSelector getRouteSelector() {
        Bundle args = getArguments();
        MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
        if (args != null && args.getStringArrayList(ARGUMENT_SELECTOR) != null) {
            for (String category : args.getStringArrayList(ARGUMENT_SELECTOR)) {
                builder.addControlCategory(category);
            }
        }
        return builder.build();
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        if (selector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // The categories are kept as a string list, whereas the library stores the selector's
        // bundle form in the arguments.
        args.putStringArrayList(ARGUMENT_SELECTOR, new ArrayList<>(selector.getControlCategories()));
        setArguments(args);
        MediaRouteChooserDialog dialog = (MediaRouteChooserDialog) getDialog();
        if (dialog != null) {
            dialog.setRouteSelector(selector);
        }
    }

    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        return new MediaRouteChooserDialog(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MediaRouteChooserDialog dialog = onCreateChooserDialog(getContext(), savedInstanceState);
        dialog.setRouteSelector(getRouteSelector());
        return dialog;
    }
}
