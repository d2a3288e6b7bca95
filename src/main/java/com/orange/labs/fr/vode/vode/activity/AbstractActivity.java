/*
 * Base activity that adds casting, playback requests and error dialogs to the screens that extend
 * it. onCreate builds the dialog helpers, a pausable handler, a cast-event consumer and a
 * broadcast receiver; onResume and onPause attach and detach the consumer and pause or resume the
 * handler. A cast or playback request goes one of two ways. From the receiver, an article is cast
 * to the selected device or played locally after the server has answered. From the route chooser
 * dialog, a device is first registered as a terminal and only then selected. Server failures
 * arrive as JSON strings, and popupFunctionalPFSError maps them to localized messages shown
 * through popupMessage.
 */
package com.orange.labs.fr.vode.vode.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.CustomMediaRouteActionProvider;
import android.support.v7.app.CustomMediaRouteButton;
import android.support.v7.app.CustomMediaRouteChooserDialog;
import android.support.v7.app.CustomMediaRouteDialogFactory;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.toolbox.Log;
import com.android.toolbox.fragments.AbstractDialogFragment;
import com.android.toolbox.managers.CustomFragmentManager;
import com.android.toolbox.thread.PausableHandler;
import com.android.toolbox.utils.DialogHelper;
import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.MediaInfoWithCustomData;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.DeviceInfoWrapper;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;
import com.microsoft.azure.engagement.EngagementAgent;
import com.microsoft.azure.engagement.EngagementAgentUtils;
import com.orange.authentication.manager.OLUssoCookieIdentity;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.accountmanager.User;
import com.orange.labs.fr.vode.vode.accountmanager.VODEWAccountManager;
import com.orange.labs.fr.vode.vode.core.DataManager;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.data.Ticket;
import com.orange.labs.fr.vode.vode.fragments.DialogMessageFragment;
import com.orange.labs.fr.vode.vode.managers.LogErrorManager;
import com.orange.labs.fr.vode.vode.managers.PlayManager;
import com.orange.labs.fr.vode.vode.managers.PurchaseManager;
import com.orange.labs.fr.vode.vode.utils.CastPreference;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every cast, playback and dialog helper lives here so that subclasses share one cast session
 * setup and one set of error messages.
 */
public class AbstractActivity extends AppCompatActivity {

    /**
     * Intent action sent by onPlayToClicked when remote playback is taken back to the phone;
     * mCastRequestReceiver handles intents that carry the extras below.
     */
    public static final String INTENT_CAST_PLAYBACK_REQUESTED = "cast_requested";
    /**
     * True asks for the purchased video (castVOD/playVOD); false asks for the trailer.
     */
    public static final String TAG_EXTRA_PLAYBACK_VOD = "vodPlayback";
    /**
     * Playback position read as a long by the receiver; -1 when the extra is missing.
     */
    public static final String TAG_EXTRA_PLAYBACK_POSITION = "playback_position";
    /**
     * True means cast to the selected device; false means fetch play info and play on this device.
     */
    public static final String TAG_EXTRA_REMOTE_PLAYBACK = "remotePlayback";

    public static final String TAG_DIALOG = "dialog";
    /**
     * Fragment tag used only for network-error dialogs, so popupMessage can find an existing one
     * and skip a second copy.
     */
    public static final String TAG_DIALOG_NETWORK_ERROR = "dialogNetworkError";

    /**
     * Tells popupFunctionalPFSError which fallback text to show for a code it does not know:
     * PURCHASE gives the rental error, while PLAY and OTHER give the playback error.
     */
    public static final int FUNCTIONAL_ERROR_CASE_PLAY = 0;
    public static final int FUNCTIONAL_ERROR_CASE_PURCHASE = 1;
    public static final int FUNCTIONAL_ERROR_CASE_OTHER = 2;

    private MediaRouter mMediaRouter;
    /**
     * Decodes a cast or playback request intent and runs it through mHandler. This class only
     * builds it; it is exposed as a protected field.
     */
    protected BroadcastReceiver mCastRequestReceiver;
    /**
     * Stays null when the subclass layout has no mini controller view.
     */
    private MiniController mMini;

    /**
     * Set by onCreateOptionsMenu; updateMenuItems and getCastMenuItem return early or give null
     * until the menu exists.
     */
    protected MenuItem mMenuItemMediaRouter;

    protected CustomFragmentManager mCustomFragmentManager;
    private DialogHelper mDialogHelper;


    protected VideoCastManager mCastManager;
    /**
     * Holds posted work while the activity is paused and replays it on resume, so a request never
     * builds dialogs on a paused screen.
     */
    protected PausableHandler mHandler;

    /**
     * Registered with the cast manager in onResume and removed in onPause, so cast callbacks reach
     * only a resumed activity.
     */
    private VideoCastConsumer mCastConsumer;

    /**
     * Used only for error reports and logging; subclasses set it through setCurrentArticle.
     */
    private Article mCurrentArticle = null;


    //different cast custom data
    public final static String CAST_CUSTOMDATA_VIDEO_TYPE = "video_type";
    /**
     * These keys name values in the cast media custom data and are also used as extra names in
     * playback request intents, so onPlayToClicked and the receiver read back what castTrailer and
     * castVOD write.
     */
    public final static String CAST_CUSTOMDATA_ARTICLEID  = "articleId";
    public final static String CAST_CUSTOMDATA_PLAYID  = "playId";
    public final static String CAST_CUSTOMDATA_DEVICEID  = "deviceId";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both helpers work on the support fragment manager, so their dialogs follow this
        // activity's fragment lifecycle.
        mDialogHelper = new DialogHelper(getApplicationContext(), getSupportFragmentManager(), getString(R.string.loading));
        mCustomFragmentManager = new CustomFragmentManager(getApplicationContext(), getSupportFragmentManager());

        // Cast stuff
        mMediaRouter = MediaRouter.getInstance(getApplicationContext());
        // Shared singleton; onResume fetches it again before registering the consumer.
        mCastManager = VideoCastManager.getInstance();

