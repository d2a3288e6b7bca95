// Stand-in for mediarouter-v7's android.support.v7.media.MediaRouteProviderDescriptor (not served
// here): the list of routes a provider publishes at a time.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The routes a provider currently offers.
 */
public final class MediaRouteProviderDescriptor {
    private final List<MediaRouteDescriptor> mRoutes;

    MediaRouteProviderDescriptor(List<MediaRouteDescriptor> routes) {
        mRoutes = Collections.unmodifiableList(routes);
    }

    public List<MediaRouteDescriptor> getRoutes() {
        return mRoutes;
    }

    public boolean isValid() {
        for (MediaRouteDescriptor route : mRoutes) {
            if (route == null || !route.isValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "MediaRouteProviderDescriptor{ routes=" + mRoutes + " }";
    }

    public static final class Builder {
        private final ArrayList<MediaRouteDescriptor> mRoutes = new ArrayList<>();

        public Builder() {
        }

        public Builder addRoute(MediaRouteDescriptor route) {
            // Null and repeated routes are accepted here, whereas the library's builder throws
            // IllegalArgumentException for both.
            mRoutes.add(route);
            return this;
        }

        public MediaRouteProviderDescriptor build() {
            return new MediaRouteProviderDescriptor(new ArrayList<>(mRoutes));
        }
    }
}
