package com.orange.labs.fr.vode.vode.activity;

import static com.orange.labs.fr.vode.vode.activity.LoginTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.orange.labs.fr.vode.AppHost;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.accountmanager.VODEWAccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.BackEnd;

/** J12: the user's tickets (paid orders on the stand-in) as rows with hours left or an end date; a tap goes on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyVideosTest {

    @After
    public void unpaid() {
        BackEnd.setPaid(false);
    }

    /** Orders on the stand-in as the signed-in user, the account switched to paid. */
    private static void order(String commercializationId, String catalogId, String price) throws Exception {
        BackEnd.setPaid(true);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/vod-webapp/v2/VODEW/user/orders")
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setRequestProperty("Cookie", "wassup=" + VODEWAccountManager.getCookieString(RuntimeEnvironment.getApplication()));
        try (OutputStream out = c.getOutputStream()) {
            out.write(("commercializationId=" + commercializationId + "&catalogId=" + catalogId + "&price=" + price)
                    .getBytes("ISO-8859-1"));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void ticketsAsRowsThenATapGoesOn() throws Exception {
        AppHost host = AppHost.launch();
        assertTrue(host.waitFor(() -> host.find("list_home") != null && RightAccessManager.getInstance().isLogged()));
        order("v-course-SD-TVOD", "2424VIDEO", "2.99");
        order("v-horizon-SD-TVOD", "ESTTVQW", "9.99");
        tab(host, "Mes vidéos");
        host.tap("Valider");
        assertTrue(host.screen(), host.waitFor(() -> host.find("Horizon") != null));
        View course = host.find("La Dernière Course");
        assertNotNull(host.screen(), course);
        assertNotNull(host.screen(), host.find("48h"));
        String screen = host.screen();
        assertTrue(screen, screen.contains("Disponible jusqu'au"));

        host.tap(course);
        assertTrue(host.screen(), host.waitFor(() -> host.find("Où voulez-vous regarder ?") != null));
    }
}
