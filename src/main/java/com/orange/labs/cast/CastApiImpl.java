/*
 * Implements the cast API in two styles. Device queries and commands first check that the client
 * is non-null and connected, then delegate directly to its controller. Application lifecycle
 * operations (launch, join, stop, leave, running-app info, existence check) instead return a
 * PendingResult. These read the CastDevice from the client's CastOptions when they are created,
 * but send nothing until setResultCallback is called. At that point they hand the work and the
 * callback to LaunchCommandsWrapper. The join and launch overloads all funnel into the
 * three-argument launchApplication with a relaunch flag.
 */
package com.orange.labs.cast;

import com.orange.labs.cast.common.oms.api.OrangeApiClient;
import com.orange.labs.cast.common.oms.api.PendingResult;
import com.orange.labs.cast.common.oms.api.Result;
import com.orange.labs.cast.common.oms.api.ResultCallback;
import com.orange.labs.cast.common.oms.api.Status;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class CastApiImpl implements Cast.CastApi {

    /**
     * Returns the unknown constant for any client, including a null or disconnected one, because
     * no connection check is made.
     */
    @Override
    public int getActiveInputState(OrangeApiClient api) throws IllegalStateException {
        return Cast.ACTIVE_INPUT_STATE_UNKNOWN;
    }

    /**
     * The guard throws IllegalStateException for a null or disconnected client before
     * getController is reached. The metadata returned is whatever the controller currently holds.
     */
    @Override
    public ApplicationMetadata getApplicationMetadata(final OrangeApiClient api) throws IllegalStateException {
        if (api == null || !api.isConnected()) {
            throw new IllegalStateException("Client is not connected");
        }
        return api.getController().getApplicationMetadata();
    }

    /**
     * Uses the same connection guard. The status string comes straight from the controller.
     */
    @Override
    public String getApplicationStatus(final OrangeApiClient api) throws IllegalStateException {
        if (api == null || !api.isConnected()) {
            throw new IllegalStateException("Client is not connected");
        }
        return api.getController().getApplicationStatus();
    }

    /**
     * Like getActiveInputState, returns the unknown constant without consulting the client.
     */
    @Override
    public int getStandbyState(OrangeApiClient api) throws IllegalStateException {
        return Cast.STANDBY_STATE_UNKNOWN;
    }

    /**
     * Returns the controller's current volume once the client passes the connection guard.
     */
    @Override
    public double getVolume(final OrangeApiClient api) throws IllegalStateException {
        if (api == null || !api.isConnected()) {
            throw new IllegalStateException("Client is not connected");
        }
        return api.getController().getDeviceVolume();
    }

    /**
     * The connection is checked before the range. A disconnected client asking for volume 2.0
     * therefore gets IllegalStateException, not IllegalArgumentException.
     */
    @Override
    public void setVolume(final OrangeApiClient api, double volume) throws IllegalStateException, IllegalArgumentException, IOException {
        if (api == null || !api.isConnected()) {
            throw new IllegalStateException("Client is not connected");
        }
        // Both bounds are inclusive: 0.0 and 1.0 are accepted, while -0.1 or 1.01 throw.
        if (volume < 0 || volume > 1.0) {
            throw new IllegalArgumentException("Volume must be positive and less than 1");
        }
        api.getController().setDeviceVolume(volume);
    }

    @Override
    public boolean isMute(OrangeApiClient api) throws IllegalStateException {
        if (api == null || !api.isConnected()) {
            throw new IllegalStateException("Client is not connected");
        }
        return api.getController().getDeviceMuteState();
    }

    /**
     * Passes the mute flag to the controller after the connection guard.
     */
    @Override
    public void setMute(final OrangeApiClient api, final boolean mute) throws IllegalStateException, IOException {
        if (api == null || !api.isConnected()) {
            throw new IllegalStateException("Client is not connected");
        }
        api.getController().setDeviceMute(mute);
    }

    /**
     * Only namespace and callback are checked. The client is not tested for null or connection
     * before getController is called.
     */
    @Override
    public void setMessageReceivedCallbacks(OrangeApiClient api, String namespace, Cast.MessageReceivedCallback callback) throws IOException, IllegalStateException, IllegalArgumentException {
        if (namespace == null || callback == null) {
            throw new IllegalArgumentException("Params must not be null");
        }
        api.getController().addMessageReceivedCallback(namespace, callback);
    }

    /**
     * The namespace is passed to the controller as given, with no argument or connection check at
     * this level.
     */
    @Override
    public void removeMessageReceivedCallbacks(OrangeApiClient api, String namespace) throws IOException, IllegalArgumentException {
        api.getController().removeMessageReceivedCallback(namespace);
    }

    /**
     * Sends the status request only after the connection guard passes.
     */
    @Override
    public void requestStatus(final OrangeApiClient api) throws IllegalStateException, IOException {
        if (api == null || !api.isConnected()) {
            throw new IllegalStateException("Client is not connected");
        }
        api.getController().requestStatus();
    }

    /**
     * Returns the controller's own PendingResult unchanged. Namespace and message are not
     * validated here.
     */
    @Override
    public PendingResult<Status> sendMessage(final OrangeApiClient api, final String namespace, final String message) {
        if (api == null || !api.isConnected()) {
            throw new IllegalStateException("Client is not connected");
        }
        return api.getController().sendMessage(namespace, message);
    }

    /**
     * Chains through the two-argument overload with a null id, which ends in launchApplication
     * with relaunch set to false.
     */
    @Override
    public PendingResult<Cast.ApplicationConnectionResult> joinApplication(final OrangeApiClient api) {
        return joinApplication(api, null);
    }

    @Override
    public PendingResult<Cast.ApplicationConnectionResult> joinApplication(OrangeApiClient api, String applicationId, String sessionId) {
        // Joining launches the application without relaunch; the session id is not used.
        return launchApplication(api, applicationId, false);
    }

    /**
     * Adds a null session id and follows the same join path.
     */
    @Override
    public PendingResult<Cast.ApplicationConnectionResult> joinApplication(OrangeApiClient api, String applicationId) {
        return joinApplication(api, applicationId, null);
    }

    /**
     * options must be non-null. Its relaunch flag is read now, not when the callback is set.
     */
    @Override
    public PendingResult<Cast.ApplicationConnectionResult> launchApplication(OrangeApiClient api, String applicationId, LaunchOptions options) {
        return launchApplication(api, applicationId, options.getRelaunchIfRunning());
    }

    /**
     * Builds default options with relaunch disabled. A plain launch therefore behaves like a join
     * with the same id.
     */
    @Override
    public PendingResult<Cast.ApplicationConnectionResult> launchApplication(OrangeApiClient api, String applicationId) {
        LaunchOptions.Builder builder = new LaunchOptions.Builder().setRelaunchIfRunning(false);
        return launchApplication(api, applicationId, builder.build());
    }

    /**
     * api.getApiOptions() must be a Cast.CastOptions, otherwise the cast throws
     * ClassCastException. The device is captured here, so it stays the one configured when this
     * method ran.
     */
    @Override
    public PendingResult<Cast.ApplicationConnectionResult> launchApplication(final OrangeApiClient api, final String applicationId, final boolean relaunchIfRunning) {
        final CastDevice mCastDevice = ((Cast.CastOptions) api.getApiOptions()).mCastDevice;
        return new PendingResult<Cast.ApplicationConnectionResult>() {
            // Both await variants return null. The launch result is delivered only through
            // setResultCallback.
            @Override
            public Cast.ApplicationConnectionResult await() {
                return null;
            }

            @Override
            public Cast.ApplicationConnectionResult await(long timeout, TimeUnit unit) {
                return null;
            }

            // Each call starts a separate launch request through LaunchCommandsWrapper. timeout
            // and timeUnit are not forwarded, so their values have no effect.
            @Override
            public void setResultCallback(ResultCallback<Cast.ApplicationConnectionResult> callback, long timeout, TimeUnit timeUnit) {
                LaunchCommandsWrapper.launchApplication(api, mCastDevice, applicationId, relaunchIfRunning, callback);
            }

            // Delegates with a timeout of 0 and a null unit, which the three-argument form
            // ignores.
            @Override
            public void setResultCallback(ResultCallback<Cast.ApplicationConnectionResult> callback) {
                setResultCallback(callback, 0, null);
            }
        };
    }

    /**
     * Follows the same deferred pattern as launchApplication: the running application's metadata
     * is fetched only when a callback is set.
     */
    @Override
    public PendingResult<Cast.ApplicationMetadataResult> requestRunningWebAppInfo(final OrangeApiClient api) {
        final CastDevice mCastDevice = ((Cast.CastOptions) api.getApiOptions()).mCastDevice;
        return new PendingResult<Cast.ApplicationMetadataResult>() {
            @Override
            public Cast.ApplicationMetadataResult await() {
                return null;
            }

            @Override
            public Cast.ApplicationMetadataResult await(long timeout, TimeUnit unit) {
                return null;
            }

            // The callback receives the ApplicationMetadataResult produced by
            // LaunchCommandsWrapper.getRunningApplication.
            @Override
            public void setResultCallback(ResultCallback<Cast.ApplicationMetadataResult> callback, long timeout, TimeUnit timeUnit) {
                LaunchCommandsWrapper.getRunningApplication(api, mCastDevice, callback);
            }

            @Override
            public void setResultCallback(ResultCallback<Cast.ApplicationMetadataResult> callback) {
                setResultCallback(callback, 0, null);
            }
        };
    }

    /**
     * Captures the device and the application id now. The existence query runs only once
     * setResultCallback is called.
     */
    @Override
    public PendingResult<Result> applicationExists(final OrangeApiClient api, final String applicationId) {
        final CastDevice mCastDevice = ((Cast.CastOptions) api.getApiOptions()).mCastDevice;
        return new PendingResult<Result>() {
            @Override
            public Result await() {
                return null;
            }

            @Override
            public Result await(long timeout, TimeUnit unit) {
                return null;
            }

            @Override
            public void setResultCallback(ResultCallback<Result> callback, long timeout, TimeUnit timeUnit) {
                LaunchCommandsWrapper.applicationExists(api, mCastDevice, applicationId, callback);
            }

            @Override
            public void setResultCallback(ResultCallback<Result> callback) {
                setResultCallback(callback, 0, null);
            }
        };
    }

    /**
     * Leaves the current application through LaunchCommandsWrapper on callback registration. No
     * session id is involved in this path.
     */
    @Override
    public PendingResult<Status> leaveApplication(final OrangeApiClient api) {
        final CastDevice mCastDevice = ((Cast.CastOptions) api.getApiOptions()).mCastDevice;
        return new PendingResult<Status>() {
            @Override
            public Status await() {
                return null;
            }

            @Override
            public Status await(long timeout, TimeUnit unit) {
                return null;
            }

            @Override
            public void setResultCallback(ResultCallback<Status> callback, long timeout, TimeUnit timeUnit) {
                LaunchCommandsWrapper.leaveApplication(api, mCastDevice, callback);
            }

            @Override
            public void setResultCallback(ResultCallback<Status> callback) {
                setResultCallback(callback, 0, null);
            }
        };
    }

    /**
     * Delegates with a null session id.
     */
    @Override
    public PendingResult<Status> stopApplication(final OrangeApiClient api) {
        return stopApplication(api, null);
    }

    /**
     * Passes the session id, which may be null through the one-argument overload, to
     * LaunchCommandsWrapper.stopApplication when a callback is set.
     */
    @Override
    public PendingResult<Status> stopApplication(final OrangeApiClient api, final String sessionId) {
        final CastDevice mCastDevice = ((Cast.CastOptions) api.getApiOptions()).mCastDevice;
        return new PendingResult<Status>() {
            @Override
            public Status await() {
                return null;
            }

            @Override
            public Status await(long timeout, TimeUnit unit) {
                return null;
            }

            @Override
            public void setResultCallback(ResultCallback<Status> callback, long timeout, TimeUnit timeUnit) {
                LaunchCommandsWrapper.stopApplication(api, mCastDevice, sessionId, callback);
            }

            @Override
            public void setResultCallback(ResultCallback<Status> callback) {
                setResultCallback(callback, 0, null);
            }
        };
    }

}
