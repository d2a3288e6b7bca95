/*
 * Starts the app four times, each with a different launch intent, and waits for the screen that
 * intent names. The first is a view intent whose deep-link URI points to a film sheet. The next
 * two carry a deep_link extra naming the account page, one with the custom scheme and one with
 * http. The last names the favourites page through the method and pageName extras. The host is
 * quit between launches, so each route is read at its own start.
 */
package com.orange.labs.fr.vode.vode.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.orange.labs.fr.vode.AppHost;
import com.orange.labs.fr.vode.StandInRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * A deep-link URI (its query decoded: "2424VIDEO" given as a catalogId escaped in part), push extras and the
 * TV application's launch extras each open their screen once the start is done.
 */
@RunWith(StandInRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchRoutingTest {

    private AppHost host;

    @After
    public void quit() {
        host.quit();
    }

    @Test
    public void deepLinkPushAndTvAppExtrasOpenTheirScreens() throws Exception {
        // The catalogId is partly percent-escaped, so the sheet opens only if the query is decoded
        // before it is matched.
        host = AppHost.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("vode://open?pageName=FicheFilm&articleId=v-course&catalogId=2424%56IDEO")));
        assertTrue(host.screen(), host.waitFor(() -> host.find("video_title1") != null
                && host.find("La Dernière Course") != null));
        host.quit();

        host = AppHost.launch(new Intent(Intent.ACTION_MAIN).putExtra("deep_link", "vode://push?pageName=MonCompte"));
        assertTrue(host.screen(), host.waitFor(() -> host.find("Identifié par e-mail : alice.martin@home.example") != null));
        host.quit();

        host = AppHost.launch(new Intent(Intent.ACTION_MAIN).putExtra("deep_link", "http://push?pageName=MonCompte"));
        assertTrue(host.screen(), host.waitFor(() -> host.find("Identifié par e-mail : alice.martin@home.example") != null));
        host.quit();

        host = AppHost.launch(new Intent(Intent.ACTION_MAIN).putExtra("method", "goToPage").putExtra("pageName", "MesFavoris"));
        assertTrue(host.screen(), host.waitFor(() -> host.find("Mes favoris") != null && host.find("txt_welcome_user") != null));
    }
}
