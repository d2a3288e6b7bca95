/*
 * Lays out a HorzListView 250 px wide with three items 100 px wide and 40 px tall, then sends
 * whole touch gestures to it. The test checks which item each tap clicks and that a drag stops at
 * the end of the content. touch() builds each gesture as DOWN, then MOVEs, then UP.
 */
package com.android.toolbox.views;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The toolbox alone: a plain Application instead of the app's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HorzListViewTest {

    @Test
    public void dragScrollsWithinTheItemsAndATapClicksTheItemUnderIt() {
        HorzListView list = new HorzListView(RuntimeEnvironment.getApplication(), null);
        list.setPerformScrollOnTap(false);
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, Arrays.asList("a", "b", "c")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(getContext());
                // Three items of 100 px make 300 px of content in 250 px of width, so the list can
                // scroll at most 50 px.
                view.setLayoutParams(new ViewGroup.LayoutParams(100, 40));
                return view;
            }
        });
        final List<Integer> clicked = new ArrayList<Integer>();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 250, 40);

        // A tap at x=150 falls in the second item (100–199), so position 1 is clicked.
        touch(list, 150, 150);
        // Dragged 150 px to the left, the list stops at its end (50 px).
        touch(list, 200, 120, 50);
        // After the 50 px scroll, x=150 meets content x=200, which is the third item, position 2.
        touch(list, 150, 150);
        assertEquals(Arrays.asList(1, 2), clicked);
        // The third item starts at 200 in the content, so after the 50 px shift its left edge is
        // at 150.
        assertEquals(150, list.getChildAt(2).getLeft());
    }

    /** Down at the first x, moves to the next ones, up at the last. */
    private static void touch(View view, float... xs) {
        // Every event in a gesture shares this down time, and each event after it is 10 ms later.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xs[0], 10, 0));
        for (int i = 1; i < xs.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, xs[i], 10, 0));
        }
        // With a single x the gesture is just DOWN and UP at that point, which is a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * xs.length, MotionEvent.ACTION_UP,
                xs[xs.length - 1], 10, 0));
    }
}
