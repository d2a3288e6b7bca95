package android.support.v7.app;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Cast button that opens the route chooser on every click, even when the activity has set its
 * own click listener, and that can pulse while a device is being registered and connected.
 */
public class CustomMediaRouteButton extends MediaRouteButton {

    private ObjectAnimator mAnimator;

    public CustomMediaRouteButton(Context context) {
        super(context);
    }

    public CustomMediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs the click listener, then opens the chooser (the chooser lists every device, the
     * selected one included, with its stop and play-to-phone actions).
     */
    @Override
    public boolean performClick() {
        callOnClick();
        return showDialog();
    }

    /**
     * Starts pulsing the button; a second call while pulsing does nothing.
     */
    public void startAnimating() {
        if (mAnimator == null) {
            mAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.3f);
            mAnimator.setDuration(600);
            mAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.start();
        }
    }

    /**
     * Stops pulsing and shows the button fully again.
     */
    public void stopAnimating() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        setAlpha(1f);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimating();
        super.onDetachedFromWindow();
    }
}
