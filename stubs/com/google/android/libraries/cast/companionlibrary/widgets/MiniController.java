// Stand-in for the Cast Companion Library fork's widgets.MiniController (not served here): the
// small bar that shows and controls the media playing on the cast device; built in code.
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.utils.LogUtils;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

/**
 * Image, title, subtitle and a play/pause button (a spinner while buffering). A tap on the bar
 * opens the cast controller screen. The screen that holds it hands it to the VideoCastManager
 * (addMiniController); hidden until the manager shows it.
 */
public class MiniController extends LinearLayout {
    private static final String TAG = LogUtils.makeLogTag(MiniController.class);

    /**
     * Receives the mini controller's actions.
     */
    public interface OnMiniControllerChangedListener {
        void onPlayPauseClicked(View v) throws CastException, TransientNetworkDisconnectionException, NoConnectionException;

        void onTargetActivityInvoked(Context context) throws TransientNetworkDisconnectionException, NoConnectionException;
    }

    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mSubtitle;
    private final ImageButton mPlayPause;
    private final ProgressBar mLoading;
    private OnMiniControllerChangedListener mListener;
    private String mIconUrl;

    public MiniController(Context context) {
        this(context, null);
    }

    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        mIcon = new ImageView(context);
        mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mIcon, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(size / 8, 0, size / 8, 0);
        mTitle = new TextView(context);
        mTitle.setSingleLine();
        mSubtitle = new TextView(context);
        mSubtitle.setSingleLine();
        texts.addView(mTitle);
        texts.addView(mSubtitle);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mPlayPause = new ImageButton(context);
        mPlayPause.setImageResource(android.R.drawable.ic_media_play);
        mPlayPause.setContentDescription("play/pause");
        addView(mPlayPause, new LayoutParams(size, size));
        mLoading = new ProgressBar(context);
        mLoading.setVisibility(GONE);
        addView(mLoading, new LayoutParams(size, size));
        setVisibility(GONE);

        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    try {
                        mListener.onPlayPauseClicked(v);
                    } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
                        LogUtils.LOGE(TAG, "Failed to toggle playback", e);
                    }
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    try {
                        mListener.onTargetActivityInvoked(getContext());
                    } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                        LogUtils.LOGE(TAG, "Failed to open the controller", e);
                    }
                }
            }
        });
    }

    public void setOnMiniControllerChangedListener(OnMiniControllerChangedListener listener) {
        mListener = listener;
    }

    public void removeOnMiniControllerChangedListener(OnMiniControllerChangedListener listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSubtitle(String subtitle) {
        mSubtitle.setText(subtitle);
    }

    /**
     * Fetches the image at the URL unless it is already the one shown.
     */
    public void setIcon(final String url) {
        if (url == null ? mIconUrl == null : url.equals(mIconUrl)) {
            return;
        }
        mIconUrl = url;
        mIcon.setImageBitmap(null);
        Utils.fetchBitmap(url, new Utils.BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                if (url.equals(mIconUrl)) {
                    mIcon.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * 2 playing (pause button), 3 paused (play button), 4 buffering (spinner).
     */
    public void setPlaybackStatus(int state) {
        mLoading.setVisibility(state == VideoCastManager.PLAYER_STATE_BUFFERING ? VISIBLE : GONE);
        mPlayPause.setVisibility(state == VideoCastManager.PLAYER_STATE_BUFFERING ? GONE : VISIBLE);
        mPlayPause.setImageResource(state == VideoCastManager.PLAYER_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
