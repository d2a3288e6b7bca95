package com.orange.labs.fr.vode.vode;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.orange.labs.fr.vode.vode.core.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application the host creates runs its onCreate through every manager to the cast manager at its end. */
@RunWith(RobolectricTestRunner.class)
public class VODETest {

    @Test
    public void onCreateSetsUpTheManagers() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VODE);
        assertNotNull(DataManager.getInstance());
        assertNotNull(VideoCastManager.getInstance());
    }
}
