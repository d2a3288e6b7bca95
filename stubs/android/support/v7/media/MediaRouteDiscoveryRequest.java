// Stand-in for mediarouter-v7's android.support.v7.media.MediaRouteDiscoveryRequest (not served
// here): what the router asks its providers to look for.
package android.support.v7.media;

/**
 * The categories the router's callbacks want, and whether one of them asked for an active scan.
 */
public final class MediaRouteDiscoveryRequest {
    private final MediaRouteSelector mSelector;
    private final boolean mActiveScan;

    public MediaRouteDiscoveryRequest(MediaRouteSelector selector, boolean activeScan) {
        mSelector = selector;
        mActiveScan = activeScan;
    }

    public MediaRouteSelector getSelector() {
        return mSelector;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaRouteDiscoveryRequest
                && mSelector.equals(((MediaRouteDiscoveryRequest) o).mSelector)
                && mActiveScan == ((MediaRouteDiscoveryRequest) o).mActiveScan;
    }

    @Override
    public int hashCode() {
        return mSelector.hashCode() ^ (mActiveScan ? 1 : 0);
    }

    @Override
    public String toString() {
        return "DiscoveryRequest{ selector=" + mSelector + ", activeScan=" + mActiveScan + " }";
    }
}
