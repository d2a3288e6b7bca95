/*
 * Checks SSDP discovery against a one-shot UDP responder on loopback. A thread receives a single
 * datagram, keeps its text and replies with a 200 answer carrying the search target and a Location
 * URL. Discovery is pointed at that responder through the static TARGET. Its end callback hands
 * over the device list and its own thread through a latch. The test then checks the request line
 * and ST header, the IP and port parsed from Location, and that the callback ran off the main
 * looper thread.
 */
package com.orange.labs.fr.vode.vode.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SSDPDiscoveryTest {

    /** An M-SEARCH to the target is answered; the device comes back with the IP and port of its LOCATION, off the main thread. */
    @Test
    public void searchReportsDeviceFromLocation() throws Exception {
        // The search target used both in the request check and in the reply's ST header.
        final String st = "urn:schemas-orange-com:service:X_OrangeSTBRemoteControl:1";
        // Port 0 picks a free port, which is then placed in TARGET.
        final DatagramSocket responder = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // A one-element array lets the anonymous thread hand the request text back.
        final String[] request = new String[1];
        new Thread(new Runnable() {
            public void run() {
                try {
                    DatagramPacket in = new DatagramPacket(new byte[2048], 2048);
                    responder.receive(in);
                    request[0] = new String(in.getData(), 0, in.getLength(), "UTF-8");
                    // Header lines end in CRLF and a blank line ends the reply. The header is
                    // spelled Location, so the parser must accept that case.
                    byte[] answer = ("HTTP/1.1 200 OK\r\nST: " + st + "\r\nLocation: http://127.0.0.1:18085/desc.xml\r\n\r\n").getBytes("UTF-8");
                    // Replies to the address and port the request came from.
                    responder.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // TARGET is static, so it must be set before start and stays set for later code in the
        // same JVM.
        SSDPDiscovery.TARGET = "127.0.0.1:" + responder.getLocalPort();
        SSDPDiscovery.initSSDPList();
        final CountDownLatch done = new CountDownLatch(1);
        // Slot 0 takes the device list and slot 1 the thread the callback ran on.
        final Object[] result = new Object[2];
        SSDPDiscovery discovery = new SSDPDiscovery(RuntimeEnvironment.getApplication(), st, 1);
        discovery.setListener(new SSDPDiscovery.SSDPDIscoveryListener() {
            public void onNewMessage(String message) {
            }

            public void onDiscoveryEnd(List<SSDPDevice> devices) {
                result[0] = devices;
                result[1] = Thread.currentThread();
                done.countDown();
            }
        });
        discovery.start();

        // Waits up to ten seconds for onDiscoveryEnd; a false result fails the test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        responder.close();
        assertTrue(request[0].startsWith("M-SEARCH * HTTP/1.1\r\n") && request[0].contains("ST: " + st + "\r\n"));
        List<SSDPDevice> devices = (List<SSDPDevice>) result[0];
        assertEquals(1, devices.size());
        assertEquals("127.0.0.1", devices.get(0).getIP());
        // The port comes back as the string taken from the Location URL (18085), not as a number.
        assertEquals("18085", devices.get(0).getPort());
        assertNotSame(Looper.getMainLooper().getThread(), result[1]);
    }
}
