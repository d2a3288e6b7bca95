package com.orange.labs.cast.common.mediarouter.media;

import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Says which routes a {@link MediaRouter} callback wants, by control categories. The routes of
 * this router are all cast devices and declare no control filters: such a route matches any
 * selector.
 */
public final class MediaRouteSelector {

    private final List<String> mControlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        mControlCategories = controlCategories;
    }

    /**
     * True when no control category was named.
     */
    public boolean isEmpty() {
        return mControlCategories.isEmpty();
    }

    /**
     * True when the filters are empty or one of them has one of the categories of this selector.
     */
    public boolean matchesControlFilters(List<IntentFilter> filters) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (IntentFilter filter : filters) {
            for (String category : mControlCategories) {
                if (filter.hasCategory(category)) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<String> getControlCategories() {
        return mControlCategories;
    }

    public static final class Builder {
        private final List<String> controlCategories = new ArrayList<>();

        public Builder addControlCategory(String category) {
            if (!controlCategories.contains(category)) {
                controlCategories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(controlCategories);
        }
    }
}
