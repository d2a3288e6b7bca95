/*
 * Checks that ListAsGridBaseAdapter groups flat items into rows of a set column count, and that a
 * click on a cell reports the item's flat position and id. An anonymous subclass supplies 7 items;
 * item n shows "item n" and has id 100 + n. A listener records the position and id it receives.
 */
package com.orange.labs.fr.vode.vode.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.fr.vode.vode.listeners.GridItemClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListAsGridBaseAdapterTest {

    /** 7 items in 3 columns make 3 rows; the last row has one item, and its click gives item position 6. */
    @Test
    public void rowsHoldColumnsAndClicksGiveItemPosition() {
        // mContext is the adapter's own context, used here to build each cell.
        ListAsGridBaseAdapter adapter = new ListAsGridBaseAdapter(RuntimeEnvironment.getApplication()) {
            public int getItemCount() {
                return 7;
            }

            public View getItemView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(mContext);
                view.setText("item " + position);
                return view;
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return 100 + position;
            }
        };
        // An array, so the anonymous listener can write results the test reads afterwards; index 0
        // holds the position and index 1 the id.
        final int[] clicked = new int[2];
        adapter.setOnGridClickListener(new GridItemClickListener() {
            public void onGridItemClicked(View view, int pos, long id) {
                clicked[0] = pos;
                clicked[1] = (int) id;
            }

            public boolean onGridItemLongClicked(View view, int pos, long id) {
                return false;
            }
        });
        // Set before getCount is read. Rows come to 7 items over 3 columns, rounded up: 3.
        adapter.setNumColumns(3);

        assertEquals(3, adapter.getCount());
        // Row 2 covers positions 6 to 8, and only 6 exists. Cell 0 shows it, and cell 1 is
        // INVISIBLE rather than GONE, so it still takes its place in the row.
        LinearLayout row = (LinearLayout) adapter.getView(2, null, new LinearLayout(RuntimeEnvironment.getApplication()));
        assertEquals(View.VISIBLE, row.getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, row.getChildAt(1).getVisibility());
        // Row 2, column 0 maps to 2 * 3 + 0 = 6, and getItemId(6) = 106.
        row.getChildAt(0).performClick();
        assertEquals(6, clicked[0]);
        assertEquals(106, clicked[1]);
    }
}
