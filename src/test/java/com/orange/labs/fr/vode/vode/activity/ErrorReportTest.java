/*
 * Drives the app from launch to a decoder playback that fails, and checks that the failure is
 * posted to BackEnd's error log. The test confirms the identity to get a session cookie, orders a
 * rental with that cookie through MyVideosTest.order, and leaves and reopens the videos tab so the
 * new ticket is listed. It then makes Decoder answer -10 just before the decoder is chosen.
 */
package com.orange.labs.fr.vode.vode.activity;

import static com.orange.labs.fr.vode.vode.activity.LoginTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.orange.labs.fr.vode.AppHost;
import com.orange.labs.fr.vode.StandInRunner;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.accountmanager.VODEWAccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.BackEnd;
import standin.Decoder;

/**
 * A rental sent to the TV decoder that cannot get the content (its remote control answers -10) is reported to error/log with the article and the message the user sees.
 */
@RunWith(StandInRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ErrorReportTest {

    private AppHost host;

    @After
    public void quit() {
        // The Decoder response code is set through a static call, so it is put back to 0 here and
        // later tests get a successful answer.
        Decoder.setResponseCode(0);
        host.quit();
    }

    @Test
    public void decoderFailureIsReported() throws Exception {
        host = AppHost.launch();
        assertTrue(host.waitFor(() -> host.find("list_home") != null && RightAccessManager.getInstance().isLogged()));
        tab(host, "Mes vidéos");
        host.tap("Valider");
        assertTrue(host.waitFor(() -> host.find("list_my_rents") != null
                && VODEWAccountManager.getCookieString(RuntimeEnvironment.getApplication()) != null));
        MyVideosTest.order("v-voisins-SD-TVOD", "2424VIDEO", "3.99");
        BackEnd.setPaid(false);
        tab(host, "Catalogue");
        tab(host, "Mes vidéos");
        assertTrue(host.waitFor(() -> MyVideosTest.row(host, "Les Voisins du dessus") != null));
        // Counting the logs before the tap lets this failure's report be read at that index, even
        // when earlier tests left entries.
        int before = BackEnd.errorLogs().size();
        host.tap(MyVideosTest.row(host, "Les Voisins du dessus"));
        Decoder.setResponseCode(-10);
        host.tap("Voir sur le décodeur");
        host.tap("OK");
        assertTrue(host.screen(), host.waitFor(() -> BackEnd.errorLogs().size() > before));
        Map<String, String> report = BackEnd.errorLogs().get(before);
        assertEquals("VODEW", report.get("origin"));
        assertEquals("v-voisins", report.get("articleId"));
        // The report's errorCode is looked up as text on screen, so the message the user sees must
        // be the one that was logged.
        assertTrue(host.screen(), host.waitFor(() -> host.find(report.get("errorCode")) != null));
    }
}
