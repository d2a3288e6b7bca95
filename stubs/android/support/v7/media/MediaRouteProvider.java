// Stand-in for mediarouter-v7's android.support.v7.media.MediaRouteProvider (not served here):
// a source of routes that publishes descriptors and controls its routes.
package android.support.v7.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of route providers. A provider publishes its routes with {@link #setDescriptor}; the
 * router hands it discovery requests and asks it for a controller when one of its routes is
 * selected. Descriptor changes reach the router on the main thread.
 */
public abstract class MediaRouteProvider {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Callback mCallback;
    private MediaRouteDiscoveryRequest mDiscoveryRequest;
    private MediaRouteProviderDescriptor mDescriptor;

    public MediaRouteProvider(Context context) {
        mContext = context;
    }

    public final Context getContext() {
        return mContext;
    }

    public final void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Called by the router; the provider hears of it in {@link #onDiscoveryRequestChanged}.
     */
    public final void setDiscoveryRequest(MediaRouteDiscoveryRequest request) {
        if (request == null ? mDiscoveryRequest == null : request.equals(mDiscoveryRequest)) {
            return;
        }
        mDiscoveryRequest = request;
        onDiscoveryRequestChanged(request);
    }

    /**
     * Starts or stops discovery; null means nobody wants routes any more.
     */
    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
    }

    public final MediaRouteProviderDescriptor getDescriptor() {
        return mDescriptor;
    }

    /**
     * Publishes the provider's routes. May be called from any thread; the router is told on the
     * main thread.
     */
    public final void setDescriptor(final MediaRouteProviderDescriptor descriptor) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDescriptor = descriptor;
                if (mCallback != null) {
                    mCallback.onDescriptorChanged(MediaRouteProvider.this, descriptor);
                }
            }
        });
    }

    /**
     * Returns the controller of a route, or null if the route cannot be controlled.
     */
    public RouteController onCreateRouteController(String routeId) {
        return null;
    }

    /**
     * Controls one route while it is selected.
     */
    public static abstract class RouteController {
        public void onRelease() {
        }

        public void onSelect() {
        }

        public void onUnselect() {
        }

        public void onUnselect(int reason) {
            onUnselect();
        }
    }

    /**
     * Told when the provider publishes a new descriptor.
     */
    public static abstract class Callback {
        public void onDescriptorChanged(MediaRouteProvider provider, MediaRouteProviderDescriptor descriptor) {
        }
    }
}
