package com.orange.labs.cast;

import com.orange.labs.cast.common.OCastLog;
import com.orange.labs.cast.common.oms.api.Api;
import com.orange.labs.cast.common.oms.api.OrangeApiClient;
import com.orange.labs.cast.common.oms.api.PendingResult;
import com.orange.labs.cast.common.oms.api.Result;
import com.orange.labs.cast.common.oms.api.Status;

import java.io.IOException;

/**
 * Cast APIs. They are used through an {@link OrangeApiClient} set up with
 * {@link com.orange.labs.cast.Cast#API} and a set of {@link com.orange.labs.cast.Cast.CastOptions}.
 *
 * @see com.orange.labs.cast.Cast.CastApi
 */
public class Cast {

    /**
     * Default constructor
     */
    public Cast() {
    }

    /**
     * Passed to OrangeApiClient together with CastOptions to enable the calls in CastApi.
     */
    public static final Api API = new Api();
    /**
     * Standby and active-input states share the same scale: -1 unknown, 0 no, 1 yes.
     */
    public static final int STANDBY_STATE_UNKNOWN = -1;
    public static final int STANDBY_STATE_NO = 0;
    public static final int STANDBY_STATE_YES = 1;
    public static final int ACTIVE_INPUT_STATE_UNKNOWN = -1;
    public static final int ACTIVE_INPUT_STATE_NO = 0;
    public static final int ACTIVE_INPUT_STATE_YES = 1;
    public static final int MAX_MESSAGE_LENGTH = 65536;
    public static final int MAX_NAMESPACE_LENGTH = 128;
    public static final String EXTRA_APP_NO_LONGER_RUNNING = "com.orange.cast.EXTRA_APP_NO_LONGER_RUNNING";
    private static final String TAG = "Cast";
    /**
     * Single shared instance. CastApiImpl declares no fields, so sharing it across clients carries
     * no state from one to another.
     */
    public static final CastApi CastApi = new CastApiImpl();

    /**
     * Outcome of a launch or join request, delivered through a PendingResult.
     */
    public interface ApplicationConnectionResult extends Result {
        ApplicationMetadata getApplicationMetadata();

        String getSessionId();

        String getApplicationStatus();

        boolean getWasLaunched();
    }

    /**
     * Entry points used with an OrangeApiClient. Most of them expect a connected client and report
     * a missing one with IllegalStateException.
     */
    public interface CastApi {
        /**
         * Returns the metadata of the application the client is connected to.
         *
         * @param api {@link OrangeApiClient} that is connected to a cast device.
         * @return ApplicationMetadata with info on the remote webApp.
         * @throws IllegalStateException Thrown if the client is not connected.
         */
        ApplicationMetadata getApplicationMetadata(OrangeApiClient api) throws IllegalStateException;

        /**
         * Returns the latest application status.
         *
         * @param api {@link OrangeApiClient} that is connected to a cast device.
         * @return a String with the application's current status or null.
         * @throws IllegalStateException Thrown if the client is not connected.
         */
        String getApplicationStatus(OrangeApiClient api) throws IllegalStateException;
        /**
         * Returns {@link Cast#STANDBY_STATE_UNKNOWN}, {@link Cast#STANDBY_STATE_YES}, or {@link Cast#STANDBY_STATE_NO}
         * indicating if the receiver is in standby or not.
         *
         * @param api {@link OrangeApiClient} that is connected to a cast device.
         * @return an int indicating the standby state of the receiver.
         */
        int getStandbyState(OrangeApiClient api) throws IllegalStateException;

        /**
         * Returns the current device Volume level.
         *
         * @param api {@link OrangeApiClient} that is connected to a cast device.
         * @return a double indicating the current level of volume, from 0.0 to 1.0
         * @throws IllegalStateException Thrown if the client is not connected.
         */
        double getVolume(OrangeApiClient api) throws IllegalStateException;

        /**
         * Returns {@link Cast#ACTIVE_INPUT_STATE_UNKNOWN}, {@link Cast#ACTIVE_INPUT_STATE_YES}, or {@link Cast#ACTIVE_INPUT_STATE_NO}
         * indicating if the receiver is the active application or not.
         *
         * @param api {@link OrangeApiClient} that is connected to a cast device.
         * @return an int indicating if the receiver is the active application or not.
         */
        int getActiveInputState(OrangeApiClient api) throws IllegalStateException;
        /**
         * Sets the device volume level.
         *
         * @param api    {@link OrangeApiClient} that is connected to a cast device.
         * @param volume a double between 0.0 and 1.0 (MAX) that indicates the desired level of volume.
         * @throws IllegalStateException    Thrown if the client is not connected.
         * @throws IllegalArgumentException Thrown if volume is outside 0.0 to 1.0.
         */
        void setVolume(OrangeApiClient api, double volume) throws IllegalStateException, IllegalArgumentException, IOException;

        /**
         * Returns if the device is muted.
         *
         * @param api {@link OrangeApiClient} that is connected to a cast device.
         * @return a boolean value indicating if the device is muted, or not.
         * @throws IllegalStateException Thrown if the client is not connected.
         */
        boolean isMute(OrangeApiClient api) throws IllegalStateException;

        /**
         * Sets the device Mute state.
         *
         * @param api  {@link OrangeApiClient} that is connected to a cast device.
         * @param mute boolean value to set mute state.
         * @throws IllegalStateException Thrown if the client is not connected.
         */
        void setMute(OrangeApiClient api, boolean mute) throws IllegalStateException, IOException;

        /**
         * Adds a message received callbacks with a namespace.
         */
        void setMessageReceivedCallbacks(OrangeApiClient api, String namespace, MessageReceivedCallback callback) throws IOException, IllegalStateException, IllegalArgumentException;

