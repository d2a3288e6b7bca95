// Stand-in for mediarouter-v7's android.support.v7.app.MediaRouteActionProvider (not served here):
// the action provider whose action view is the cast button.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the menu item's {@link MediaRouteButton}; the item is visible only while a route
 * matching the selector is available.
 */
public class MediaRouteActionProvider extends ActionProvider {
    private final MediaRouter mRouter;
    /**
     * This callback refreshes only on route added, removed or changed. The mediarouter class also
     * refreshes on provider added, removed or changed, holds the provider weakly, and drops the
     * callback once the provider is gone.
     */
    private final MediaRouter.Callback mCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshVisibility();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshVisibility();
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshVisibility();
        }
    };
    private MediaRouteSelector mSelector = MediaRouteSelector.EMPTY;
    private MediaRouteDialogFactory mDialogFactory = MediaRouteDialogFactory.getDefault();
    private MediaRouteButton mButton;

    public MediaRouteActionProvider(Context context) {
        super(context);
        mRouter = MediaRouter.getInstance(context);
    }

    public MediaRouteSelector getRouteSelector() {
        return mSelector;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        if (selector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        if (!mSelector.equals(selector)) {
            if (!mSelector.isEmpty()) {
                mRouter.removeCallback(mCallback);
            }
            if (!selector.isEmpty()) {
                mRouter.addCallback(selector, mCallback);
            }
            mSelector = selector;
            refreshVisibility();
            if (mButton != null) {
                mButton.setRouteSelector(selector);
            }
        }
    }

    public MediaRouteDialogFactory getDialogFactory() {
        return mDialogFactory;
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        if (factory == null) {
            throw new IllegalArgumentException("factory must not be null");
        }
        mDialogFactory = factory;
        if (mButton != null) {
            mButton.setDialogFactory(factory);
        }
    }

    public MediaRouteButton onCreateMediaRouteButton() {
        return new MediaRouteButton(getContext());
    }

    @Override
    public View onCreateActionView() {
        mButton = onCreateMediaRouteButton();
        mButton.setRouteSelector(mSelector);
        mButton.setDialogFactory(mDialogFactory);
        mButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return mButton;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return mButton != null && mButton.showDialog();
    }

    @Override
    public boolean overridesItemVisibility() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return mRouter.isRouteAvailable(mSelector, MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE);
    }
}
