/*
 * Runs the screen that controls playback on a remote cast device. onCreate binds the layout
 * widgets and attaches a VideoCastControllerFragment, found by tag or newly added, as the listener
 * for play/pause and seek gestures. It also builds a cast consumer, which is registered with the
 * shared VideoCastManager only between onResume and onPause. The fragment and the manager call
 * back into the VideoCastController methods here to drive the seekbar, loading spinner, play/pause
 * icon and status line. Audio language selection sends Connect SDK ServiceCommands named
 * getTracks, getSelectedTracks, toggleTracks and changeTracks to the selected device's connected
 * service. Closing is deferred through a Handler message, so a later playing, paused or buffering
 * status can cancel it.
 */
package com.orange.labs.fr.vode.vode.activity;

import static com.google.android.libraries.cast.companionlibrary.utils.LogUtils.LOGD;
import static com.google.android.libraries.cast.companionlibrary.utils.LogUtils.LOGE;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.CustomMediaRouteActionProvider;
import android.support.v7.app.CustomMediaRouteButton;
import android.support.v7.app.CustomMediaRouteChooserDialog;
import android.support.v7.app.CustomMediaRouteDialogFactory;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.toolbox.Log;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.MediaInfoWithCustomData;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.player.OnVideoCastControllerListener;
import com.google.android.libraries.cast.companionlibrary.cast.player.VideoCastController;
import com.google.android.libraries.cast.companionlibrary.cast.player.VideoCastControllerFragment;
import com.google.android.libraries.cast.companionlibrary.cast.tracks.ui.TracksChooserDialog;
import com.google.android.libraries.cast.companionlibrary.utils.LogUtils;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for controlling a remote playback. Implements the VideoCastController and binds
 * the playback, seek, stop, backward, closed caption and audio language widgets.
 */
public class VODECastControllerActivity extends AppCompatActivity implements VideoCastController {

    private static final String TAG = LogUtils.makeLogTag(VODECastControllerActivity.class);
    /**
     * Set in onCreate to the VideoCastControllerFragment; the play/pause button and seekbar
     * forward their events to it. It stays null when onCreate finishes early for missing extras.
     */
    private OnVideoCastControllerListener mListener;
    private View mPageView;
    private TextView mLiveText;
    private ImageButton mPlayPause;
    private TextView mStart;
    private TextView mEnd;
    private SeekBar mSeekbar;
    /**
     * Swapped onto mPlayPause by setPlaybackStatus: the pause icon while playing, the play icon
     * for paused, idle and unknown states.
     */
    private Drawable mPauseDrawable;
    private Drawable mPlayDrawable;
    private Drawable mStopDrawable;
    private TextView mLine2;
    private ProgressBar mLoading;
    private View mControllers;
    private int mStreamType;
    /**
     * Created in onCreate; its only handled message, MESSAGE_CLOSE_ACTIVITY, finishes the
     * activity. The stop button posts it after 1 s and closeActivity after 20 s; playing, paused
     * and buffering statuses remove it again.
     */
    private Handler mHandler;
    private ImageButton mClosedCaptionIcon;
    /**
     * Message code shared by every post and removal of the deferred close on mHandler.
     */
    public static final int MESSAGE_CLOSE_ACTIVITY = 10;
    private VideoCastManager mCastManager;
    private VideoCastConsumer mCastConsumer;
    /**
     * Volume step read once from the manager in onCreate. dispatchKeyEvent hands it whole to the
     * manager on most devices and uses a tenth of it per key press on devices flagged by VODE.
     */
    private double mVolumeIncrement;
    private ImageButton mStop;
    private ImageButton mBackward;
    private View mPlaybackControls;
    private MiniController mMini;
    private ToggleButton mLangButton;
    /**
     * Guard that keeps getCastTrack to at most one getTracks command in flight; it is set before
     * sending and cleared in both the success and error callbacks.
     */
    private boolean mTracksRequested;
    private Toolbar mToolbar;
    /**
     * Starts at 2 and is only replaced by setNextPreviousVisibilityPolicy; nothing else in this
     * class reads it.
     */
    private int mNextPreviousVisibilityPolicy = 2;

