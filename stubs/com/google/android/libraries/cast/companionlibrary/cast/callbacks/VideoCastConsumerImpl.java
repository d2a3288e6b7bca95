// Stand-in for the Cast Companion Library fork's cast.callbacks.VideoCastConsumerImpl (not served
// here): a consumer that does nothing, to override in part.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;

/**
 * Empty {@link VideoCastConsumer}.
 */
public class VideoCastConsumerImpl implements VideoCastConsumer {

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectivityRecovered() {
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
    }

    @Override
    public void onConnectionFailed(ServiceCommandError result) {
    }

    @Override
    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
    }

    @Override
    public void onDeviceSelected(ConnectableDevice device) {
    }

    @Override
    public void onDeviceUnselected(ConnectableDevice device) {
    }

    @Override
    public void onUiVisibilityChanged(boolean visible) {
    }

    @Override
    public void onApplicationConnected(WebAppSession webAppSession, WebAppSession.WebAppStatus status) {
    }

    @Override
    public void onApplicationDisconnected(int statusCode) {
    }

    @Override
    public void onVolumeChanged(double value, boolean isMute) {
    }

    @Override
    public void onMediaLoadResult(WebAppSession webAppSession) {
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
    }
}
