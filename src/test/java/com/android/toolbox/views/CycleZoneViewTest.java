/*
 * show() builds an activity with a CycleZoneView and loads the pager adapter twice, first empty
 * and then filled, as the home screen does. wait() moves the main looper's clock forward, so the
 * timed page changes fire without real waiting. The tests cover the 3 s period, the slide delay,
 * the wrap to the first page, a hidden view, a single page and pages that arrive late.
 */
package com.android.toolbox.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.toolbox.adapters.AbstractPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/**
 * The hero carousel: it moves one page every 3 s while shown and goes on past the last page to the
 * first; one page stays put.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CycleZoneViewTest {

    /** One TextView a page. */
    private static class Pages extends AbstractPagerAdapter<String> {
        /**
         * Only instantiateItem is overridden, reading mData, which setData fills.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(container.getContext());
            page.setText(mData.get(position));
            // The page is added to the container here because the pager expects instantiateItem to
            // attach it.
            container.addView(page);
            return page;
        }
    }

    private CycleZoneView<String> show(String... titles) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CycleZoneView<String> zone = new CycleZoneView<String>(activity);
        activity.setContentView(zone);
        // As on the home screen: loaded empty, then again when the articles have come.
        Pages pages = new Pages();
        zone.loadElements(pages);
        pages.setData(Arrays.asList(titles));
        zone.loadElements(pages);
        return zone;
    }

    private static void wait(int millis) {
        // idleFor advances the looper clock and runs every task that falls due within that span.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void advancesEveryThreeSecondsAndCyclesPastTheLastPage() {
        CycleZoneView<String> zone = show("a", "b", "c");
        assertEquals("a", zone.getItem(zone.getCurrentPosition()));

        // After 2900 ms the view is still on the first page, and the change comes at 3000 ms.
        wait(2900);
        assertEquals(0, zone.getCurrentPosition());
        wait(100);
        assertEquals("b", zone.getItem(zone.getCurrentPosition()));
        // The next 3 s start when the slide to the page has ended.
        wait(4000);
        // The 4000 ms covers the slide plus the next 3 s period.
        assertEquals("c", zone.getItem(zone.getCurrentPosition()));
        wait(4000);
        // From the last page, "c", the next step goes back to "a".
        assertEquals("a", zone.getItem(zone.getCurrentPosition()));

        // Hidden, it stays on its page.
        zone.setVisibility(View.GONE);
        wait(9000);
        // While GONE the view stays on position 0 across 9 s, which is three periods.
        assertEquals(0, zone.getCurrentPosition());
    }

    @Test
    public void onePageStaysPut() {
        CycleZoneView<String> zone = show("only");
        wait(9000);
        assertEquals("only", zone.getItem(zone.getCurrentPosition()));
        // Over three periods no tick moves a single page away from position 0.
        assertTrue(zone.getCurrentPosition() == 0);
    }

    @Test
    public void startsCyclingWhenItsPagesComeAfterTheFirstTick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CycleZoneView<String> zone = new CycleZoneView<String>(activity);
        activity.setContentView(zone);
        Pages pages = new Pages();
        zone.loadElements(pages);
        // At 3100 ms the first tick has passed while the adapter was still empty.
        wait(3100);
        pages.setData(Arrays.asList("a", "b", "c"));
        zone.loadElements(pages);
        // Once the pages are loaded, a step within the next 3 s moves from "a" to "b".
        wait(3000);
        assertEquals("b", zone.getItem(zone.getCurrentPosition()));
    }
}
