// Stand-in for mediarouter-v7's android.support.v7.media.MediaRouteSelector (not served here):
// a set of control categories that a route must support to be shown.
package android.support.v7.media;

import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes the routes an application wants: a route matches when one of its control filters
 * carries one of the selector's control categories.
 */
public final class MediaRouteSelector {
    public static final MediaRouteSelector EMPTY = new MediaRouteSelector(new ArrayList<String>());

    private final List<String> mControlCategories;

    MediaRouteSelector(List<String> controlCategories) {
        mControlCategories = Collections.unmodifiableList(controlCategories);
    }

    public List<String> getControlCategories() {
        return mControlCategories;
    }

    public boolean hasControlCategory(String category) {
        return mControlCategories.contains(category);
    }

    public boolean isEmpty() {
        return mControlCategories.isEmpty();
    }

    public boolean isValid() {
        return !mControlCategories.contains(null);
    }

    /**
     * True when one of the filters has one of the selector's categories.
     */
    public boolean matchesControlFilters(List<IntentFilter> filters) {
        if (filters != null) {
            for (IntentFilter filter : filters) {
                for (String category : mControlCategories) {
                    if (filter != null && filter.hasCategory(category)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when every category of the given selector is also in this one.
     */
    public boolean contains(MediaRouteSelector selector) {
        return selector != null && mControlCategories.containsAll(selector.mControlCategories);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaRouteSelector
                && mControlCategories.equals(((MediaRouteSelector) o).mControlCategories);
    }

    @Override
    public int hashCode() {
        return mControlCategories.hashCode();
    }

    @Override
    public String toString() {
        return "MediaRouteSelector{ controlCategories=" + mControlCategories + " }";
    }

    public static final class Builder {
        private final ArrayList<String> mControlCategories = new ArrayList<>();

        public Builder() {
        }

        public Builder(MediaRouteSelector selector) {
            addSelector(selector);
        }

        public Builder addControlCategory(String category) {
            if (!mControlCategories.contains(category)) {
                mControlCategories.add(category);
            }
            return this;
        }

        public Builder addSelector(MediaRouteSelector selector) {
            for (String category : selector.getControlCategories()) {
                addControlCategory(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return mControlCategories.isEmpty() ? EMPTY : new MediaRouteSelector(new ArrayList<>(mControlCategories));
        }
    }
}
