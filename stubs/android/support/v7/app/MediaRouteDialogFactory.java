// Stand-in for mediarouter-v7's android.support.v7.app.MediaRouteDialogFactory (not served here):
// makes the dialog fragment the cast button shows.
package android.support.v7.app;

/**
 * Makes the route chooser dialog fragment. (The route controller dialog is left out: the app's
 * chooser has its own stop action on each row.)
 */
public class MediaRouteDialogFactory {
    private static final MediaRouteDialogFactory sDefault = new MediaRouteDialogFactory();

    public MediaRouteDialogFactory() {
    }

    public static MediaRouteDialogFactory getDefault() {
        return sDefault;
    }

    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new MediaRouteChooserDialogFragment();
    }
}
