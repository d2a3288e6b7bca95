/*
 * Checks that push registration follows the sign-in state. The test launches the app and waits for
 * sign-in. It then polls the local back end's subscription list until it holds a token and the
 * EDITO category. After a tap on "Se déconnecter" on the account tab, it polls again until the
 * list is empty. Each query carries the device's ANDROID_ID in the X_AMP_MID header, so it reads
 * back the subscriptions made for this device.
 */
package com.orange.labs.fr.vode.vode.activity;

import static com.orange.labs.fr.vode.vode.activity.LoginTest.tab;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.orange.labs.fr.vode.AppHost;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;

/** After the login, a push token subscribed on the stand-in's AMP service; the logout unsubscribes it. */
@RunWith(StandInRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest {

    /**
     * Assigned inside the test, so quit() can close the launched app after each run.
     */
    private AppHost host;

    @After
    public void quit() {
        host.quit();
    }

    /** The subscriptions the stand-in keeps for this device. */
    private static String subscriptions() throws Exception {
        // Reads the whole answer as UTF-8 text. An error status makes getInputStream throw, and
        // the polling lambdas below turn that into false so waitFor keeps trying.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/amp_generic/getService?action=getSubscriptions")
                .openConnection();
        c.setRequestProperty("X_AMP_MID", Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID));
        return IOUtils.toString(c.getInputStream(), "UTF-8");
    }

    @Test
    public void subscribedAfterLoginUnsubscribedAtLogout() throws Exception {
        host = AppHost.launch();
        assertTrue(host.waitFor(() -> RightAccessManager.getInstance().isLogged()));
        // The first argument is only the failure message: it is the list fetched once before
        // polling starts, not the last one polled.
        assertTrue(subscriptions(), host.waitFor(() -> {
            try {
                // (?s) lets .* cross line breaks. So the token and the EDITO category may sit on
                // different lines, but the token must come first.
                return subscriptions().matches("(?s).*<token>[^<]+</token>.*<category>EDITO</category>.*");
            } catch (Exception e) {
                return false;
            }
        }));
        tab(host, "Mon compte");
        host.tap("Se déconnecter");
        assertTrue(host.waitFor(() -> {
            try {
                // A self-closing empty element means no subscription is left for this device.
                return subscriptions().contains("<subscriptions/>");
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
