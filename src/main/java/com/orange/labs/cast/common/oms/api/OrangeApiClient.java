package com.orange.labs.cast.common.oms.api;

import android.content.Context;
import android.os.Bundle;

import com.orange.labs.cast.ApplicationMetadata;
import com.orange.labs.cast.Cast;
import com.orange.labs.cast.CastDeviceController;
import com.orange.labs.cast.common.oms.ConnectionResult;
import com.orange.labs.cast.network.WebSocketClientFactory;

/**
 * Connection to a cast device, for the APIs added to it (Cast.API with its Cast.CastOptions).
 * Each {@link #connect()} opens the two websockets of a new {@link CastDeviceController}. The
 * events of the device reach the connection callbacks and the Cast.Listener of the options on the
 * thread of the socket that brought them.
 */
public class OrangeApiClient implements CastDeviceController.CastCallbacks {

    /**
     * State of the connection.
     */
    public interface ConnectionCallbacks {
        /**
         * Both websockets are up.
         */
        void onConnected(Bundle connectionHint);

        /**
         * The connection ended: 1 when asked for by {@link #disconnect()}, 2 when a socket dropped
         * or the device stopped answering pings.
         */
        void onConnectionSuspended(int cause);
    }

    /**
     * One websocket opened and the other could not (code 7).
     */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context mContext;
    private final Api.ApiOptions mApiOptions;
    private final ConnectionCallbacks mConnectionCallbacks;
    private final OnConnectionFailedListener mConnectionFailedListener;
    private volatile CastDeviceController mController;

    private OrangeApiClient(Builder builder) {
        mContext = builder.context;
        mApiOptions = builder.options;
        mConnectionCallbacks = builder.connectionCallbacks;
        mConnectionFailedListener = builder.connectionFailedListener;
    }

    /**
     * Opens the connection in the background; the callbacks tell of its outcome.
     */
    public void connect() {
        Cast.CastOptions options = (Cast.CastOptions) mApiOptions;
        mController = new CastDeviceController(mContext, options.getCastDevice(), this, new WebSocketClientFactory());
        mController.connect();
    }

    public void disconnect() {
        if (mController != null) {
            mController.disconnect();
        }
    }

    public boolean isConnected() {
        return mController != null && mController.isConnected();
    }

    /**
     * The controller of the current connection, or null before the first {@link #connect()}.
     */
    public CastDeviceController getController() {
        return mController;
    }

    public Api.ApiOptions getApiOptions() {
        return mApiOptions;
    }

    public Context getContext() {
        return mContext;
    }

    private Cast.Listener getCastListener() {
        return mApiOptions instanceof Cast.CastOptions ? ((Cast.CastOptions) mApiOptions).getCastListener() : null;
    }

    @Override
    public void onConnected() {
        if (mConnectionCallbacks != null) {
            mConnectionCallbacks.onConnected(null);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (mConnectionFailedListener != null) {
            mConnectionFailedListener.onConnectionFailed(result);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (mConnectionCallbacks != null) {
            mConnectionCallbacks.onConnectionSuspended(cause);
        }
    }

    @Override
    public void onApplicationDisconnected(int statusCode) {
        if (getCastListener() != null) {
            getCastListener().onApplicationDisconnected(statusCode);
        }
    }

    @Override
    public void onApplicationMetadataChanged(ApplicationMetadata applicationMetadata) {
        if (getCastListener() != null) {
            getCastListener().onApplicationMetadataChanged(applicationMetadata);
        }
    }

    @Override
    public void onApplicationStatusChanged() {
        if (getCastListener() != null) {
            getCastListener().onApplicationStatusChanged();
        }
    }

    @Override
    public void onVolumeChanged() {
        if (getCastListener() != null) {
            getCastListener().onVolumeChanged();
        }
    }

    /**
     * Cast.Listener has no mute event: a mute change is told as a volume change.
     */
    @Override
    public void onMuteChanged() {
        onVolumeChanged();
    }

    public static final class Builder {
        private final Context context;
        private Api.ApiOptions options;
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener connectionFailedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param api     Cast.API
         * @param options the Cast.CastOptions naming the device.
         */
        public Builder addApi(Api api, Api.ApiOptions options) {
            this.options = options;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.connectionFailedListener = listener;
            return this;
        }

        public OrangeApiClient build() {
            return new OrangeApiClient(this);
        }
    }
}
