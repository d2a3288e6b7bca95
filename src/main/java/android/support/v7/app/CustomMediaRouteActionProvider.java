package android.support.v7.app;

import android.content.Context;

/**
 * Media route action provider whose action view is a {@link CustomMediaRouteButton}. Declared
 * on the cast item of the menus (app:actionProviderClass).
 */
public class CustomMediaRouteActionProvider extends MediaRouteActionProvider {

    public CustomMediaRouteActionProvider(Context context) {
        super(context);
    }

    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        return new CustomMediaRouteButton(getContext());
    }
}
