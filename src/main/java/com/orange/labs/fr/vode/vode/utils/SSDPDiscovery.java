package com.orange.labs.fr.vode.vode.utils;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * SSDP search for one service type: sends an M-SEARCH to TARGET, collects the answers for
 * timeout seconds and reports the devices by their LOCATION. Runs on its own thread, and the
 * listener is called on that thread.
 */
public class SSDPDiscovery {

    /**
     * host:port the M-SEARCH goes to: the SSDP multicast group, or the "vode.ssdp" setting.
     */
    public static String TARGET = System.getProperty("vode.ssdp", "239.255.255.250:1900");

    /**
     * Devices found since the last initSSDPList, by all searches.
     */
    private static final List<SSDPDevice> sDevices = new ArrayList<SSDPDevice>();

    public interface SSDPDIscoveryListener {
        /** Each datagram received, as text. */
        void onNewMessage(String message);

        /** The devices known once the timeout is over (empty when none answered). */
        void onDiscoveryEnd(List<SSDPDevice> devices);
    }

    private final String mSearchTarget;
    private final int mTimeoutSec;
    private SSDPDIscoveryListener mListener;

    public SSDPDiscovery(Context context, String searchTarget, int timeoutSec) {
        mSearchTarget = searchTarget;
        mTimeoutSec = timeoutSec;
    }

    /**
     * Forgets the devices found so far.
     */
    public static void initSSDPList() {
        synchronized (sDevices) {
            sDevices.clear();
        }
    }

    public void setListener(SSDPDIscoveryListener listener) {
        mListener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                search();
            }
        }, "SSDPDiscovery").start();
    }

    private void search() {
        DatagramSocket socket = null;
        try {
            String host = TARGET.substring(0, TARGET.lastIndexOf(':'));
            int port = Integer.parseInt(TARGET.substring(TARGET.lastIndexOf(':') + 1));
            byte[] request = ("M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: " + TARGET + "\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: " + mTimeoutSec + "\r\n"
                    + "ST: " + mSearchTarget + "\r\n\r\n").getBytes("UTF-8");
            socket = new DatagramSocket();
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(host), port));

            long end = System.currentTimeMillis() + mTimeoutSec * 1000L;
            byte[] buffer = new byte[2048];
            long left;
            while ((left = end - System.currentTimeMillis()) > 0) {
                socket.setSoTimeout((int) left);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String message = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                if (mListener != null) {
                    mListener.onNewMessage(message);
                }
                String location = getHeader(message, "LOCATION");
                if (message.startsWith("HTTP/1.1 200") && location != null) {
                    addDevice(new SSDPDevice(location));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        List<SSDPDevice> devices;
        synchronized (sDevices) {
            devices = new ArrayList<SSDPDevice>(sDevices);
        }
        if (mListener != null) {
            mListener.onDiscoveryEnd(devices);
        }
    }

    private static void addDevice(SSDPDevice device) {
        synchronized (sDevices) {
            for (SSDPDevice d : sDevices) {
                if (d.getLocation().equals(device.getLocation())) {
                    return;
                }
            }
            sDevices.add(device);
        }
    }

    /**
     * Value of the header name (case-insensitive) in an SSDP message, or null.
     */
    private static String getHeader(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
