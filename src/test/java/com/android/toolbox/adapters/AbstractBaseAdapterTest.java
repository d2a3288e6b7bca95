/*
 * Checks that AbstractBaseAdapter.setData keeps its own copy of the list, that null leaves an
 * empty but writable list, and that getItemAtPosition gives null outside the range. It also checks
 * that observers are told once per setData call.
 */
package com.android.toolbox.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Application;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The toolbox alone: a plain Application instead of the app's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbstractBaseAdapterTest {

    @Test
    public void setDataCopiesNotifiesAndNullLeavesAnEmptyList() {
        AbstractBaseAdapter<String> adapter = new AbstractBaseAdapter<String>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        };
        // A one-element array lets the anonymous observer count the onChanged calls.
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        List<String> source = new ArrayList<String>(Arrays.asList("a", "b"));
        adapter.setData(source);
        // Clearing the caller's list afterwards must not change the adapter, which proves it
        // copied the list.
        source.clear();
        assertEquals(2, adapter.getCount());
        assertEquals("b", adapter.getItem(1));
        assertNull(adapter.getItemAtPosition(2));
        assertNull(adapter.getItemAtPosition(-1));

        adapter.setData(null);
        assertTrue(adapter.getData().isEmpty());
        // The list returned after setData(null) is the adapter's own backing list, because adding
        // to it raises getCount to 1.
        adapter.getData().add("c");
        assertEquals(1, adapter.getCount());
        // There is one change for each setData call; adding through getData does not notify.
        assertEquals(2, changes[0]);
    }
}
