/*
 * Launches the app four times through AppHost, quitting after each start. The rating prompt,
 * matched by its French texts, must be absent on the first two starts once list_home shows and
 * present with "Plus tard" on the third. After "Noter l'application" is tapped there, it must be
 * absent on the fourth start.
 */
package com.orange.labs.fr.vode.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.orange.labs.fr.vode.AppHost;
import com.orange.labs.fr.vode.StandInRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rating prompt comes at the third start; "rate" opens the store and it never comes again. */
@RunWith(StandInRunner.class)
public class RatingPromptTest {

    @Test
    public void thirdStartPromptsRateOpensTheStoreThenNoMorePrompt() throws Exception {
        // The prompt only appears on the third launch, so whatever counts starts must carry over
        // from one launch and quit to the next.
        for (int i = 0; i < 2; i++) {
            AppHost host = AppHost.launch();
            assertTrue(host.waitFor(() -> host.find("list_home") != null));
            assertNull(host.find("Noter l'application"));
            host.quit();
        }
        AppHost host = AppHost.launch();
        assertTrue(host.waitFor(() -> host.find("Noter l'application") != null));
        assertNotNull(host.find("Plus tard"));
        host.tap("Noter l'application");
        // The first intent in host.external must carry this package's store URI with the market
        // scheme.
        assertEquals("market://details?id=com.orange.labs.fr.vode", host.external.get(0).getDataString());
        host.quit();

        AppHost fourth = AppHost.launch();
        assertTrue(fourth.waitFor(() -> fourth.find("list_home") != null));
        assertNull(fourth.find("Noter l'application"));
        fourth.quit();
    }
}
