/*
 * Checks the client's connection lifecycle against TvStick. A disconnect asked for by the client
 * reports suspension cause 1. Sockets closed from the TV side report cause 2. In both cases the
 * client is no longer connected afterwards.
 */
package com.orange.labs.cast.common.oms.api;

import com.orange.labs.cast.TvConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import standin.TvStick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(StandInRunner.class)
@Config(application = android.app.Application.class) // the library needs none of the app
public class OrangeApiClientTest {

    @Test
    public void connectsToBothSocketsAndDisconnectsOnRequest() throws Exception {
        TvConnection tv = new TvConnection();
        assertTrue(tv.client.isConnected());

        tv.client.disconnect();
        // The suspension callback runs for a disconnect the client asked for, and the poll waits
        // up to 5 s for it.
        assertEquals(Integer.valueOf(1), tv.suspensions.poll(5, TimeUnit.SECONDS));
        assertFalse(tv.client.isConnected());
    }

    @Test
    public void aSocketClosedByTheTvReportsTheSuspension() throws Exception {
        TvConnection tv = new TvConnection();

        // Closing the sockets on the TV side is what triggers the suspension; the client does not
        // call disconnect here.
        TvStick.closeSockets();
        assertEquals(Integer.valueOf(2), tv.suspensions.poll(5, TimeUnit.SECONDS));
        assertFalse(tv.client.isConnected());
    }
}
