/*
 * Drives CustomFragmentManager on a real FrameLayout container. Each insert is tagged with the
 * fragment's simple class name and put on the back stack, and the test then pops once and clears
 * the stack. A second test checks that DialogHelper can show its "progress_dialog" again after the
 * user cancelled the first one.
 */
package com.android.toolbox.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.android.toolbox.utils.DialogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The toolbox alone: a plain Application instead of the app's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomFragmentManagerTest {

    /**
     * This is the id given to the container view and passed to each insert, so the fragments land
     * in that FrameLayout.
     */
    private static final int CONTAINER = 0x1001;

    /**
     * These are public static subclasses with no-arg constructors, as the fragment framework
     * needs, and their class names become the tags "HomeFragment" and "SheetFragment".
     */
    public static class HomeFragment extends Fragment {
    }

    public static class SheetFragment extends Fragment {
    }

    @Test
    public void tagsByClassNamePopsAndClearsTheBackStack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(CONTAINER);
        activity.setContentView(container);
        CustomFragmentManager manager = new CustomFragmentManager(activity, activity.getSupportFragmentManager());
        FragmentManager fragments = manager.getFragmentManager();

        Fragment home = new HomeFragment();
        Fragment sheet = new SheetFragment();
        manager.insertFragmentToActivity(CONTAINER, home, true, null);
        // The insert only commits the transaction, so executing pending transactions is what makes
        // the fragment findable before the asserts.
        fragments.executePendingTransactions();
        manager.insertFragmentToActivity(CONTAINER, sheet, true, null);
        fragments.executePendingTransactions();
        assertSame(sheet, fragments.findFragmentByTag("SheetFragment"));
        assertEquals(2, manager.getBackStackEntryCount());
        assertSame(sheet, manager.getLastStackedFragment());

        // The count is asserted right after, with no executePendingTransactions, so the pop has
        // taken effect by the time popBackStack returns.
        manager.popBackStack();
        assertEquals(1, manager.getBackStackEntryCount());
        assertSame(home, manager.getLastStackedFragment());
        assertSame(home, fragments.findFragmentById(CONTAINER));

        manager.insertFragmentToActivity(CONTAINER, new SheetFragment(), true, null);
        fragments.executePendingTransactions();
        // Clearing also removes the first entry (home), so the container ends up empty and
        // getLastStackedFragment returns null.
        manager.clearBackstack();
        assertEquals(0, manager.getBackStackEntryCount());
        assertNull(manager.getLastStackedFragment());
        assertNull(fragments.findFragmentById(CONTAINER));
    }

    @Test
    public void progressDialogShowsAgainAfterTheUserCancelledIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        DialogHelper helper = new DialogHelper(activity, fragments, "wait");
        helper.popupProgressDialog(null, true);
        fragments.executePendingTransactions();
        ((DialogFragment) fragments.findFragmentByTag("progress_dialog")).getDialog().cancel();
        // Idling runs the dismissal that the cancel posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The first fragment with this tag was cancelled, and this second request must still end
        // up showing a dialog.
        helper.popupProgressDialog(null, true);
        fragments.executePendingTransactions();
        DialogFragment shown = (DialogFragment) fragments.findFragmentByTag("progress_dialog");
        assertTrue(shown != null && shown.getDialog() != null && shown.getDialog().isShowing());
    }
}
