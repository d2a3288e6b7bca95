/*
 * Builds an OrangeApiClient with the Cast API aimed at TvStick and records what it hears, for the
 * tests to assert on. The constructor starts TvStick and describes it as a CastDevice from
 * TvStick's constants. It registers a Cast listener that queues application-disconnection codes,
 * plus connection callbacks that queue suspension causes and release a latch on connect. It then
 * blocks until connected, for at most 5 s. The queues are thread-safe, so callbacks on any thread
 * can feed them while tests poll them. waitUntil is the shared 10 s polling helper.
 */
package com.orange.labs.cast;

import android.os.Bundle;

import com.orange.labs.cast.common.oms.api.OrangeApiClient;

import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.TvStick;

import static org.junit.Assert.assertTrue;

/**
 * For the tests: an OrangeApiClient connected to the stand-in TV stick, with the events it heard.
 */
public final class TvConnection {

    /**
     * Causes from onConnectionSuspended, in arrival order; the tests poll them with a timeout.
     */
    public final BlockingQueue<Integer> suspensions = new LinkedBlockingQueue<>();
    /**
     * Status codes from onApplicationDisconnected, in arrival order.
     */
    public final BlockingQueue<Integer> appDisconnections = new LinkedBlockingQueue<>();
    public final OrangeApiClient client;

    public TvConnection() throws Exception {
        TvStick.start();
        CastDevice device = new CastDevice(TvStick.UUID, "Cavium", TvStick.FRIENDLY_NAME, null,
                InetAddress.getByName(TvStick.HOST), "CaviumOTT", TvStick.HTTP_PORT);
        // Counted down once by onConnected; the constructor waits on it.
        final CountDownLatch connected = new CountDownLatch(1);
        Cast.Listener listener = new Cast.Listener() {
            @Override
            public void onApplicationDisconnected(int statusCode) {
                appDisconnections.add(statusCode);
            }
        };
        client = new OrangeApiClient.Builder(RuntimeEnvironment.getApplication())
                .addApi(Cast.API, Cast.CastOptions.builder(device, listener).build())
                .addConnectionCallbacks(new OrangeApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        connected.countDown();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        suspensions.add(cause);
                    }
                })
                .build();
        client.connect();
        // connect() does not block, so this wait is what guarantees a connected client when the
        // constructor returns; a timeout fails the assertion.
        assertTrue("connected", connected.await(5, TimeUnit.SECONDS));
    }

    /**
     * Waits at most 10 s for the condition, checking it every 50 ms.
     */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // The condition is tested before each sleep, so a condition already true returns at once.
        // When it stays false, the last check happens just before the deadline is found passed,
        // about 10 s plus up to 50 ms later.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }
}
