/*
 * Checks two parts of the account manager that need no network: the codes login returns when the
 * typed credentials fail its local checks, and that a user filled from a cookie identity with no
 * other account data takes its pulo from the identity's extra fields.
 */
package com.orange.labs.fr.vode.vode.accountmanager;

import static org.junit.Assert.assertEquals;

import com.orange.authentication.manager.OLUssoCookieIdentity;
import com.orange.labs.fr.vode.StandInRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The result codes of an explicit login that never reaches the sign-in server (7, 5 and 4 give the form's messages). */
@RunWith(StandInRunner.class)
public class VODEWAccountManagerTest {

    @Test
    public void blankLoginThenBlankPasswordThenNeitherMailNorNumber() {
        assertEquals(7, VODEWAccountManager.login("", "", true, RuntimeEnvironment.getApplication()));
        // A null login with a non-empty password still gives 7, so null counts as blank and the
        // login is checked before the password.
        assertEquals(7, VODEWAccountManager.login(null, "pw", true, RuntimeEnvironment.getApplication()));
        assertEquals(5, VODEWAccountManager.login("alice.martin@home.example", "", true, RuntimeEnvironment.getApplication()));
        assertEquals(4, VODEWAccountManager.login("alice", "pw", true, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anIdentityWithoutSauStillFillsTheUser() {
        OLUssoCookieIdentity identity = new OLUssoCookieIdentity();
        identity.setEmail("bob@home.example");
        identity.addExtraWassupField("pulo", "bob@home.example");
        User user = new User();
        user.setUserInfo(identity);
        assertEquals("bob@home.example", user.get_pulo());
    }
}