        /**
         * Removes the message received callbacks associated with the specified namespace.
         */
        void removeMessageReceivedCallbacks(OrangeApiClient api, String namespace) throws IOException, IllegalArgumentException;
        /**
         * Asks the receiver to send an updated status message to the sender app.
         *
         * @param api {@link OrangeApiClient} that is connected to a cast device.
         * @throws IllegalStateException Thrown if the client is not connected.
         */
        void requestStatus(OrangeApiClient api) throws IllegalStateException, IOException;

        /**
         * Sends a custom message to a channel on the receiver webApp.
         *
         * @param api       {@link OrangeApiClient} that is connected to a cast device.
         * @param namespace a non null String defining the channelURN
         * @param message   a non null String containing the message requested.
         */
        PendingResult<Status> sendMessage(OrangeApiClient api, String namespace, String message);

        /**
         * Joins without naming an application.
         */
        PendingResult<ApplicationConnectionResult> joinApplication(OrangeApiClient api);

        /**
         * Joins an application, launching it without relaunch if it isn't running.
         *
         * @param api           {@link OrangeApiClient} that is connected to a cast device.
         * @param applicationId String with the application's id
         * @param sessionId     String with a session id
         */
        PendingResult<ApplicationConnectionResult> joinApplication(OrangeApiClient api, String applicationId, String sessionId);

        /**
         * Joins an application, launching it without relaunch if it isn't running.
         *
         * @param api           {@link OrangeApiClient} that is connected to a cast device.
         * @param applicationId String with the application's id
         */
        PendingResult<ApplicationConnectionResult> joinApplication(OrangeApiClient api, String applicationId);

        /**
         * The relaunch behaviour is taken from the options, which must not be null.
         */
        PendingResult<ApplicationConnectionResult> launchApplication(OrangeApiClient api, String applicationId, LaunchOptions launchOptions);

        /**
         * Launches with default launch options.
         */
        PendingResult<ApplicationConnectionResult> launchApplication(OrangeApiClient api, String applicationId);

        /**
         * relaunchIfRunning chooses whether an instance that is already running is started again.
         */
        PendingResult<ApplicationConnectionResult> launchApplication(OrangeApiClient api, String applicationId, boolean relaunchIfRunning);

        /**
         * Returns a {@link ApplicationMetadataResult} about the running webApp.
         *
         * @param api the OrangeApiClient
         */
        PendingResult<ApplicationMetadataResult> requestRunningWebAppInfo(OrangeApiClient api);

        /**
         * Checks whether the application exists on the device.
         *
         * @param applicationId the application's id
         */
        PendingResult<Result> applicationExists(OrangeApiClient api, String applicationId);

        PendingResult<Status> leaveApplication(OrangeApiClient api);

        /**
         * Same as passing a null session id.
         */
        PendingResult<Status> stopApplication(OrangeApiClient api);

        PendingResult<Status> stopApplication(OrangeApiClient api, String sessionId);
    }

    /**
     * Outcome of requestRunningWebAppInfo.
     */
    public interface ApplicationMetadataResult extends Result {
        ApplicationMetadata getApplicationMetadata();
    }

    /**
     * Receives messages for a namespace registered through setMessageReceivedCallbacks.
     */
    public interface MessageReceivedCallback {

        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    /**
     * Every method is empty, so a subclass only overrides the events it cares about.
     */
    public static class Listener {

        public void onApplicationDisconnected(int statusCode) {
        }

        public void onApplicationStatusChanged() {
        }

        public void onVolumeChanged() {
        }

        public void onStandbyStateChanged(int state) {
        }

        public void onActiveInputStateChanged(int state) {
        }

        public void onApplicationMetadataChanged(ApplicationMetadata applicationMetadata) {
        }
    }

    /**
     * Options an OrangeApiClient needs for this API. CastApiImpl casts the client's options to
     * this type and reads the device from it, so the device must be set here.
     */
    public static final class CastOptions implements Api.ApiOptions {
        private boolean mVerboseLoggingEnabled = false;
        /**
         * Package-visible rather than private so that CastApiImpl can read the target device
         * directly.
         */
        final CastDevice mCastDevice;
        final Listener mCastListener;

        /**
         * Copies the builder's values, so changing the builder afterwards does not alter options
         * that were already built.
         */
        private CastOptions(CastOptions.Builder builder) {
            mVerboseLoggingEnabled = builder.verboseLoggingEnabled;
            mCastDevice = builder.castDevice;
            mCastListener = builder.castListener;
        }

        /**
         * The device and listener are fixed at this point; the builder offers no setters for them.
         */
        public static Builder builder(CastDevice castDevice, Listener castListener) {
            return new Builder(castDevice, castListener);
        }

        public CastDevice getCastDevice() {
            return mCastDevice;
        }

        public Listener getCastListener() {
            return mCastListener;
        }

        public static final class Builder {
            private boolean verboseLoggingEnabled = false;
            private CastDevice castDevice;
            private Listener castListener;

            private Builder(CastDevice castDevice, Listener castListener) {
                this.castDevice = castDevice;
                this.castListener = castListener;
            }

            /**
             * Changes the process-wide log setting at once, before build() is called. It therefore
             * affects every client, not only the options being built.
             */
            public Builder setVerboseLoggingEnabled(boolean verboseLoggingEnabled) {
                this.verboseLoggingEnabled = verboseLoggingEnabled;
                OCastLog.setVerboseLoggingEnabled(verboseLoggingEnabled);

                return this;
            }

            public CastOptions build() {
                return new CastOptions(this);
            }
        }
    }
}