    /**
     * Tag under which the controller fragment is added, so onCreate can find the retained instance
     * after a configuration change instead of adding a second one.
     */
    public static final String TASK_TAG = "task";
    /**
     * Tag for the tracks dialog, letting showTracksChooserDialog find and remove an earlier dialog
     * before showing a new one.
     */
    public static final String DIALOG_TAG = "dialog";

    /**
     * Views and the cast manager are set up before the extras are read, so the widgets and
     * mHandler exist even when the activity finishes at once for missing extras. Only the branch
     * with extras creates mListener and mCastConsumer, which onResume and onPause rely on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vode_cast_activity);
        loadAndSetupViews();
        mCastManager = VideoCastManager.getInstance();
        // The step is fetched only here; onResume later re-fetches the manager but keeps this
        // value.
        mVolumeIncrement = mCastManager.getVolumeStep();

        // The handler is created on the main thread in onCreate, so the delayed close message is
        // handled and finish() runs on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MESSAGE_CLOSE_ACTIVITY) {
                    Log.v("closing activity");
                    finish();
                }
            }

        };

        // Without extras there is no media to describe, so the activity finishes before any
        // listener or consumer is built.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
        } else {
            // Expects a nested bundle under the key media that holds the title; the whole extras
            // bundle is also handed to the controller fragment below.
            String title = extras.getBundle("media")
                    .getString("title");
            setUpActionBar(title);

            // Clears the in-flight guard so the first getCastTrack after creation can send a
            // request.
            mTracksRequested = false;

            // see if we need to start the remote playback
            FragmentManager fm = getSupportFragmentManager();
            VideoCastControllerFragment videoCastControlleFragment =
                    (VideoCastControllerFragment) fm.findFragmentByTag(TASK_TAG);
            // If the Fragment is non-null, then it is currently being
            // retained across a configuration change.
            if (videoCastControlleFragment == null) {
                // A new fragment receives the launch extras and is added by tag only, with no
                // container view, so findFragmentByTag locates it on the next configuration
                // change.
                videoCastControlleFragment = VideoCastControllerFragment.newInstance(extras);
                fm.beginTransaction().add(videoCastControlleFragment, TASK_TAG).commit();
                mListener = videoCastControlleFragment;
                setOnVideoCastControllerChangedListener(mListener);
            } else {
                mListener = videoCastControlleFragment;
                // The retained fragment is reused as the listener and told about the configuration
                // change rather than being recreated.
                mListener.onConfigurationChanged();
            }

            //Listener for both cast and media player
            mCastConsumer = new VideoCastConsumerImpl() {
                @Override
                public void onFailed(int resourceId, int statusCode) {
                    // A resourceId of 0 or below has no string resource, so the log falls back to
                    // "Not Available"; for example resourceId 0 with status code 7 logs "reason:
                    // Not Available, status code: 7".
                    String reason = "Not Available";
                    if (resourceId > 0) {
                        reason = getString(resourceId);
                    }
                    Log.e("Action failed, reason:  " + reason + ", status code: " + statusCode);
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    Log.d("onConnectionSuspended() was called with cause: " + cause);
                }

                @Override
                public void onConnectivityRecovered() {
                }

                @Override
                public void onDisconnected() {
                    Log.d();
                }

                @Override
                public void onApplicationConnected(WebAppSession webAppSession,
                                                   WebAppSession.WebAppStatus status) {
                    Log.d();
                }

                @Override
                public void onApplicationDisconnected(int statusCode) {
                    Log.d();
                }

                @Override
                public void onVolumeChanged(double value, boolean isMute) {
                }

                @Override
                public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
                    Log.d("Route is visible: " + info);
                }

                @Override
                public void onMediaLoadResult(WebAppSession launchSession) {
                    // The session can arrive null; in that case nothing is logged.
                    if (launchSession != null) {
                        Log.d("WebAppSession:" + launchSession
                                + " launchSession:" + launchSession.launchSession + " deviceService:" + launchSession.launchSession.getService());
                    }


                }

                @Override
                public void onDeviceSelected(ConnectableDevice device) {
                    Log.d("device: " + device);
                }

                @Override
                public void onDeviceUnselected(ConnectableDevice device) {
                    Log.d("device: " + device);
                }

                @Override
                public void onRemoteMediaPlayerMetadataUpdated() {
                    // A metadata change refreshes the language button state as well as the track
                    // list, whereas a plain status update below only re-requests tracks.
                    updateTrackCastButtonState();
                    getCastTrack();
                }

                @Override
                public void onRemoteMediaPlayerStatusUpdated() {
                    getCastTrack();
                }
            };
        }
    }

    /**
     * Inflates the player menu and hides the volume item on devices flagged by VODE. It then adds
     * the media route button and replaces its chooser dialog with a custom one whose callbacks
     * select a route, stop casting, or hand playback back through a broadcast. Always returns true
     * so the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.vode_cast_player_menu, menu);

        MenuItem volumButton = menu.findItem(R.id.menu_volume);
        if (volumButton != null) {

            // The volume item is visible only when the VODE check is false; on flagged devices
            // dispatchKeyEvent handles the volume keys itself.
            volumButton.setVisible(!VODE.isHTCRiskyDeviceForVolumeVisualFeedback());
        }
        // The provider and action view are cast to the custom media route classes, so the menu
        // item must declare those classes.
        MenuItem menuItemMediaRouter = mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
        final CustomMediaRouteActionProvider mediaRouteActionProvider = (CustomMediaRouteActionProvider) MenuItemCompat.getActionProvider(menuItemMediaRouter);
        final CustomMediaRouteButton customMediaRouteButton = (CustomMediaRouteButton) menuItemMediaRouter.getActionView();
        mediaRouteActionProvider.setDialogFactory(
                new CustomMediaRouteDialogFactory(new CustomMediaRouteChooserDialog.MediaRouteChooserCallback() {
                    @Override
                    public void onRouteClicked(MediaRouter.RouteInfo routeInfo) {
                        Log.d("onRouteClicked:" + routeInfo);
                        // Selecting the route goes through the shared MediaRouter, and the button
                        // starts animating to show that a connection is in progress.
                        MediaRouter.getInstance(getApplicationContext()).selectRoute(routeInfo);
                        customMediaRouteButton.startAnimating();

                    }

                    @Override
                    public void onStopClicked(MediaRouter.RouteInfo routeInfo) {
                        Log.d("click on stop for route:" + routeInfo);
                        // Stop acts only on a route that is both enabled and currently selected;
                        // for any other route the click is just logged.
                        if (routeInfo.isEnabled() && routeInfo.isSelected()) {
                            try {
                                mCastManager.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onPlayToClicked(MediaRouter.RouteInfo routeInfo) {
                        Log.d("click on play to for route:" + routeInfo);
                        // Reads articleId, playId and video_type from the remote media's custom
                        // data and the current remote position. It broadcasts them in a
                        // cast_requested intent with remotePlayback false, then disconnects. An
                        // unselected or disabled route does nothing.
                        if (routeInfo.isEnabled() && routeInfo.isSelected()) {
                            boolean positionPending = false;
                            try {
                                MediaInfo mediaInfo = mCastManager.getRemoteMediaInformation();
                                if (mediaInfo != null && mediaInfo instanceof MediaInfoWithCustomData) {
                                    JSONObject jsonObject = ((MediaInfoWithCustomData) mediaInfo).getCustomData();
                                    Log.d("custom data:" + jsonObject);
                                    // The value is discarded, but getString throws JSONException
                                    // when the key is missing, so absent deviceId ends in the
                                    // catch and the finally block disconnects without
                                    // broadcasting.
                                    jsonObject.getString("deviceId");
                                    final String articleId = jsonObject.getString("articleId");
                                    final String playId = jsonObject.getString("playId");
                                    final String videoType = jsonObject.getString("video_type");

                                    // 1 is the idle playback state
                                    if (mCastManager.getPlaybackStatus() != 1) {
                                        // Playback is stopped first, and the position is then
                                        // requested asynchronously; the broadcast and disconnect
                                        // happen inside the callback.
                                        mCastManager.stop();
                                        mCastManager.getCurrentMediaPosition(new MediaControl.PositionListener() {
                                            @Override
                                            public void onSuccess(Long position) {
                                                // The Long position is narrowed through intValue()
                                                // and then stored as a long extra under
                                                // playback_position.
                                                long playbackPosition = position.intValue();
                                                Intent intent = new Intent("cast_requested");
                                                intent.putExtra("remotePlayback", false);
                                                intent.putExtra("articleId", articleId);
                                                intent.putExtra("playId", playId);
                                                intent.putExtra("playback_position", playbackPosition);
                                                // vodPlayback is true only when video_type equals
                                                // TVOD exactly; any other value, including a
                                                // different case, gives false.
                                                boolean vodPlayback = (videoType != null && videoType.equals("TVOD")) ? true : false;
                                                intent.putExtra("vodPlayback", vodPlayback);
                                                sendBroadcast(intent);
                                                disconnectCastManager();
                                            }

                                            @Override
                                            public void onError(ServiceCommandError error) {
                                                Log.d("error getting position : " + error);
                                                disconnectCastManager();
                                            }
                                        });
                                        // Marks the asynchronous request as pending so the finally
                                        // block leaves the disconnect to the position callback,
                                        // which calls it on both success and error.
                                        positionPending = true;

                                    }

                                }

                            } catch (JSONException | NoConnectionException | TransientNetworkDisconnectionException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Disconnect runs here on every path once the route is enabled and
                                // selected, including when nothing was playing or the custom data
                                // was unreadable. A pending position request disconnects from its
                                // callback instead.
                                if (!positionPending) {
                                    disconnectCastManager();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled() {
                        Log.d("Cancel");
                    }
                }));
        return true;
    }

    /**
     * Handles only the up arrow, which finishes the activity, and the volume item. Returns true
     * for every item, including ids it ignores.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_volume:
                // Show the system volume panel
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                if (audioManager != null) {
                    // ADJUST_SAME with FLAG_SHOW_UI shows the system volume panel without changing
                    // the level.
                    audioManager.adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                }
                break;
            default:
                break;
        }


        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //Avoid the Cast SDK volume feedback hack on risky HTC devices
        if (!VODE.isHTCRiskyDeviceForVolumeVisualFeedback()) {


            // On unflagged devices the manager may consume volume keys using the full step;
            // anything it does not consume goes to the normal dispatch.
            return mCastManager.onDispatchVolumeKeyEvent(event, mVolumeIncrement)
                    || super.dispatchKeyEvent(event);
        } else {
            // On flagged devices the volume keys only adjust the cast volume while connected;
            // otherwise they reach the system as usual.
            boolean isConnected = mCastManager.isConnected();
            if (isConnected) {
                int action = event.getAction();
                boolean isKeyDown = (action == KeyEvent.ACTION_DOWN);
                // Each press moves the volume by a tenth of the step; for example a step of 0.05
                // gives 0.005 up or down per key-down.
                float deltaVol = ((float) mVolumeIncrement) / 10;
                int keyCode = event.getKeyCode();

                switch (keyCode) {

                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (isKeyDown) {
                            try {

                                mCastManager.adjustVolume(deltaVol);
                            } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
                                LOGE(TAG, "Failed to change volume", e);
                            }
                            // Key-down is consumed even when adjustVolume fails, so the local
                            // volume never changes; key-up breaks out and goes to super.
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (isKeyDown) {
                            try {
                                mCastManager.adjustVolume(-deltaVol);
                            } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
                                LOGE(TAG, "Failed to change volume", e);
                            }
                            return true;
                        }
                        break;

                    default:
                        break;
                }
            }
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Re-fetches the manager, registers the consumer and bumps the UI counter. If connected it
     * requests the track list, otherwise it schedules a close in 20 s through closeActivity.
     * onPause reverses the registration.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mCastManager = VideoCastManager.getInstance();

        if (mCastManager != null) {
            mCastManager.addVideoCastConsumer(mCastConsumer);
            mCastManager.incrementUiCounter();
            if (mCastManager.isConnected()) {

                getCastTrack();
            } else {
                closeActivity();
            }
        }
    }

    /**
     * Reverses onResume's counter increment and consumer registration, so the consumer receives no
     * callbacks while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mCastManager.decrementUiCounter();
        mCastManager.removeVideoCastConsumer(mCastConsumer);
    }

    /**
     * Binds every widget and its click or seek listener. It must run before setClosedCaptionState
     * and before any VideoCastController callback, since those touch these fields.
     */
    private void loadAndSetupViews() {
        mPauseDrawable = getResources().getDrawable(R.drawable.cast_pause_selector);
        mPlayDrawable = getResources().getDrawable(R.drawable.cast_play_selector);
        mStopDrawable = getResources().getDrawable(R.drawable.cast_stop_selector);
        mPageView = findViewById(R.id.pageview);
        mPlayPause = (ImageButton) findViewById(R.id.play_pause_toggle);
        mLiveText = (TextView) findViewById(R.id.live_text);
        mStart = (TextView) findViewById(R.id.start_text);
        mEnd = (TextView) findViewById(R.id.end_text);
        mSeekbar = (SeekBar) findViewById(R.id.seekbar);
        mLine2 = (TextView) findViewById(R.id.textview2);
        mLoading = (ProgressBar) findViewById(R.id.progressbar1);
        mControllers = findViewById(R.id.controllers);
        mClosedCaptionIcon = (ImageButton) findViewById(R.id.cc);
        mStop = (ImageButton) findViewById(R.id.stop);
        mBackward = (ImageButton) findViewById(R.id.backward);
        mPlaybackControls = findViewById(R.id.playback_controls);
        mMini = (MiniController) findViewById(R.id.miniController1);
        mLangButton = (ToggleButton) findViewById(R.id.lang);
        // The caption icon starts visible but disabled until the fragment reports a caption state.
        setClosedCaptionState(VideoCastController.CC_DISABLED);

        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // mListener is not null-checked here, unlike the seekbar callbacks, so a
                    // NullPointerException lands in the last catch and shows the generic failure
                    // toast.
                    mListener.onPlayPauseClicked(v);
                } catch (TransientNetworkDisconnectionException e) {
                    LOGE(TAG, "Failed to toggle playback due to temporary network issue", e);
                    Utils.showToast(VODECastControllerActivity.this, R.string.ccl_failed_no_connection_trans);
                } catch (NoConnectionException e) {
                    LOGE(TAG, "Failed to toggle playback due to network issues", e);
                    Utils.showToast(VODECastControllerActivity.this, R.string.ccl_failed_no_connection);
                } catch (Exception e) {
                    LOGE(TAG, "Failed to toggle playback due to other issues", e);
                    Utils.showToast(VODECastControllerActivity.this, R.string.ccl_failed_perform_action);
                }
            }
        });
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A failure to finish a seek closes the activity, as does a failure to start one
                // below; a failure while progress changes is only logged.
                try {
                    if (mListener != null) {
                        mListener.onStopTrackingTouch(seekBar);
                    }
                } catch (Exception e) {
                    LOGE(TAG, "Failed to complete seek", e);
                    finish();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                try {
                    if (mListener != null) {
                        mListener.onStartTrackingTouch(seekBar);
                    }
                } catch (Exception e) {
                    LOGE(TAG, "Failed to start seek", e);
                    finish();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start label follows the thumb on every progress change, user drags included,
                // before the event is forwarded.
                mStart.setText(Utils.formatMillis(progress));
                try {
                    if (mListener != null) {
                        mListener.onProgressChanged(seekBar, progress, fromUser);
                    }
                } catch (Exception e) {
                    LOGE(TAG, "Failed to set the progress result", e);
                }
            }
        });
        mClosedCaptionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Connection failures while reading the remote media are logged and no dialog
                    // is shown.
                    showTracksChooserDialog();
                } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                    LOGE(TAG, "Failed to get the media", e);
                }
            }
        });
        mStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // Stops remote playback and schedules a close after 1 s; a playing, paused or
                    // buffering status arriving within that second cancels the close.
                    mCastManager.stop();

                    mHandler.sendEmptyMessageDelayed(MESSAGE_CLOSE_ACTIVITY, 1000);
                } catch (TransientNetworkDisconnectionException | NoConnectionException |
                        CastException e) {
                    LOGE(TAG, "Failed to move to the next item in the queue", e);
                }
            }
        });
        mBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // jump back 30 seconds, not before the start
                    int pos = Math.max(mSeekbar.getProgress() - 30 * 1000, 0);
                    // Progress is in milliseconds, as set by updateSeekbar; for example progress
                    // 45000 plays from 15000, and 20000 clamps to play(0).
                    mCastManager.play(pos);
                } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                    LOGE(TAG, "Failed to move to the previous item in the queue", e);
                }
            }
        });
        mLangButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a toggleTracks request; the response drives changeTrackWithData.
                toogleTracksVF_VOSTF();
            }
        });

    }

    /**
     * Removes any earlier tracks dialog and adds the new one in the same transaction, placed on
     * the back stack so Back reverts it. The dialog is built from the current remote media
     * information, and connection exceptions from reading it pass to the caller.
     */
    private void showTracksChooserDialog()
            throws TransientNetworkDisconnectionException, NoConnectionException {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        TracksChooserDialog dialog = TracksChooserDialog.newInstance(
                mCastManager.getRemoteMediaInformation());
        dialog.show(ft, DIALOG_TAG);
    }



    /**
     * Swallows every exception from disconnect, so the route callbacks can call it on any path
     * without their own handling.
     */
    private void disconnectCastManager() {
        try {
            mCastManager.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the toolbar as the action bar with an up arrow, which onOptionsItemSelected handles
     * by finishing. mToolbar is set only here, and setTitle depends on it.
     */
    private void setUpActionBar(String title) {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void showLoading(boolean visible) {
        // INVISIBLE keeps the spinner's layout space, so the controls do not shift when it
        // toggles.
        mLoading.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void adjustControllersForLiveStream(boolean isLive) {
        // For live streams only the live label shows, and the position labels and seekbar are
        // hidden; for other streams it is the reverse.
        int visibility = isLive ? View.INVISIBLE : View.VISIBLE;
        mLiveText.setVisibility(isLive ? View.VISIBLE : View.INVISIBLE);
        mStart.setVisibility(visibility);
        mEnd.setVisibility(visibility);
        mSeekbar.setVisibility(visibility);
    }

    @Override
    public void setClosedCaptionState(int status) {
        // Enabled and disabled both keep the icon visible and differ only in whether it can be
        // clicked; hidden leaves the enabled flag as it was. Unknown values are logged and change
        // nothing.
        switch (status) {
            case VideoCastController.CC_ENABLED:
                mClosedCaptionIcon.setVisibility(View.VISIBLE);
                mClosedCaptionIcon.setEnabled(true);
                break;
            case VideoCastController.CC_DISABLED:
                mClosedCaptionIcon.setVisibility(View.VISIBLE);
                mClosedCaptionIcon.setEnabled(false);

                break;
            case VideoCastController.CC_HIDDEN:
                mClosedCaptionIcon.setVisibility(View.INVISIBLE);
                break;

            default:
                LOGE(TAG, "setClosedCaptionState(): Invalid state requested: " + status);
                break;
        }
    }

    @Override
    public void onQueueItemsUpdated(int queueLength, int position) {
    }

    @Override
    public void setPlaybackStatus(int state) {
        LOGD(TAG, "setPlaybackStatus(): state = " + state);
        // states: 0 unknown, 1 idle, 2 playing, 3 paused, 4 buffering
        switch (state) {
            // Playing cancels any pending close, shows the pause icon and the device name, and
            // reveals the controls.
            case 2:
                mHandler.removeMessages(MESSAGE_CLOSE_ACTIVITY);
                mLoading.setVisibility(View.INVISIBLE);
                mPlayPause.setImageDrawable(mPauseDrawable);
                mLine2.setText(getString(R.string.ccl_casting_to_device, mCastManager.getDeviceName()));
                mControllers.setVisibility(View.VISIBLE);
                Log.d(TAG, "playing");

                break;
            // Paused also cancels the pending close and keeps the controls visible, but shows the
            // play icon.
            case 3:
                mHandler.removeMessages(MESSAGE_CLOSE_ACTIVITY);
                mControllers.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.INVISIBLE);
                mPlayPause.setImageDrawable(mPlayDrawable);
                mLine2.setText(getString(R.string.ccl_pause));
                Log.d(TAG, "pause:" + getString(R.string.ccl_pause));

                break;
            // Idle does not cancel a pending close, so a close scheduled by the stop button or
            // closeActivity still fires.
            case 1:
                mLoading.setVisibility(View.INVISIBLE);
                mPlayPause.setImageDrawable(mPlayDrawable);
                mLine2.setText(getString(R.string.ccl_stopping));
                Log.d(TAG, "idle");

                break;
            // Buffering cancels the pending close and shows the spinner, leaving the play/pause
            // icon unchanged.
            case 4:
                mHandler.removeMessages(MESSAGE_CLOSE_ACTIVITY);
                mLoading.setVisibility(View.VISIBLE);
                mLine2.setText(getString(R.string.ccl_loading));
                Log.d(TAG, "buffering");

                break;
            // Unknown shows the spinner and a waiting message, and, like idle, leaves any pending
            // close in place.
            case 0:
                mLoading.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(mPlayDrawable);
                mLine2.setText(getString(R.string.ccl_waiting_for_device, mCastManager.getDeviceName()));
                Log.d(TAG, "unknown");

                break;
            default:
                break;
        }
    }

    /**
     * Sets the bar and both time labels from millisecond values. When the position is within 1000
     * ms of the duration, remote playback is stopped; for example duration 600000 and position
     * 599000 meet the test. With duration 0, any position of 0 or more meets it.
     */
    @Override
    public void updateSeekbar(int position, int duration) {
        mSeekbar.setProgress(position);
        mSeekbar.setMax(duration);
        mStart.setText(Utils.formatMillis(position));
        mEnd.setText(Utils.formatMillis(duration));
        if (position >= duration - 1000) {
            // we need to close ourselves at the end of playback
            try {
                mCastManager.stop();
            } catch (TransientNetworkDisconnectionException | NoConnectionException |
                    CastException e) {
                LOGE(TAG, "Failed to move to the next item in the queue", e);
            }
        }
    }

    @Override
    public void setImage(Bitmap bitmap) {
        // A null bitmap leaves the current image; an ImageView gets it as its image, and any other
        // view gets it as its background.
        if (bitmap != null) {
            if (mPageView instanceof ImageView) {
                ((ImageView) mPageView).setImageBitmap(bitmap);
            } else {
                mPageView.setBackgroundDrawable(
                        new BitmapDrawable(getResources(), bitmap));
            }
        }
    }

    @Override
    public void setTitle(String text) {
        // Sets the toolbar title, so it needs setUpActionBar to have run in onCreate's extras
        // branch.
        mToolbar.setTitle(text);
    }

    @Override
    public void setSubTitle(String text) {
        // Not Used
    }

    @Override
    public void setOnVideoCastControllerChangedListener(OnVideoCastControllerListener listener) {
    }

    @Override
    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    @Override
    public void updateControllersStatus(boolean enabled) {
        mControllers.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Schedules the close after 20 s rather than immediately; a playing, paused or buffering
     * status within that time cancels it.
     */
    @Override
    public void closeActivity() {
        mHandler.sendEmptyMessageDelayed(MESSAGE_CLOSE_ACTIVITY, 20000);
    }

    @Override
    public void setNextPreviousVisibilityPolicy(int policy) {
        mNextPreviousVisibilityPolicy = policy;
    }

    /**
     * Sends getTracks only when a device service exists, no request is in flight, and remote media
     * information is available. Success clears the guard and refreshes the language button; an
     * error only clears the guard. Connection exceptions from reading the media information are
     * printed and no request is sent.
     */
    public void getCastTrack() {
        try {
            if (getService() != null && !mTracksRequested && mCastManager.getRemoteMediaInformation() != null) {
                Log.d("mCastManager.getRemoteMediaInformation():" + mCastManager.getRemoteMediaInformation());
                mTracksRequested = true;
                // The command carries no target or payload; the command name is given through
                // setHttpMethod below.
                ServiceCommand getTracksCommand = new ServiceCommand(getService(), null, null, new ResponseListener<List>() {

                    @Override
                    public void onSuccess(List tracks) {
                        Log.d("getTracks success " + tracks);

                        mTracksRequested = false;
                        updateTrackCastButtonState();

                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        Log.e("getTracks error: " + error);
                        mTracksRequested = false;
                    }
                });
                getTracksCommand.setHttpMethod("getTracks");
                getTracksCommand.send();
            }
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the language button, then asks getSelectedTracks for the current state. The button
     * becomes visible again only when the reply reports more than one audio track. It is enabled
     * at the end either way.
     */
    private void updateTrackCastButtonState() {
        if (!mCastManager.isConnected() || getService() == null) {
            mLangButton.setVisibility(View.INVISIBLE);
        } else {
            mLangButton.setVisibility(View.INVISIBLE);
            ServiceCommand command = new ServiceCommand(getService(), null, null, new ResponseListener<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> object) {
                    Log.d("getSelectedTracks success " + object);
                    if (!object.isEmpty()) {
                        // A count of 2 or more shows the button, and 1 or 0 hides it; the value
                        // must be an Integer in the reply map.
                        int nbTrackAudio = (Integer) object.get("audioTracksCount");
                        String audioLang = (String) object.get("audioLanguage");
                        // An empty or und language leaves the checked state as it was; fre
                        // unchecks the button, and any other language checks it.
                        if (!TextUtils.isEmpty(audioLang) && !audioLang.equals("und")) {
                            if (audioLang.equals("fre")) {
                                mLangButton.setSelected(false);
                                mLangButton.setChecked(false);
                            } else {
                                mLangButton.setSelected(true);
                                mLangButton.setChecked(true);
                            }
                        }
                        if (nbTrackAudio > 1) {
                            mLangButton.setVisibility(View.VISIBLE);
                        }else{
                            mLangButton.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        mLangButton.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onError(ServiceCommandError error) {
                    Log.e("getSelectedTracks error: " + error);
                }
            });
            command.setHttpMethod("getSelectedTracks");
            command.send();


        }
        mLangButton.setEnabled(true);
    }

    /**
     * A null map only refreshes the button state. Otherwise, while the button is shown and a
     * service exists, the map is sent as the changeTracks payload, and playback is resumed with
     * play() whether the call succeeds or fails. Success also re-reads the track list.
     */
    public void changeTrackWithData(Map jsonObject) {
        if (jsonObject != null) {
            if (mLangButton.isShown() && getService() != null) {
                Log.d("changeTrackWithData: " + jsonObject);
                ServiceCommand command = null;
                command = new ServiceCommand(getService(), null, jsonObject, new ResponseListener<Map>() {
                    @Override
                    public void onSuccess(Map object) {
                        Log.d("changeTracks success tracks:" + object);
                        getCastTrack();
                        try {
                            mCastManager.play();
                        } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        Log.e("changeTracks error:" + error);
                        try {
                            mCastManager.play();
                        } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
                            e.printStackTrace();
                        }
                    }
                });
                command.setHttpMethod("changeTracks");
                command.send();
            }
        } else {
            updateTrackCastButtonState();
        }

    }


    /**
     * Sends toggleTracks with VOSTFR set from isSelected rather than isChecked. The click toggles
     * only the checked state, so the payload carries the language state last reported by
     * getSelectedTracks. The reply map is passed on to changeTrackWithData, chaining toggle,
     * change and track refresh.
     */
    public void toogleTracksVF_VOSTF() {
        if (mLangButton.isShown() && getService() != null) {
            Map payload = new HashMap();
            payload.put("VOSTFR", mLangButton.isSelected());

            ServiceCommand command = null;
            command = new ServiceCommand(getService(), null, payload, new ResponseListener<Map<String, Integer>>() {
                @Override
                public void onSuccess(Map<String, Integer> object) {
                    Log.d("toggleTracks success tracksToSelect: " + object);
                    changeTrackWithData(object);
                }

                @Override
                public void onError(ServiceCommandError error) {
                    Log.e("toggleTracks error: " + error);
                }
            });
            command.setHttpMethod("toggleTracks");
            command.send();
        }

    }


    /**
     * Looks up the selected device's service by the name returned from getConnectedServiceNames.
     * Returns null when no device is selected or the name is empty, which every track method
     * treats as "do nothing".
     */
    private DeviceService getService() {
        DeviceService service = null;
        if (mCastManager.getSelectedDevice() != null) {

            String serviceName = mCastManager.getSelectedDevice().getConnectedServiceNames();

            if (!TextUtils.isEmpty(serviceName)) {
                service = mCastManager.getSelectedDevice().getServiceByName(serviceName);

            }
        }

        return service;
    }
}