        // processMessage does nothing, so the handler is only used through pausablePost and
        // postDelayed.
        mHandler=new PausableHandler(){

            @Override
            protected void processMessage(Message msg) {
            }

            @Override
            protected boolean storeMessage(Message message) {
                return true; // save all messages till the end of pause
            }
        };

        // Consumer of cast session events; most callbacks only log, and the connect and disconnect
        // callbacks refresh the menu.
        mCastConsumer = new VideoCastConsumerImpl() {


            @Override
            public void onFailed(int resourceId, int statusCode) {
                String to_str="Not Available";
                // A resourceId of 0 or less has no string resource, so the log keeps the default
                // text instead of calling getString with it.
                if (resourceId > 0) {
                    to_str = getString(resourceId);
                }
                Log.e("Action failed, reason:  " + to_str + ", status code: " + statusCode);
            }

            @Override
            public void onApplicationConnected(WebAppSession appSession, WebAppSession.WebAppStatus appStatus) {
                Log.d();
                // Invalidating the menu makes onCreateOptionsMenu run again, which calls
                // updateMenuItems to refresh the cast icon.
                invalidateOptionsMenu();
            }

            @Override
            public void onDisconnected() {
                Log.d();
                invalidateOptionsMenu();
            }

            @Override
            public void onConnectionSuspended(int cause) {
                Log.d("onConnectionSuspended() was called with cause: " + cause);
            }

            @Override
            public void onConnectivityRecovered() {
                Log.d("onConnectivityRecovered()");
            }

            @Override
            public void onCastDeviceDetected(final MediaRouter.RouteInfo info) {
                Log.d("Route is visible: " + info);
                // Waits one second after a route shows up, then refreshes the cast icon and tries
                // to resume an earlier session; the manager field is checked again because the
                // callback runs later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateMenuItems();

                        //try to reconnect the cast session
                        if(mCastManager!=null){
                            mCastManager.reconnectSessionIfPossible();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onDeviceSelected(ConnectableDevice device) {
                Log.d("device: " + device);
            }

            @Override
            public void onDeviceUnselected(ConnectableDevice device) {
                Log.d("device: " + device);
            }
        };

        // Tries to reattach a cast session that was running before this activity was created.
        mCastManager.reconnectSessionIfPossible();

        // Request flow: read the extras, find the article by external id, then cast it (remote) or
        // fetch a stream and play it here (local). Nothing happens for a null intent, and an
        // unknown article is only logged.
        mCastRequestReceiver =new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // pausablePost defers the whole request until the activity is resumed, because
                    // the steps below show dialogs and start tasks.
                    mHandler.pausablePost(new Runnable() {

                        @Override
                        public void run() {
                            // Missing extras fall back to local playback of the trailer at
                            // position -1.
                            final Boolean isForRemotePlayback = intent.getBooleanExtra(TAG_EXTRA_REMOTE_PLAYBACK, false);
                            final Boolean isVod = intent.getBooleanExtra(TAG_EXTRA_PLAYBACK_VOD, false);
                            final String articleId = intent.getStringExtra(CAST_CUSTOMDATA_ARTICLEID);
                            final String playId = intent.getStringExtra(CAST_CUSTOMDATA_PLAYID);
                            final long position = intent.getLongExtra(TAG_EXTRA_PLAYBACK_POSITION, -1);
                            // A missing or unknown articleId gives a null article, which goes to
                            // the error log below.
                            final Article article = DataManager.getInstance().getArticleByExtId(articleId);

                            Log.v("trying to load articleId:"+articleId+ " article:"+ article);
                            if(article !=null) {
                                if (isForRemotePlayback) {
                                    // Remote path: the loading dialog stays up for 2000 ms before
                                    // it is dismissed and the cast starts with the received
                                    // position.
                                    popupProgressDialog();
                                    //wait a few secondes for showing the 'loading' popup
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            if (isVod) {
                                                castVOD(article, position);
                                            } else {
                                                castTrailer(article, position);
                                            }
                                        }
                                    }, 2000);
                                }
                                else {
                                    // Local playback gets the position as text, so a missing
                                    // position reaches playVOD or playTrailer as "-1".
                                    final String position_str=Long.toString(position);
                                    if (isVod) {
                                        popupProgressDialog();
                                        // Local video playback needs this terminal registered
                                        // first; play info is requested only from the success
                                        // callback.
                                        PurchaseManager.getInstance().new RegisterTerminalTask(getApplicationContext(), new PurchaseManager.OnRegisterTerminalTaskListener() {
                                            @Override
                                            public void onRegisterTerminalFailed(String message) {
                                                Log.e("onRegisterTerminalFailed "+message);
                                                dismissProgressDialog();
                                                popupFunctionalPFSError(message, FUNCTIONAL_ERROR_CASE_OTHER, null);
                                            }

                                            @Override
                                            public void onRegisterTerminalSuccess() {
                                                dismissProgressDialog();
                                                Log.i("onRegisterTerminalSuccess");
                                                // The playId from the intent names the video to
                                                // fetch; the task reports a stream URL, a license
                                                // URL and a token to playVOD.
                                                PlayManager.GetPlayInfoTask playinfoTask = PlayManager.getInstance().new GetPlayInfoTask(AbstractActivity.this, new PlayManager.GetPlayInfoTaskListener() {

                                                    @Override
                                                    public void onGetPlayInfo(String message, String streamUrl, String licenseUrl, String token, String timecode) {
                                                        // A null message means success; any other value is a
                                                        // server error string passed to
                                                        // popupFunctionalPFSError in the play case.
                                                        if (message == null)
                                                            playVOD(article, streamUrl, licenseUrl, token, position_str);
                                                        else
                                                            popupFunctionalPFSError(message, FUNCTIONAL_ERROR_CASE_PLAY, null);
                                                    }

                                                    @Override
                                                    public void onGetTransferTV(String s, String videoId) {

                                                    }
                                                }, playId);
                                                playinfoTask.execute();
                                            }
                                        }).execute();


                                    } else {
                                        // Trailers skip terminal registration and go straight to
                                        // fetching the trailer URL.
                                        PlayManager.GetPlayTrailerTask playinfoTask = PlayManager.getInstance().new GetPlayTrailerTask(AbstractActivity.this,new PlayManager.GetPlayTrailerTaskListener() {
                                            @Override
                                            public void onGetPlayTrailer(String message, final String url) {
                                                if (message == null)
                                                    playTrailer(article, url, position_str);
                                                else
                                                    popupFunctionalPFSError(message, FUNCTIONAL_ERROR_CASE_PLAY, null);
                                            }
                                        }, playId);
                                        playinfoTask.execute();
                                    }
                                }
                            }
                            else{
                                Log.e("cast/playback failed cause article not found:"+articleId);
                            }

                        }
                    });
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds the cast button to the menu. The casts below assume the item uses the custom action
        // provider and custom button; any other type would throw ClassCastException.
        mMenuItemMediaRouter = mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
        final CustomMediaRouteActionProvider mediaRouteActionProvider = (CustomMediaRouteActionProvider) MenuItemCompat.getActionProvider(mMenuItemMediaRouter);
        final CustomMediaRouteButton customMediaRouteButton = (CustomMediaRouteButton) mMenuItemMediaRouter.getActionView();

        customMediaRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the cast button records the device popup screen and sends the number of
                // discovered devices as stick_count, which is 0 when discovery returns a null
                // list.
                EngagementAgent.getInstance(getApplicationContext()).startActivity(AbstractActivity.this, "nav_device_popup", null);

                //send engagement AppInfo event
                int deviceCount = 0;
                if (DiscoveryManager.getInstance().getAllDevices() != null) {
                    deviceCount = DiscoveryManager.getInstance().getAllDevices().size();
                }

                Bundle data = new Bundle();
                data.putInt("stick_count", deviceCount);
                EngagementAgent.getInstance(getApplicationContext()).sendAppInfo(data);
            }
        });


        // Custom chooser callbacks: a route tap registers the device before selecting it, Stop
        // ends the session, and Play To moves remote playback back to the phone.
        mediaRouteActionProvider.setDialogFactory(new CustomMediaRouteDialogFactory(new CustomMediaRouteChooserDialog.MediaRouteChooserCallback() {
            @Override
            public void onRouteClicked(final MediaRouter.RouteInfo routeinfo) {

                Log.d("clicked on route:"+routeinfo.getName());

                // Only enabled routes that carry extras are handled; any exception along the way,
                // such as no device for the route, is logged and the route stays unselected.
                if(routeinfo.isEnabled() && routeinfo.getExtras()!=null){
                    try {
                        ConnectableDevice device = VideoCastManager.getInstance().getDeviceForRouteId(routeinfo);
                        Log.d("clicked on device -> "+device.getId());
                        // A route that is already selected is unselected before the registration
                        // round trip; selectRoute in the success callback selects it again.
                        if(routeinfo == mMediaRouter.getSelectedRoute()){
                            MediaRouter.getInstance(getApplicationContext()).unselect(3);
                        }

                        //first register stick
                        customMediaRouteButton.startAnimating();
                        Log.i("Model Name : "+device.getModelName()+" model numer"+device.getModelNumber());
                        // The device model name fills the three model arguments of GetModelTask
                        // and the model number is passed as the brand.
                        String brand = DeviceInfoWrapper.getModelNumber(device);
                        String model = DeviceInfoWrapper.getModelName(device);

                        // Registration runs in two steps: GetModelTask resolves the model known to
                        // the server, then RegisterTerminalTask registers the device id with that
                        // model. The button animates from the tap until either step ends.
                        PurchaseManager.getInstance().new GetModelTask(getApplicationContext(),
                                RequestURLBuilder.DEVICE_CATEGORY_DONGLE, model, model, model, brand,
                                new PurchaseManager.OnGetModelListener() {
                                    @Override
                                    public void onGetModelFailed(String message) {
                                        Log.e("onGetModelFailed "+message);
                                        customMediaRouteButton.stopAnimating();
                                        popupFunctionalPFSError(message, FUNCTIONAL_ERROR_CASE_OTHER, null);
                                    }

                                    @Override
                                    public void onGetModelSuccess(String model) {
                                        Log.i("onGetModelSuccess "+model);
                                        customMediaRouteButton.startAnimating();

                                        String manufacturer = DeviceInfoWrapper.getModelNumber(device);
                                        String deviceModel = DeviceInfoWrapper.getModelName(device);

                                        String os = RequestURLBuilder.STATSID_CLETV_OS;
                                        String osVersion = RequestURLBuilder.STATSID_CLETV_OS_VERSION;

                                        // The stats id is a user-agent style string built from
                                        // fixed OS constants plus the device's model number and
                                        // name.
                                        String statsId = RequestURLBuilder.getUserAgent(getApplicationContext(), RequestURLBuilder.USERAGENT_PREFIX_CLETV, os, osVersion, manufacturer, deviceModel);

                                        PurchaseManager.getInstance().new RegisterTerminalTask(getApplicationContext(), device.getId(),
                                                statsId, RequestURLBuilder.DEVICE_CATEGORY_DONGLE, manufacturer, model, deviceModel, osVersion,
                                                new PurchaseManager.OnRegisterTerminalTaskListener() {
                                                    @Override
                                                    public void onRegisterTerminalFailed(String message) {
                                                        Log.e("onRegisterTerminalFailed "+message);
                                                        customMediaRouteButton.stopAnimating();
                                                        popupFunctionalPFSError(message, FUNCTIONAL_ERROR_CASE_OTHER, null);
                                                    }

                                                    @Override
                                                    public void onRegisterTerminalSuccess() {
                                                        Log.i("onRegisterTerminalSuccess");
                                                        customMediaRouteButton.stopAnimating();
                                                        // The route is selected only after the terminal is
                                                        // registered, so a failed registration leaves the
                                                        // route unselected and shows an error instead.
                                                        mMediaRouter.selectRoute(routeinfo);
                                                    }
                                                }).execute();
                                    }
                                }).execute();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onStopClicked(MediaRouter.RouteInfo routeinfo) {
                Log.d("click on stop for route:"+routeinfo);

                // Stop acts only on the route that is selected and enabled; a disconnect failure
                // is logged.
                if(routeinfo.isEnabled() && routeinfo.isSelected()){
                    try {
                        mCastManager.disconnect();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPlayToClicked(MediaRouter.RouteInfo routeinfo) {
                Log.d("click on play to for route:"+routeinfo);
                if(routeinfo.isEnabled() && routeinfo.isSelected()) {
                    // Tells the finally block whether the position callback will handle the
                    // disconnect.
                    boolean positionPending = false;
                    try {
                        MediaInfo mediaInfo = mCastManager.getRemoteMediaInformation();
                        // Only media loaded by castURL carries custom data; other remote media
                        // skips straight to disconnecting.
                        if (mediaInfo != null && mediaInfo instanceof MediaInfoWithCustomData) {
                            JSONObject jsonObject = ((MediaInfoWithCustomData) mediaInfo).getCustomData();
                            Log.d("custom data:" + jsonObject);

                            // org.json getString throws when a key is missing, so media without
                            // all three ids ends in the catch below and is just disconnected.
                            final String articleId = jsonObject.getString(CAST_CUSTOMDATA_ARTICLEID);
                            final String playId = jsonObject.getString(CAST_CUSTOMDATA_PLAYID);
                            final String videoType = jsonObject.getString(CAST_CUSTOMDATA_VIDEO_TYPE);
                            // Only a playback status other than 1 triggers the handoff; otherwise
                            // the session is only disconnected.
                            if (mCastManager.getPlaybackStatus() != 1) {
                                //user quit play from remote - relaunch on device

                                mCastManager.getCurrentMediaPosition(new MediaControl.PositionListener() {
                                    @Override
                                    public void onSuccess(Long pos) {
                                        // The remote position is rebroadcast so local playback
                                        // resumes where the remote one stopped.
                                        long position=pos.intValue();

                                        Intent i = new Intent(INTENT_CAST_PLAYBACK_REQUESTED);
                                        i.putExtra(TAG_EXTRA_REMOTE_PLAYBACK,false);
                                        i.putExtra(CAST_CUSTOMDATA_ARTICLEID,articleId);
                                        i.putExtra(CAST_CUSTOMDATA_PLAYID,playId);
                                        i.putExtra(TAG_EXTRA_PLAYBACK_POSITION,position);
                                        // Only video type "TVOD" maps to VOD; castTrailer writes
                                        // "TVOD_TRAILER", so a trailer resumes as a trailer.
                                        i.putExtra(TAG_EXTRA_PLAYBACK_VOD,videoType!=null && videoType.equals("TVOD")?true:false);
                                        // The broadcast goes to mCastRequestReceiver with remote
                                        // playback set to false, which starts the local playback
                                        // path.
                                        sendBroadcast(i);
                                        // The remote session is stopped and disconnected only
                                        // after the position was read and the request sent.
                                        stopAndDisconnectCast();
                                    }

                                    @Override
                                    public void onError(ServiceCommandError serviceCommandError) {
                                        Log.d("error getting position : "+serviceCommandError);
                                        // Without a position the handoff is dropped, but the
                                        // session is still stopped and disconnected.
                                        stopAndDisconnectCast();
                                    }
                                });
                                positionPending = true;
                            }

                        }
                    }catch(JSONException| NoConnectionException | TransientNetworkDisconnectionException e){
                        e.printStackTrace();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                    finally{
                        try {
                            // Disconnect runs on every exit from this branch, except when the
                            // position request is pending; its callback disconnects then.
                            if (!positionPending)
                                mCastManager.disconnect();
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onCancelled() {
                // Dismissing the chooser changes nothing; it only logs the current article.
                Log.d("cast dialog cancelled current article:"+getCurrentArticle());
            }
        }));

        // Applies the login and access rules to the new item, which may hide it right away.
        updateMenuItems();

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The mini controller is attached only when the layout, set by the subclass's onCreate,
        // contains it. onDestroy detaches it under the same null check.
        mMini = (MiniController) findViewById(R.id.miniController1);
        if(mMini!=null) {
            mCastManager.addMiniController(mMini);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String engActivityName = EngagementAgentUtils.buildEngagementActivityName(this.getClass());
        // Tracks each screen by its class-derived name; onPause ends it.
        EngagementAgent.getInstance(this).startActivity(this, engActivityName, null);

        // The consumer and UI counter are registered on each resume and undone in onPause, so the
        // two calls must stay paired.
        mCastManager = VideoCastManager.getInstance();
        if (null != mCastManager) {
            mCastManager.addVideoCastConsumer(mCastConsumer);
            mCastManager.incrementUiCounter();
        }
        // Releases work that was queued through pausablePost while paused.
        mHandler.resume();

    }


    @Override
    public void onPause() {
        super.onPause();

        EngagementAgent.getInstance(this).endActivity();
        // From here until onResume, pausablePost work is stored rather than run.
        mHandler.pause();

        // Undoes the onResume registration in the same pairing; this uses the field without a null
        // check, unlike onResume.
        mCastManager.decrementUiCounter();
        mCastManager.removeVideoCastConsumer(mCastConsumer);
    }

    @Override
    protected void onDestroy() {
        // Detaches the mini controller only when onPostCreate attached it, before the activity is
        // torn down.
        if (mCastManager!=null && mMini!=null) {
            mMini.removeOnMiniControllerChangedListener(mCastManager);
            mCastManager.removeMiniController(mMini);
        }
        super.onDestroy();
    }

    /**
     * Two separate try blocks, so disconnect still runs when stop throws.
     */
    private void stopAndDisconnectCast() {
        try {
            mCastManager.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mCastManager.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until onCreateOptionsMenu has run.
     */
    public MenuItem getCastMenuItem() {
        return mMenuItemMediaRouter;
    }

    //show cast icon only if the logged user has access
    public void updateMenuItems() {
        // Does nothing before the menu exists; otherwise shows the cast icon for logged-in users
        // who have one of the TV offers and one of the access types.
        if (mMenuItemMediaRouter != null) {

            User user = RightAccessManager.getInstance().getCurrentUser();
            // Example: a logged-in user with isTVDigital and isFTTH true sees the icon; one with
            // isNewTV and isTVDigital both false does not, whatever the access type.
            boolean check  = RightAccessManager.getInstance().isLogged()
                    && (user != null)
                    && (user.isNewTV() || user.isTVDigital())
                    && (user.isZE() || user.isFTTH());

            mMenuItemMediaRouter.setVisible(check);
            Log.d("updateMenuItems Cast Icon is visible:" + check);
            // The first-time tutorial is only considered while the icon is visible.
            if(mMenuItemMediaRouter.isVisible()){
                showFtu();
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showFtu() {
        View view = mMenuItemMediaRouter.getActionView();
        if (view != null && view instanceof MediaRouteButton) {
            final boolean isHoneycombOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
            // The shown flag is stored before the tutorial is built, so it appears at most once
            // even if building it fails.
            if (!CastPreference.isFtuShown(this) && isHoneycombOrAbove) {
                CastPreference.setFtuShown(this);

                final ShowcaseView showcaseView =
                        new ShowcaseView.Builder(this)
                                .setTarget(new ViewTarget(view))
                                .setContentTitle(R.string.tutorial_cleTV)
                                .setStyle(R.style.CustomShowcaseTheme)
                                .hideOnTouchOutside()
                                .build();
                // No dismiss button is shown; a touch outside the highlight closes the tutorial.
                showcaseView.hideButton();
            }
        }
    }

    /**
     * Volume keys go to the cast device while a session is connected. Normally the cast manager
     * decides and passes unhandled keys to super; on devices flagged by VODE the remote volume is
     * changed here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean handled;

        if (!VODE.isHTCRiskyDeviceForVolumeVisualFeedback()) {
            // if the route is playing locally the super method will change the media volume properly
            handled = mCastManager.onDispatchVolumeKeyEvent(event, mCastManager.getVolumeStep())
                    || super.dispatchKeyEvent(event);
        } else {
            // on some HTC devices, handle the remote volume ourselves
            if (mCastManager.isConnected()) {
                boolean isKeyDown = event.getAction() == KeyEvent.ACTION_DOWN;
                // Each key-down changes the remote volume by a tenth of the volume step; for
                // example a step of 0.5 gives +0.05 or -0.05 per press.
                float increment = (float) mCastManager.getVolumeStep() / 10.0f;

                switch (event.getKeyCode()) {

                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (isKeyDown) {
                            try {
                                mCastManager.adjustVolume(-increment);
                            } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
                                Log.e("Failed to change volume" + e.getLocalizedMessage());
                            }
                            // Key-down is reported as handled even when the change fails, so the
                            // local media volume does not change as well; key-up goes to super.
                            return true;
                        }
                        handled = super.dispatchKeyEvent(event);
                        break;


                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (isKeyDown) {
                            try {
                                mCastManager.adjustVolume(increment);
                            } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
                                Log.e("Failed to change volume" + e.getMessage());
                            }
                            return true;
                        }
                        handled = super.dispatchKeyEvent(event);
                        break;

                    default:
                        handled = super.dispatchKeyEvent(event);
                        break;
                }
            } else {
                // With no cast session connected, volume keys act on local playback as usual.
                handled = super.dispatchKeyEvent(event);
            }
        }
        return handled;
    }

    /**
     * Plays with no start timecode.
     */
    public void playTrailer(final Article article, final String url) {
        playTrailer(article, url, null);
    }

    /**
     * MainActivity overrides this and playVOD to start the player screen (VideoPlayerActivity). The base version
     * ignores the call.
     */
    public void playTrailer(final Article article, final String url, String timecode) {
        //To override
    }

    /**
     * Called by the receiver's local VOD path with the fetched stream, license, token and position
     * text; the base version starts no player.
     */
    public void playVOD(Article article, String streamUrl, String licenseUrl, String token, String timecode) {
        Ticket ticket = PurchaseManager.getInstance().getPurchasedTicketForArticle(article);
        if (ticket != null) {
            ticket.getMaxWatchingDate();
            //To override
        }
    }

    /**
     * Casts the trailer from the beginning.
     */
    public void castTrailer(Article article) {
        castTrailer(article, 0);
    }

    public void castTrailer(Article article, long position) {
        // The trailer play id names the video on the server; an article with no trailer is only
        // logged.
        String trailerPlayId = article.getTrailer(this);
        if (!TextUtils.isEmpty(trailerPlayId)) {
            String stringURLimg = article.getCover();

            // The trailer URL is built for a fixed device category string.
            String urlTrailer = RequestURLBuilder.getPlayTrailerURL("DONGLE_CAVIUMOTT", trailerPlayId);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(CAST_CUSTOMDATA_VIDEO_TYPE, "TVOD_TRAILER");
                jsonObject.put("logo", stringURLimg);
                jsonObject.put("source_name", "Bande annonce");
                // Trailers carry a placeholder device id, while castVOD sends this device's
                // ANDROID_ID.
                jsonObject.put(CAST_CUSTOMDATA_DEVICEID, "unavailable");

                int code = 0;
                // Maps the article's CSA rating to an age code: 2→10, 3→12, 4→16, 5→18. Any other
                // value leaves code at 0, and then no parental advisory is sent; for example CSA 4
                // sends 16.
                switch (article.getCsa()) {
                    case 2:
                        code = 10;
                        break;

                    case 3:
                        code = 12;
                        break;

                    case 4:
                        code = 16;
                        break;

                    case 5:
                        code = 18;
                        break;

                    default:
                        break;
                }

                if (code >= 10)
                    jsonObject.put("parental_advisory_code", code);


                // The ids onPlayToClicked reads back when remote playback is handed to the phone.
                jsonObject.put(CAST_CUSTOMDATA_ARTICLEID, article.getExtId());
                jsonObject.put(CAST_CUSTOMDATA_PLAYID, trailerPlayId);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If a JSON put threw, the cast still starts with whatever fields were already set.
            castURL(urlTrailer, article, jsonObject, position);


        } else {
            Log.e("no trailer for video:" + article.getTitle());
        }
    }

    /**
     * Uses -1 as the position, and castURL passes it as is to the cast controller.
     */
    public void castVOD(Article article) {
        castVOD(article, -1);
    }

    /**
     * Needs a selected cast device and a purchased ticket; without a device nothing happens, and
     * without a ticket the article is logged.
     */
    public void castVOD(Article article, long position) {

        String stringURLimg = article.getCover();

        ConnectableDevice device = mCastManager.getSelectedDevice();
        if (device != null) {

            String manufacturer = DeviceInfoWrapper.getModelNumber(device);
            String deviceModel = DeviceInfoWrapper.getModelName(device);

            String os = RequestURLBuilder.STATSID_CLETV_OS;
            String osVersion = RequestURLBuilder.STATSID_CLETV_OS_VERSION;

            // Same stats id format as in route registration: fixed OS constants plus the device's
            // model number and name.
            String statsId = RequestURLBuilder.getUserAgent(getApplicationContext(), RequestURLBuilder.USERAGENT_PREFIX_CLETV, os, osVersion, manufacturer, deviceModel);

            Ticket ticket = PurchaseManager.getInstance().getPurchasedTicketForArticle(article);
            if (ticket != null) {
                final String playId = ticket.getPlayId();
                // An empty gift id becomes null, so no gift id goes into the URL builder or the
                // custom data.
                String giftId = (!TextUtils.isEmpty(ticket.getGiftId())) ? ticket.getGiftId() : null;

                final String videoURLString = RequestURLBuilder.getPlayVideoURL(this, device.getId(), statsId, playId, giftId);

                Log.d("VOD URL:" + videoURLString + " statsId:" + statsId);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(CAST_CUSTOMDATA_VIDEO_TYPE, "TVOD");
                    jsonObject.put("logo", stringURLimg);
                    jsonObject.put("source_name", "VOD");
                    // The custom data names this phone by its ANDROID_ID.
                    jsonObject.put(CAST_CUSTOMDATA_DEVICEID, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

                    int code = 0;
                    switch (article.getCsa()) {
                        case 2:
                            code = 10;
                            break;

                        case 3:
                            code = 12;
                            break;

                        case 4:
                            code = 16;
                            break;

                        case 5:
                            code = 18;
                            break;

                        default:
                            break;
                    }

                    if (code >= 10)
                        jsonObject.put("parental_advisory_code", code);

                    jsonObject.put(CAST_CUSTOMDATA_ARTICLEID, article.getExtId());
                    jsonObject.put(CAST_CUSTOMDATA_PLAYID, playId);

                    if (!TextUtils.isEmpty(giftId))
                        jsonObject.put("giftId", giftId);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Final copy, so the nested callback can pass the custom data to castURL.
                final JSONObject finalJsonObject = jsonObject;

                // The loading dialog covers only the model lookup; it is dismissed in both
                // callbacks before registration starts.
                popupProgressDialog();
                // The device is registered again before each VOD cast: resolve the server model,
                // register the terminal with it, then cast. A failure at either step shows the
                // error and stops the cast.
                PurchaseManager.getInstance().new GetModelTask(getApplicationContext(),
                        RequestURLBuilder.DEVICE_CATEGORY_DONGLE, deviceModel, deviceModel, deviceModel, manufacturer,
                        new PurchaseManager.OnGetModelListener() {
                            @Override
                            public void onGetModelFailed(String message) {
                                Log.e("onGetModelFailed " + message);
                                dismissProgressDialog();
                                popupFunctionalPFSError(message, FUNCTIONAL_ERROR_CASE_OTHER, null);
                            }

                            @Override
                            public void onGetModelSuccess(String model) {
                                Log.i("onGetModelSuccess " + model);
                                dismissProgressDialog();

                                String manufacturer = DeviceInfoWrapper.getModelNumber(device);
                                String deviceModel = DeviceInfoWrapper.getModelName(device);

                                String os = RequestURLBuilder.STATSID_CLETV_OS;
                                String osVersion = RequestURLBuilder.STATSID_CLETV_OS_VERSION;

                                // Rebuilt from the same device values as above, so this stats id
                                // is the same string as the outer one.
                                String statsId = RequestURLBuilder.getUserAgent(getApplicationContext(), RequestURLBuilder.USERAGENT_PREFIX_CLETV, os, osVersion, manufacturer, deviceModel);

                                PurchaseManager.getInstance().new RegisterTerminalTask(getApplicationContext(), device.getId(),
                                        statsId, RequestURLBuilder.DEVICE_CATEGORY_DONGLE, manufacturer, model, deviceModel, osVersion,
                                        new PurchaseManager.OnRegisterTerminalTaskListener() {
                                            @Override
                                            public void onRegisterTerminalFailed(String message) {
                                                Log.e("onRegisterTerminalFailed " + message);
                                                popupFunctionalPFSError(message, FUNCTIONAL_ERROR_CASE_OTHER, null);
                                            }

                                            @Override
                                            public void onRegisterTerminalSuccess() {
                                                Log.i("onRegisterTerminalSuccess");

                                                // Casting starts only after the terminal is
                                                // registered, using the URL and custom data built
                                                // before the lookup.
                                                castURL(videoURLString, article, finalJsonObject, position);
                                            }
                                        }).execute();
                            }
                        }).execute();


            } else {
                Log.e("no ticket for video:" + article.getTitle());
            }
        }
    }


    /**
     * Wraps a stream URL and the article's titles and cover into media info, adds the custom data
     * and load data, then opens the cast controller screen. position is cast to int;
     * castVOD(article) passes -1 and castTrailer(article) passes 0.
     */
    public void castURL(String videoURLString, Article article, JSONObject jsonObject, long position) {
        String title = article.getTitle();
        String subtitle = article.getTitle2();
        String stringURLimg = article.getCover();

        ImageInfo imgInfo = new ImageInfo(stringURLimg);
        imgInfo.setType(ImageInfo.ImageType.Thumb);
        ArrayList<ImageInfo> listImgInfo = new ArrayList<>();
        listImgInfo.add(imgInfo);
        listImgInfo.add(imgInfo);

        MediaInfoWithCustomData mediaInfo = new MediaInfoWithCustomData(videoURLString, "video/*", title, subtitle, listImgInfo);

        mediaInfo.setCustomData(jsonObject);

        // fill the custom data with wassup cookie information
        OLUssoCookieIdentity ssoIdentity = VODEWAccountManager.getWTCookie(this);
        // The SSO cookie goes only into the load data, so the custom data read back by
        // onPlayToClicked never contains it.
        String wtCookie = null;
        if (ssoIdentity != null)
            wtCookie = ssoIdentity.getWassupCookie();

        Log.d("CAST URL:" + videoURLString + " customData:" + jsonObject + " cookie present:" + (wtCookie != null));

        JSONObject jobjCookies = new JSONObject();
        if (wtCookie != null) {
            try {
                jobjCookies.put("cookie_auth", wtCookie);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With no identity or no cookie, an empty JSON object is sent as load data.
        mediaInfo.setCustomDataForLoad(jobjCookies);


        // autoPlay is true, so playback starts as soon as the media loads.
        VideoCastManager.getInstance().startVideoCastControllerActivity(this, mediaInfo, (int) position, /*autoPlay*/true); // start video player activity
        EngagementAgent.getInstance(getApplicationContext()).startActivity(this, "nav_player", null);
    }


    /**
     * Same loading message, but the user cannot cancel this one; popupProgressDialog below is
     * cancellable.
     */
    public void popupProgressDialogNotCancellable() {
        mDialogHelper.popupProgressDialog(getString(R.string.loading), false);
    }

    public void popupProgressDialog() {
        mDialogHelper.popupProgressDialog(getString(R.string.loading), true);
    }

    public void popupProgressDialog(String message) {
        mDialogHelper.popupProgressDialog(message, true);
    }

    public void dismissProgressDialog() {
        mDialogHelper.dismissProgressDialog();
    }

    /**
     * Warning-titled message with only an OK button.
     */
    public DialogFragment popupError(String message) {
        return popupMessage(getString(R.string.warning), message, null);
    }

    /**
     * message must be a JSON object with a "code" field. The first code that matches, ignoring
     * case, picks a localized text. An unknown code falls back by errorCase. Text that is not
     * JSON, or has no "code", throws in org.json and ends in the catch.
     */
    public void popupFunctionalPFSError(String message, int errorCase, final OKDialogListener listener) {
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(message);
            if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_AUTH_NOMAD_SECONDARY_USER"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_AUTH_NOMAD_SECONDARY_USER), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_AUTH_VOD_NOMAD_STB_URL")) {
                // For this code the text is formatted with the account type and id: the MSISDN for
                // users whose identify type is "MOBILE", the email for everyone else, and no
                // formatting when no user is logged in.
                String messageError = getResources().getString(R.string.PFS_AUTH_VOD_NOMAD_STB_URL);
                User user = RightAccessManager.getInstance().getCurrentUser();
                if (user != null && (user.get_userIdentifyType().compareTo("MOBILE") == 0)) {
                    messageError = getResources().getString(R.string.PFS_AUTH_VOD_NOMAD_STB_URL, getResources().getString(R.string.account_type_mobile), user.get_msisdn());
                } else if (user != null) {
                    messageError = getResources().getString(R.string.PFS_AUTH_VOD_NOMAD_STB_URL, getResources().getString(R.string.account_type_mail), user.get_email());
                }
                popupMessage(getResources().getString(R.string.warning), messageError, listener);
            } else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_DATA_NOT_FOUND"))
                popupMessage(getResources().getString(R.string.warning), getResources().getString(R.string.PFS_DATA_NOT_FOUND), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_AUTH_CLIENT_ZNE"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_AUTH_CLIENT_ZNE), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_AUTH_NOT_HD_USER"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_AUTH_NOT_HD_USER), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_MAX_TERMINAL_REMOVALS_EXCEEDED"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_MAX_TERMINAL_REMOVALS_EXCEEDED), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_TERMINAL_NOT_REGISTERED"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_MAX_TERMINAL_REMOVALS_EXCEEDED), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_ARTICLE_NOT_SUPPORTED_BY_TERMINAL"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_ARTICLE_NOT_SUPPORTED_BY_TERMINAL), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_RENT_PREPAID_ACCOUNT_EMPTY"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_RENT_PREPAID_ACCOUNT_EMPTY), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_SEARCH_ACCESS_ERROR"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_SEARCH_ACCESS_ERROR), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_UNKNOWN_TERMINAL_MODEL"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_UNKNOWN_TERMINAL_MODEL), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_TERMINAL_UNIQUE_ID_TOO_LONG"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_TERMINAL_UNIQUE_ID_TOO_LONG), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_PRICE_MUST_BE_FLOAT"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_PRICE_MUST_BE_FLOAT), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_PRICE_MUST_BE_POSITIVE"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_PRICE_MUST_BE_POSITIVE), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_PRICE_MUST_BE_ZERO_OR_POSITIVE"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_PRICE_MUST_BE_ZERO_OR_POSITIVE), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_SVOD_NOT_SUBSCRIBED"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_SVOD_NOT_SUBSCRIBED), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_RENT_SERVICE_DISABLED"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_RENT_SERVICE_DISABLED), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_INTERNE"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_INTERNE), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_AUTH_001"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_AUTH_001), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_RENT_ARTICLE_BAD_PRICE"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_RENT_ARTICLE_BAD_PRICE), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_AUTH_VOD_NOMAD_STB_URL"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_AUTH_VOD_NOMAD_STB_URL), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_MAX_SIMULTANEOUS_VIEWS_REACHED"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_MAX_SIMULTANEOUS_VIEWS_REACHED), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_INVALID_TICKET"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_INVALID_TICKET), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_REQUIRED_PARAMETER"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_REQUIRED_PARAMETER), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_API_NOT_SUPPORTED_IN_THIS_VERSION"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_API_NOT_SUPPORTED_IN_THIS_VERSION), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_BAD_PAYMENT_MODE"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_BAD_PAYMENT_MODE), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_INVALID_GIFT_ID"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_INVALID_GIFT_ID), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_INVALID_GIFT_MOVIE"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_INVALID_GIFT_MOVIE), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_NOT_READY"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_NOT_READY), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_RENT_SVOD"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_RENT_SVOD), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_TICKET_NOT_ACTIVATED"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_TICKET_NOT_ACTIVATED), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_VERSION_NOT_SUPPORTED_BY_APPLICATION"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_VERSION_NOT_SUPPORTED_BY_APPLICATION), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_VIDEO_NOT_PLAYABLE_ON_DEVICE"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_VIDEO_NOT_PLAYABLE_ON_DEVICE), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_TICKET_EXIST"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_TICKET_EXIST), listener);
            else if (jobj.getString("code") != null && jobj.getString("code").equalsIgnoreCase("PFS_AUTH_NOT_SUPPORTED_USER"))
                popupMessage(getResources().getString(R.string.warning),
                        getResources().getString(R.string.PFS_AUTH_NOT_SUPPORTED_USER), listener);
            else if (jobj.getString("code") != null)
                popupMessage(getResources().getString(R.string.warning),
                        (errorCase == FUNCTIONAL_ERROR_CASE_PURCHASE) ? getResources().getString(R.string.error_videoloc) :
                                getResources().getString(R.string.error_videoplay), listener);
            else
                Log.e("ERROR PLAY/PURCHASE problème : " + message);
        } catch (JSONException e) {
            // Unparsable messages always show the rental error text, whatever errorCase is; for
            // example a plain-text message with errorCase PLAY still gets error_videoloc.
            popupError(getResources().getString(R.string.error_videoloc));
        }
    }


    /**
     * Warning-titled message with only an OK button.
     */
    public DialogFragment popupMessage(String message) {
        return popupMessage(getString(R.string.warning), message, null);
    }

    /**
     * Returns the shown fragment, or null when message is null or empty, or when a network-error
     * dialog is already shown.
     */
    public DialogFragment popupMessage(String title, String message, final OKDialogListener listener) {
        DialogMessageFragment frag = null;

        if ((message != null) && (message.length() != 0)) {

            // A message containing this fixed phrase, checked in lower case, is replaced by the
            // generic unavailable text. When the phone is on 3G or working Wi-Fi, it is also
            // reported with the current article and -2 for both codes.
            if (message.toLowerCase().contains("pfm ne répond pas")) {

                // serveur indisponible : on affiche un message générique
                message = getResources().getString(R.string.PFS_UNAVAILABLE);

                // envoie l'erreur au serveur si le réseau est disponible
                if ((RightAccessManager.getInstance().getConnexionStatus() == RightAccessManager.CONNEXION_3G)
                        || (RightAccessManager.getInstance().getConnexionStatus() == RightAccessManager.CONNEXION_WIFI_OK)) {
                    // The report is built after the replacement, so it carries the generic
                    // unavailable text rather than the server text.
                    LogErrorManager.ErrorLogTask reportTask = LogErrorManager.getInstance().new ErrorLogTask(getApplicationContext(),
                            getCurrentArticle(), -2, -2, message);
                    reportTask.execute();
                }
            }

            // OK always closes the dialog and calls the listener when one is given.
            frag = new DialogMessageFragment();

            frag.setTitle(title);
            frag.setDescription(message);

            //set the buttons
            frag.setOkButton(getString(R.string.ok), new AbstractDialogFragment.OnClickListener() {
                @Override
                public void onClick(DialogFragment dialog, int which) {
                    if (listener != null)
                        listener.onDialogOk();
                }
            });

            // A Cancel button is added only when a listener is given, and its handler does
            // nothing.
            if (listener != null) {
                frag.setCancelButton(getString(R.string.cancel), new AbstractDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog, int which) {

                    }
                });
            }

            // Bad-network and no-network messages share one tag, so only one such dialog is shown
            // at a time.
            if (message.equalsIgnoreCase(getString(R.string.error_bad_network)) || message.equalsIgnoreCase(getString(R.string.error_no_network))) {
                // Force one dialog for this kind of problem

                if (mCustomFragmentManager.getFragmentManager().findFragmentByTag(TAG_DIALOG_NETWORK_ERROR) == null) {
                    frag.show(mCustomFragmentManager.getFragmentManager(), TAG_DIALOG_NETWORK_ERROR);
                } else {
                    // Null tells the caller that no new dialog was shown because one was already
                    // on screen.
                    frag = null;
                }

            } else {
                frag.show(mCustomFragmentManager.getFragmentManager(), TAG_DIALOG);
            }
        }

        // The fragment is returned so callers can keep or dismiss it.
        return frag;

    }

    //===========================================
    // accessors
    public void setCurrentArticle(Article article){
        // Used by error reports in popupMessage and by the chooser's cancel log.
        mCurrentArticle=article;
    }

    /**
     * Null until a subclass sets an article.
     */
    public Article getCurrentArticle(){
        return mCurrentArticle;
    }

    /**
     * Passed to popupMessage: onDialogOk runs when OK is tapped, and giving a listener also adds
     * the Cancel button.
     */
    public interface OKDialogListener {
        void onDialogOk();
    }
}
