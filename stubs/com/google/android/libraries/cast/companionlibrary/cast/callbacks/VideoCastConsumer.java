// Stand-in for the Cast Companion Library fork's cast.callbacks.VideoCastConsumer (not served
// here): what VideoCastManager tells the screens.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;

/**
 * Events of the cast session, on the main thread.
 */
public interface VideoCastConsumer {

    /** The selected device is connected. */
    void onConnected();

    /** The session is over (asked for or lost). */
    void onDisconnected();

    /** The connection was lost; cause 2 is a network loss. */
    void onConnectionSuspended(int cause);

    void onConnectivityRecovered();

    /** An action failed; resourceId is a message string id, or 0. */
    void onFailed(int resourceId, int statusCode);

    void onConnectionFailed(ServiceCommandError result);

    /** A device matching the cast category was found. */
    void onCastDeviceDetected(MediaRouter.RouteInfo info);

    void onDeviceSelected(ConnectableDevice device);

    void onDeviceUnselected(ConnectableDevice device);

    void onUiVisibilityChanged(boolean visible);

    /** The receiver application runs on the device. */
    void onApplicationConnected(WebAppSession webAppSession, WebAppSession.WebAppStatus status);

    /** The receiver application went away, with the device's status code. */
    void onApplicationDisconnected(int statusCode);

    /** Volume 0..1 and mute of the device. */
    void onVolumeChanged(double value, boolean isMute);

    /** A media was loaded; the session is null when the load failed. */
    void onMediaLoadResult(WebAppSession webAppSession);

    void onRemoteMediaPlayerMetadataUpdated();

    void onRemoteMediaPlayerStatusUpdated();
}
