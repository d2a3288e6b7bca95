package com.orange.labs.fr.vode.vode.activity;

import static com.orange.labs.fr.vode.vode.activity.LoginTest.tab;
import static com.orange.labs.fr.vode.vode.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.orange.labs.fr.vode.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;
import org.robolectric.annotation.Config;

/**
 * The toolbar account popup, the account tab welcome, switch account (with the lost-password link on the way),
 * log out; on the way the password asked again when the nomad user rents, and a new start re-validating the kept
 * cookie.
 */
@RunWith(StandInRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    private AppHost host;

    @After
    public void quit() {
        host.quit();
    }

    @Test
    public void popupWelcomeSwitchLogoutAndCookieAtNextStart() throws Exception {
        host = AppHost.launch();
        assertTrue(host.waitFor(() -> host.find("list_home") != null));
        host.tap("menu_account");
        assertNotNull(host.find("Identifié par e-mail : alice.martin@home.example"));
        host.tap("bt_change_account");
        assertEquals("Identifié par e-mail : alice.martin@home.example", LoginTest.text(host, "txt_welcome_user"));

        host.tap("Changer de compte");
        host.tap("Mot de passe oublié ?");
        Intent lost = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, lost.getAction());
        assertEquals("http://account.example/r/id_lost", lost.getDataString());
        type(host, "txt_dialog_connexion_email", "carol.petit@away.example");
        type(host, "txt_dialog_connexion_password", "carol-pw3");
        host.tap("Rester identifié");
        host.tap("Valider");
        assertTrue(host.screen(), host.waitFor(() -> host.find("Identifié par e-mail : carol.petit@away.example") != null));

        // a nomad user renting: the password is asked again
        tab(host, "Catalogue");
        host.tap("Marelle");
        assertTrue(host.waitFor(() -> host.find("video_rent") != null));
        host.tap("video_rent");
        assertTrue(host.screen(), host.waitFor(() -> host.find("txt_lost_password") != null));
        assertEquals("carol.petit@away.example", LoginTest.text(host, "txt_welcome_user"));
        host.tap("Annuler");

        // the kept cookie is re-validated at the next start: Carol, not the household's collective account
        host.quit();
        AppHost again = host = AppHost.launch();
        assertTrue(again.waitFor(() -> again.find("list_home") != null));
        again.settle(1000);
        again.tap("menu_account");
        assertNotNull(again.screen(), again.find("Identifié par e-mail : carol.petit@away.example"));
        again.tap("bt_change_account");
        again.tap("Se déconnecter");
        assertNotNull(again.find("txt_dialog_connexion_email"));
        tab(again, "Catalogue");
        again.tap("menu_account");
        assertNotNull(again.screen(), again.find("Identifiez-vous"));
    }
}
