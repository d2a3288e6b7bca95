// Stand-in for mediarouter-v7's android.support.v7.app.MediaRouteButton (not served here): the cast
// button; drawn in code, it opens the route chooser made by its dialog factory.
package android.support.v7.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;

/**
 * Shows whether a route matching the selector is available (enabled) and whether one is selected
 * (filled); a click opens the chooser dialog.
 */
public class MediaRouteButton extends View {
    private static final String CHOOSER_FRAGMENT_TAG = "android.support.v7.mediarouter:MediaRouteChooserDialogFragment";

    private final MediaRouter mRouter;
    private final MediaRouterCallback mCallback = new MediaRouterCallback();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MediaRouteSelector mSelector = MediaRouteSelector.EMPTY;
    private MediaRouteDialogFactory mDialogFactory = MediaRouteDialogFactory.getDefault();
    private boolean mAttachedToWindow;
    private boolean mRemoteActive;

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRouter = MediaRouter.getInstance(context);
        setClickable(true);
        setFocusable(true);
        setContentDescription("Cast");
    }

    public MediaRouteSelector getRouteSelector() {
        return mSelector;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        if (selector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        if (!mSelector.equals(selector)) {
            if (mAttachedToWindow) {
                mRouter.removeCallback(mCallback);
                if (!selector.isEmpty()) {
                    mRouter.addCallback(selector, mCallback);
                }
            }
            mSelector = selector;
            refreshRoute();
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
    }

    /**
     * Opens the chooser dialog of the factory, unless one is already shown. Returns false when
     * there is no fragment activity to show it in.
     */
    public boolean showDialog() {
        // Without a FragmentActivity this returns false, whereas the library's button throws
        // IllegalStateException; it also skips the library's check that the button is attached to
        // a window.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag(CHOOSER_FRAGMENT_TAG) != null) {
            return false;
        }
        // The chooser is shown even when a matching route is already selected, whereas the library
        // shows its controller dialog in that case.
        MediaRouteChooserDialogFragment f = mDialogFactory.onCreateChooserDialogFragment();
        f.setRouteSelector(mSelector);
        f.show(fm, CHOOSER_FRAGMENT_TAG);
        return true;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!handled) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return showDialog() || handled;
    }

    void refreshRoute() {
        MediaRouter.RouteInfo route = mRouter.getSelectedRoute();
        // Connecting routes are not told apart here, unlike the library, which shows a connecting
        // state on the button.
        mRemoteActive = !route.isDefault() && route.matchesSelector(mSelector);
        setEnabled(mRouter.isRouteAvailable(mSelector, MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE));
        invalidate();
    }

    private FragmentActivity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        if (!mSelector.isEmpty()) {
            mRouter.addCallback(mSelector, mCallback);
        }
        refreshRoute();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachedToWindow = false;
        if (!mSelector.isEmpty()) {
            mRouter.removeCallback(mCallback);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The button is a fixed 48dp square, whereas the library sizes it from its indicator
        // drawable and its minimum size attributes.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /**
     * Draws a screen with the cast waves in its lower left corner.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float u = Math.min(w, h) / 24f;
        float left = (w - 20 * u) / 2;
        float top = (h - 16 * u) / 2;
        mPaint.setColor(isEnabled() ? (mRemoteActive ? Color.rgb(255, 121, 0) : Color.WHITE) : Color.GRAY);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * u);
        canvas.drawRect(left + 4 * u, top, left + 20 * u, top + 16 * u, mPaint);
        for (int i = 1; i <= 2; i++) {
            float r = 4 * u * i;
            canvas.drawArc(new RectF(left - r, top + 16 * u - r, left + r, top + 16 * u + r), 270, 90, false, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(left, top + 16 * u, 1.5f * u, mPaint);
        if (mRemoteActive) {
            canvas.drawRect(left + 6 * u, top + 2 * u, left + 18 * u, top + 14 * u, mPaint);
        }
    }

    private final class MediaRouterCallback extends MediaRouter.Callback {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshRoute();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshRoute();
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshRoute();
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshRoute();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshRoute();
        }
    }
}
