/*
 * Checks route discovery through MediaRouter with SSDP aimed at TvStick. An active scan for
 * CATEGORY should add a route named after the TV, whose extras hold a CastDevice with TvStick's
 * host and HTTP port. When TvStick stops answering, the same route should be removed and the
 * selector should report no available route. Route callbacks are collected in lists that heard()
 * polls while it idles the main looper. The finally block turns answering back on and removes the
 * callback, so the TV and the router are left as they were found.
 */
package com.orange.labs.cast.common.mediarouter.media;

import android.os.Looper;

import com.orange.labs.cast.CastDevice;
import com.orange.labs.cast.TvConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.TvStick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
@Config(application = android.app.Application.class) // the library needs none of the app
public class MediaRouterTest {

    /**
     * The only control category in the selector, so only routes offering it are reported to the
     * callback.
     */
    private static final String CATEGORY = "com.connectsdk.android.mediarouteprovider.CATEGORY_SAMPLE_ROUTE";

    /**
     * Idles the main looper on each check so that route callbacks queued there run, then reports
     * whether any have arrived. Gives up after waitUntil's 10 s.
     */
    private static boolean heard(List<MediaRouter.RouteInfo> routes) throws InterruptedException {
        return TvConnection.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !routes.isEmpty();
        });
    }

    @Test
    public void findsTheTvAndDropsItWhenItStopsAnswering() throws Exception {
        // Points SSDP discovery at TvStick's host and port; it is set before the router is
        // obtained and the scan begins.
        System.setProperty("vode.ssdp", TvStick.HOST + ":" + TvStick.SSDP_PORT);
        TvStick.start();
        final List<MediaRouter.RouteInfo> added = new CopyOnWriteArrayList<>();
        final List<MediaRouter.RouteInfo> removed = new CopyOnWriteArrayList<>();
        MediaRouter.Callback callback = new MediaRouter.Callback() {
            @Override
            public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
                added.add(info);
            }

            @Override
            public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
                removed.add(info);
            }
        };
        MediaRouter router = MediaRouter.getInstance(RuntimeEnvironment.getApplication());
        MediaRouteSelector selector = new MediaRouteSelector.Builder().addControlCategory(CATEGORY).build();
        // Active scanning is requested so the search runs now instead of waiting for a passive
        // one.
        router.addCallback(selector, callback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        try {
            assertTrue(heard(added));
            MediaRouter.RouteInfo route = added.get(0);
            assertEquals(TvStick.FRIENDLY_NAME, route.getName());
            // The route's extras carry the device description; its address and port must match
            // TvStick's.
            CastDevice device = CastDevice.getFromBundle(route.getExtras());
            assertEquals(TvStick.HOST, device.getIpAddress().getHostAddress());
            assertEquals(TvStick.HTTP_PORT, device.getServicePort());
            // AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE keeps the default route from counting, so
            // this is true only because the TV's route exists.
            assertTrue(router.isRouteAvailable(selector, MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE));

            // Once TvStick stops answering, the router is expected to drop the route.
            TvStick.setAnswering(false);
            assertTrue(heard(removed));
            // The removed route is the one added earlier, compared by id.
            assertEquals(route.getId(), removed.get(0).getId());
            assertFalse(router.isRouteAvailable(selector, MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE));
        } finally {
            TvStick.setAnswering(true);
            router.removeCallback(callback);
        }
    }
}
