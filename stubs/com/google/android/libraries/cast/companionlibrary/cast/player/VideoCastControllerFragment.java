// Stand-in for the Cast Companion Library fork's cast.player.VideoCastControllerFragment (not
// served here): the headless fragment behind the cast controller screen.
package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SeekBar;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.utils.LogUtils;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

/**
 * Retained, view-less fragment that drives the controller screen (its activity, a
 * {@link VideoCastController}): loads the media given in the extras when asked to (at once when
 * connected, else once the receiver application is up), shows title, image and playback state,
 * moves the seek bar every second while the duration is known, and turns the screen's actions
 * into commands. The screen is closed when the session ends.
 */
public class VideoCastControllerFragment extends Fragment implements OnVideoCastControllerListener {
    private static final String TAG = LogUtils.makeLogTag(VideoCastControllerFragment.class);
    private static final long UPDATE_INTERVAL_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VideoCastManager mCastManager;
    private VideoCastController mCastController;
    private MediaInfo mMedia;
    private boolean mPendingLoad;
    private int mStartPoint;
    private boolean mTracking;

    public static VideoCastControllerFragment newInstance(Bundle extras) {
        VideoCastControllerFragment f = new VideoCastControllerFragment();
        f.setArguments(new Bundle(extras));
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCastController = (VideoCastController) getActivity();
    }

    @Override
    public void onDetach() {
        mCastController = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        mCastManager = VideoCastManager.getInstance();
        Bundle args = getArguments();
        mMedia = Utils.bundleToMediaInfo(args.getBundle(VideoCastManager.EXTRA_MEDIA));
        mStartPoint = args.getInt(VideoCastManager.EXTRA_START_POINT, 0);
        mPendingLoad = args.getBoolean(VideoCastManager.EXTRA_SHOULD_START, false) && mMedia != null;
        mCastManager.addVideoCastConsumer(mConsumer);
        showMedia();
        mCastController.setStreamType(1);
        if (mPendingLoad) {
            mCastController.setPlaybackStatus(VideoCastManager.PLAYER_STATE_UNKNOWN);
            loadIfConnected();
        } else {
            updatePlayerStatus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.removeCallbacks(mUpdater);
        mHandler.post(mUpdater);
        updatePlayerStatus();
    }

    @Override
    public void onPause() {
        mHandler.removeCallbacks(mUpdater);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mUpdater);
        mCastManager.removeVideoCastConsumer(mConsumer);
        super.onDestroy();
    }

    private void loadIfConnected() {
        if (mPendingLoad && mCastManager.isConnected()) {
            mPendingLoad = false;
            mCastController.showLoading(true);
            try {
                mCastManager.loadMedia(mMedia, true, mStartPoint);
            } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                LogUtils.LOGE(TAG, "Failed to load media", e);
                mCastController.showLoading(false);
            }
        }
    }

    /**
     * Title, subtitle and image of the remote media, or of the media to load.
     */
    private void showMedia() {
        MediaInfo media = mMedia;
        try {
            if (mCastManager.getRemoteMediaInformation() != null) {
                media = mCastManager.getRemoteMediaInformation();
            }
        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            LogUtils.LOGD(TAG, "not connected yet");
        }
        if (media == null || mCastController == null) {
            return;
        }
        mCastController.setTitle(media.getTitle());
        mCastController.setSubTitle(media.getDescription());
        if (!media.getImages().isEmpty()) {
            Utils.fetchBitmap(media.getImages().get(0).getUrl(), new Utils.BitmapCallback() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    if (mCastController != null) {
                        mCastController.setImage(bitmap);
                    }
                }
            });
        }
    }

    private void updatePlayerStatus() {
        if (mCastController == null) {
            return;
        }
        int state = mCastManager.getPlaybackStatus();
        boolean connected = mCastManager.isConnected();
        mCastController.updateControllersStatus(connected);
        mCastController.setClosedCaptionState(connected ? VideoCastController.CC_ENABLED : VideoCastController.CC_DISABLED);
        if (!mPendingLoad) {
            mCastController.setPlaybackStatus(state);
            mCastController.showLoading(state == VideoCastManager.PLAYER_STATE_BUFFERING);
        }
    }

    private final Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            final int duration = (int) mCastManager.getMediaDuration();
            int state = mCastManager.getPlaybackStatus();
            if (mCastController != null && !mTracking && duration > 0 && mCastManager.isConnected()
                    && (state == VideoCastManager.PLAYER_STATE_PLAYING || state == VideoCastManager.PLAYER_STATE_PAUSED)) {
                mCastManager.getCurrentMediaPosition(new MediaControl.PositionListener() {
                    @Override
                    public void onSuccess(Long position) {
                        mCastController.updateSeekbar(position.intValue(), duration);
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            }
            mHandler.postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };

    private final VideoCastConsumer mConsumer = new VideoCastConsumerImpl() {
        @Override
        public void onApplicationConnected(WebAppSession webAppSession, WebAppSession.WebAppStatus status) {
            loadIfConnected();
            updatePlayerStatus();
        }

        @Override
        public void onApplicationDisconnected(int statusCode) {
            if (mCastController != null) {
                mCastController.closeActivity();
            }
        }

        @Override
        public void onDisconnected() {
            if (mCastController != null) {
                mCastController.updateControllersStatus(false);
                mCastController.closeActivity();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            if (mCastController != null) {
                mCastController.updateControllersStatus(false);
            }
        }

        @Override
        public void onMediaLoadResult(WebAppSession webAppSession) {
            if (mCastController != null && webAppSession == null) {
                mCastController.showLoading(false);
                mCastController.setPlaybackStatus(VideoCastManager.PLAYER_STATE_IDLE);
            }
        }

        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            showMedia();
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            updatePlayerStatus();
        }
    };

    /**
     * Pauses while playing or buffering, plays while paused, loads the media again when idle.
     */
    @Override
    public void onPlayPauseClicked(View v) throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        switch (mCastManager.getPlaybackStatus()) {
            case VideoCastManager.PLAYER_STATE_PLAYING:
            case VideoCastManager.PLAYER_STATE_BUFFERING:
                mCastManager.pause();
                break;
            case VideoCastManager.PLAYER_STATE_PAUSED:
                mCastManager.play();
                break;
            default:
                if (mMedia == null) {
                    throw new CastException("no media to play");
                }
                mCastManager.loadMedia(mMedia, true, 0);
                mCastController.showLoading(true);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTracking = true;
    }

    /**
     * Plays from the position the bar was dropped at.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTracking = false;
        try {
            mCastManager.play(seekBar.getProgress());
            mCastController.showLoading(true);
        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            LogUtils.LOGE(TAG, "Failed to seek", e);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onConfigurationChanged() {
        mCastController = (VideoCastController) getActivity();
        showMedia();
        updatePlayerStatus();
    }
}
