// Stand-in for mediarouter-v7's android.support.v7.app.MediaRouteChooserDialog (not served here):
// the list of available routes; built in code.
package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the enabled routes that match the selector, refreshed as the router reports changes
 * (with an active scan while shown). Tapping a row selects its route and closes the dialog.
 */
public class MediaRouteChooserDialog extends AppCompatDialog {
    private final MediaRouter mRouter;
    private final MediaRouter.Callback mCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshRoutes();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshRoutes();
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshRoutes();
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshRoutes();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            refreshRoutes();
        }
    };
    private final ArrayList<MediaRouter.RouteInfo> mRoutes = new ArrayList<>();
    private final RouteAdapter mAdapter = new RouteAdapter();
    private MediaRouteSelector mSelector = MediaRouteSelector.EMPTY;
    private TextView mTitle;
    private TextView mEmpty;
    private boolean mAttachedToWindow;

    public MediaRouteChooserDialog(Context context) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        mRouter = MediaRouter.getInstance(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        mTitle = new TextView(context);
        // The title and the searching text are fixed here, whereas the library takes them from
        // localized string resources.
        mTitle.setText("Diffuser sur");
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mTitle.setPadding(pad, pad, pad, pad);
        root.addView(mTitle);
        mEmpty = new TextView(context);
        mEmpty.setText("Recherche d'appareils…");
        mEmpty.setPadding(pad, pad, pad, pad);
        root.addView(mEmpty);
        ListView list = new ListView(context);
        list.setAdapter(mAdapter);
        list.setEmptyView(mEmpty);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public MediaRouteSelector getRouteSelector() {
        return mSelector;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        if (selector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        if (!mSelector.equals(selector)) {
            mSelector = selector;
            if (mAttachedToWindow) {
                mRouter.removeCallback(mCallback);
                mRouter.addCallback(selector, mCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
            }
            refreshRoutes();
        }
    }

    /**
     * True for the routes to list: not the default one, enabled and matching the selector.
     */
    public boolean onFilterRoute(MediaRouter.RouteInfo route) {
        return !route.isDefault() && route.isEnabled() && route.matchesSelector(mSelector);
    }

    public void refreshRoutes() {
        // This runs whether or not the dialog is attached, whereas the library's dialog refreshes
        // its list only while attached.
        mRoutes.clear();
        for (MediaRouter.RouteInfo route : mRouter.getRoutes()) {
            if (onFilterRoute(route)) {
                mRoutes.add(route);
            }
        }
        Collections.sort(mRoutes, new Comparator<MediaRouter.RouteInfo>() {
            @Override
            public int compare(MediaRouter.RouteInfo a, MediaRouter.RouteInfo b) {
                return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
            }
        });
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The row of a route: its name and description; a tap calls {@link #onRouteClicked}.
     */
    View onCreateRouteView(final MediaRouter.RouteInfo route) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dp(16), dp(8), dp(16), dp(8));
        TextView name = new TextView(getContext());
        name.setText(route.getName());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        row.addView(name);
        if (route.getDescription() != null) {
            TextView description = new TextView(getContext());
            description.setText(route.getDescription());
            row.addView(description);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRouteClicked(route);
            }
        });
        return row;
    }

    void onRouteClicked(MediaRouter.RouteInfo route) {
        if (route.isEnabled()) {
            route.select();
            dismiss();
        }
    }

    int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        mRouter.addCallback(mSelector, mCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        refreshRoutes();
    }

    @Override
    public void onDetachedFromWindow() {
        mAttachedToWindow = false;
        mRouter.removeCallback(mCallback);
        super.onDetachedFromWindow();
    }

    private final class RouteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRoutes.size();
        }

        @Override
        public Object getItem(int position) {
            return mRoutes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored and a new row is built on every call, whereas the library's
            // adapter reuses the recycled view.
            return onCreateRouteView(mRoutes.get(position));
        }
    }
}
