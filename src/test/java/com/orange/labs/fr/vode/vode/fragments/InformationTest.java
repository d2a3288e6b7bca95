/*
 * Drives the information tab from the side drawer. It checks the version line against the
 * installed package, then opens each of four pages in turn. Each page's content is fetched from
 * its URL and checked for a known phrase. Last, it checks the mail intent sent by the contact
 * button.
 */
package com.orange.labs.fr.vode.vode.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;

import com.orange.labs.fr.vode.AppHost;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.Arrays;

/** The information tab shows the version, opens each page from the back end, and writes to the contact address. */
@RunWith(StandInRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InformationTest {

    @Test
    public void informationShowsVersionPagesAndContact() throws Exception {
        AppHost host = AppHost.launch();
        host.expect(() -> host.find("Tout le cinéma") != null);
        ((DrawerLayout) host.find("drawer_layout")).openDrawer(GravityCompat.START, false);
        host.expect(() -> host.find("Informations") != null);
        host.tap("Informations");
        host.expect(() -> host.find("txt_version_number") != null);
        // The expected text is built from the package's versionName, so it follows the build
        // rather than a fixed number.
        assertEquals(Arrays.asList("Version " + host.top().getPackageManager()
                .getPackageInfo(host.top().getPackageName(), 0).versionName), host.texts("txt_version_number"));

        // Each pair is a button id and a phrase that the page it opens must contain.
        String[][] pages = {{"btn_faq", "Questions fréquentes"}, {"btn_legal_notice", "Mentions légales"},
                {"btn_cgv", "Conditions générales"}, {"btn_prime", "Le service"}};
        for (String[] page : pages) {
            host.tap(page[0]);
            host.expect(() -> host.find("about_content") != null);
            // The WebView shadow only records the URL it was asked to load, so the content is
            // fetched separately on the next line.
            String url = shadowOf((WebView) host.find("about_content")).getLastLoadedUrl();
            // Reads the page over the network from the test itself; a failure message gives the
            // URL.
            assertTrue(url, IOUtils.toString(new URL(url), "UTF-8").contains(page[1]));
            // Returns to the information tab before the next button is tapped.
            host.back();
        }

        host.tap("btn_contact");
        // The first intent sent outside the app carries the mail intent in EXTRA_INTENT, as a
        // chooser built with Intent.createChooser does.
        Intent mail = host.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
