/*
 * Checks the user's rentals list against tickets ordered directly on the back end. After the
 * identity is confirmed, two orders are posted over HTTP with the session cookie. The videos tab
 * is then left and reopened so the list is loaded again. The rows are checked for an hours-left
 * cover on one ticket and an end date on the other, and tapping a row leads to the choice of where
 * to watch. The static order and row helpers are shared with ErrorReportTest.
 */
package com.orange.labs.fr.vode.vode.activity;

import static com.orange.labs.fr.vode.vode.activity.LoginTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.labs.fr.vode.AppHost;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.accountmanager.VODEWAccountManager;
import com.orange.labs.fr.vode.vode.data.Ticket;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.BackEnd;

/** The user's tickets (paid orders on the stand-in) as rows with hours left or an end date; a tap goes on. */
@RunWith(StandInRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyVideosTest {

    private AppHost host;

    @After
    public void unpaidAndQuit() {
        // order switches BackEnd to paid, so this is turned off again for the tests that follow.
        BackEnd.setPaid(false);
        host.quit();
    }

    /** Orders on the stand-in as the signed-in user, the account switched to paid. */
    static void order(String commercializationId, String catalogId, String price) throws Exception {
        BackEnd.setPaid(true);
        // The order is posted outside the app, so the list shows it only once the app fetches the
        // tickets again.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/vod-webapp/v2/VODEW/user/orders")
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The order carries the app's wassup cookie, so order must be called only after the
        // identity is confirmed and getCookieString returns a value.
        c.setRequestProperty("Cookie", "wassup=" + VODEWAccountManager.getCookieString(RuntimeEnvironment.getApplication()));
        try (OutputStream out = c.getOutputStream()) {
            // The form body is not URL-encoded, so the ids and the price must contain no & or =
            // characters.
            out.write(("commercializationId=" + commercializationId + "&catalogId=" + catalogId + "&price=" + price)
                    .getBytes("ISO-8859-1"));
        }
        String answer = IOUtils.toString(c.getInputStream(), "UTF-8");
        // The answer body is passed as the assertion message, so a failed order shows what the
        // back end returned.
        assertTrue(answer, answer.contains("orderId"));

    }

    /** The row of the ticket with that title, scrolled into view; null when the list has none. */
    static View row(AppHost host, String title) {
        ListView list = (ListView) host.find("list_my_rents");
        // A list that is not on screen gives null, which ends the loop and makes the method return
        // null.
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (title.equals(((Ticket) list.getItemAtPosition(i)).getArticle().getTitle())) {
                list.setSelection(i);
                host.settle(300);
                // getChildAt indexes only the visible children, hence the offset by the first
                // visible position; for example, item 5 with first visible position 3 is child 2.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    @Test
    public void ticketsAsRowsThenATapGoesOn() throws Exception {
        host = AppHost.launch();
        assertTrue(host.waitFor(() -> host.find("list_home") != null && RightAccessManager.getInstance().isLogged()));
        tab(host, "Mes vidéos");
        host.tap("Valider"); // confirm it's me (a new session cookie: the tickets below are ordered with it)
        assertTrue(host.waitFor(() -> host.find("list_my_rents") != null
                && VODEWAccountManager.getCookieString(RuntimeEnvironment.getApplication()) != null));
        order("v-marelle-SD-TVOD", "2424VIDEO", "2.99");
        order("v-horizon-SD-TVOD", "ESTTVQW", "9.99");
        tab(host, "Catalogue");
        tab(host, "Mes vidéos");
        assertTrue(host.screen(), host.waitFor(() -> row(host, "Horizon") != null));
        assertEquals("48h", ((TextView) row(host, "Marelle").findViewById(R.id.txt_film_available_cover)).getText().toString());
        assertTrue(((TextView) row(host, "Horizon").findViewById(R.id.txt_film_available)).getText().toString()
                .startsWith("Disponible jusqu'au "));
        host.tap(row(host, "Marelle"));
        assertTrue(host.screen(), host.waitFor(() -> host.find("Où voulez-vous regarder ?") != null));
    }
}
