/*
 * Launches the app with each of four update levels set on BackEnd and checks the dialog's text and
 * buttons. Level 1 offers "Mettre à jour" and "Quitter"; its update button sends the store intent
 * and the app closes. Level 2 offers "Continuer", which leaves MainActivity running. Level 3
 * offers only "Quitter", and level 4 is dismissed with "Continuer" to reach the home. The sign-in
 * manager is cleared before each test, and the level goes back to 0 after it.
 */
package com.orange.labs.fr.vode.vode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.labs.fr.vode.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;

import java.lang.reflect.Field;

import standin.BackEnd;

/** Each level of the versioning answer gives its dialog at start, and its buttons do what they say. */
@RunWith(StandInRunner.class)
public class UpdateGateTest {

    /**
     * Statics outlive Robolectric's application of each test: a sign-in manager left by an earlier test holds a receiver
     * of that test's application, which quitting (MainActivity.onDestroy logs out) would unregister here. A process
     * that starts fresh has none.
     */
    @Before
    public void forgetEarlierSignIn() throws Exception {
        // Looked up by name. If that private field is renamed, getDeclaredField throws and every
        // test fails in setup.
        Field manager = OLAuthenticationManager.class.getDeclaredField("mManager");
        manager.setAccessible(true);
        manager.set(OLAuthenticationManager.getInstance(), null);
    }

    @After
    public void reset() {
        // The level is set through a static call, so it is put back here to keep it out of the
        // next test's launch.
        BackEnd.setUpdateLevel(0);
    }

    /**
     * The level must be set before launch because the dialog is shown at start. Waiting for the
     * exact message makes a wrong level fail here.
     */
    private static AppHost launchAt(int level, String message) throws Exception {
        BackEnd.setUpdateLevel(level);
        AppHost host = AppHost.launch();
        assertTrue(host.waitFor(() -> host.find(message) != null));
        return host;
    }

    /**
     * Counts as closed when nothing is on top, the top activity is finishing, or the top is no
     * longer MainActivity.
     */
    private static boolean closed(AppHost host) {
        Activity top = host.top();
        return top == null || top.isFinishing() || !(top instanceof MainActivity);
    }

    @Test
    public void forcedUpdateOpensTheStoreAndCloses() throws Exception {
        AppHost host = launchAt(1, "Cette version n'est plus prise en charge : mettez l'application à jour.");
        assertNotNull(host.find("Quitter"));
        host.tap("Mettre à jour");
        // The first intent the host recorded as leaving the app must open the store page of the
        // app's own package.
        assertEquals("market://details?id=com.orange.labs.fr.vode", host.external.get(0).getDataString());
        assertTrue(host.waitFor(() -> closed(host)));
    }

    @Test
    public void optionalUpdateLetsTheUserContinue() throws Exception {
        AppHost host = launchAt(2, "Une nouvelle version est disponible.");
        assertNotNull(host.find("Mettre à jour"));
        host.tap("Continuer");
        assertNull(host.find("Une nouvelle version est disponible."));
        // After "Continuer" the dialog is gone and MainActivity stays on top without finishing.
        assertTrue(host.top() instanceof MainActivity && !host.top().isFinishing());
    }

    @Test
    public void quitLevelOnlyQuits() throws Exception {
        AppHost host = launchAt(3, "Cette version n'est plus prise en charge.");
        // At this level neither the update nor the continue button is offered.
        assertNull(host.find("Mettre à jour"));
        assertNull(host.find("Continuer"));
        host.tap("Quitter");
        assertTrue(host.waitFor(() -> closed(host)));
    }

    @Test
    public void informationIsShownThenDismissed() throws Exception {
        AppHost host = launchAt(4, "Le service sera interrompu cette nuit pour maintenance.");
        host.tap("Continuer");
        assertNull(host.find("Le service sera interrompu cette nuit pour maintenance."));
        assertNotNull(host.find("list_home"));
    }
}
