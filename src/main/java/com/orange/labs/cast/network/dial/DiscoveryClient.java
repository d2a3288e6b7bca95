/*
 * Finds DIAL cast devices over SSDP and keeps a live map of them. startDiscovery opens a UDP
 * socket and a thread that alternates between sending an M-SEARCH and waiting for answers. Each
 * valid answer either pushes back a known device's expiry or fetches and parses the description at
 * its LOCATION and reports it. Each search also drops devices past their expiry. The map is shared
 * with callers of getDeviceDescriptions, so every access to it takes its lock.
 */
package com.orange.labs.cast.network.dial;

import com.orange.labs.cast.BuildConfig;
import com.orange.labs.cast.common.OCastLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Finds the cast devices with SSDP: sends an M-SEARCH for {@link BuildConfig#DISCOVERY_URN}
 * every {@link #SEARCH_PERIOD_MS}, reads each device description (LOCATION) once, and drops a
 * device that has not answered within the max-age it gave. Runs on its own thread; the callback
 * is called there. It takes no Wi-Fi multicast lock (it has no Context): its user must.
 */
public class DiscoveryClient {

    private static final String TAG = "DiscoveryClient";
    private static final int SEARCH_PERIOD_MS = 2000;
    /**
     * Used when an answer has no max-age or one that does not parse; such a device is dropped 30
     * minutes after its last answer.
     */
    private static final int DEFAULT_MAX_AGE_S = 1800;

    /**
     * Hears of devices found and lost.
     */
    public interface DiscoveryClientCallback {
        void onDeviceAdded(DeviceDescription dd);

        void onDeviceRemoved(DeviceDescription dd);
    }

    private static final class Found {
        DeviceDescription description;
        long expiry;
    }

    private final DiscoveryClientCallback mCallback;
    /**
     * Devices by USN uuid.
     */
    private final Map<String, Found> mDevices = new LinkedHashMap<>();
    /**
     * Also serves as the stop signal: the search thread runs only while this still points to the
     * socket it was started with.
     */
    private volatile DatagramSocket mSocket;

    public DiscoveryClient(DiscoveryClientCallback callback) {
        mCallback = callback;
    }

    public boolean isBroadcasting() {
        return mSocket != null;
    }

    /**
     * Starts a new search: the devices known from a former one are forgotten, and announced again
     * as they answer.
     */
    public synchronized void startDiscovery() {
        if (mSocket != null) {
            return;
        }
        try {
            final DatagramSocket socket = new DatagramSocket();
            // Makes receive return every 250 ms, so the loop can send the next M-SEARCH on time
            // and notice a stop.
            socket.setSoTimeout(250);
            synchronized (mDevices) {
                // The callback is not told of the devices cleared here.
                mDevices.clear();
            }
            // Set before the thread starts, so the thread's first check of socket == mSocket
            // already holds.
            mSocket = socket;
            new Thread("ssdp-discovery") {
                @Override
                public void run() {
                    search(socket);
                }
            }.start();
        } catch (IOException e) {
            OCastLog.e(TAG, "Cannot open the SSDP socket: " + e);
        }
    }

    public synchronized void stopDiscovery() {
        if (mSocket != null) {
            // Closing makes a pending receive throw; the thread then finds mSocket changed and
            // leaves its loop.
            mSocket.close();
            mSocket = null;
        }
    }

    /**
     * The devices found so far, in their order of discovery.
     */
    public List<DeviceDescription> getDeviceDescriptions() {
        List<DeviceDescription> list = new ArrayList<>();
        synchronized (mDevices) {
            for (Found found : mDevices.values()) {
                list.add(found.description);
            }
        }
        return list;
    }

    private void search(DatagramSocket socket) {
        // The multicast target; the setting vode.ssdp (host:port) points it elsewhere.
        String target = System.getProperty("vode.ssdp", "239.255.255.250:1900");
        String request = "M-SEARCH * HTTP/1.1\r\nHOST: " + target + "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: "
                + BuildConfig.DISCOVERY_URN + "\r\n\r\n";
        byte[] buffer = new byte[2048];
        long nextSearch = 0;
        while (socket == mSocket) {
            try {
                long now = System.currentTimeMillis();
                if (now >= nextSearch) {
                    byte[] data = request.getBytes(StandardCharsets.US_ASCII);
                    int colon = target.lastIndexOf(':');
                    socket.send(new DatagramPacket(data, data.length,
                            InetAddress.getByName(target.substring(0, colon)), Integer.parseInt(target.substring(colon + 1))));
                    nextSearch = now + SEARCH_PERIOD_MS;
                    // Expiry is checked only here, once per search period, so a lost device is
                    // reported up to about one period late.
                    dropExpired(now);
                }
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                handleAnswer(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                // After stopDiscovery, the error comes from the closed socket and is not logged.
                if (socket == mSocket) {
                    OCastLog.w(TAG, "SSDP search failed: " + e);
                }
            }
        }
    }

    private void dropExpired(long now) {
        List<DeviceDescription> lost = new ArrayList<>();
        synchronized (mDevices) {
            // Iterates over a copy so entries can be removed from the map while looping; the
            // callbacks run after the lock is released.
            for (Map.Entry<String, Found> entry : new ArrayList<>(mDevices.entrySet())) {
                if (entry.getValue().expiry < now) {
                    mDevices.remove(entry.getKey());
                    lost.add(entry.getValue().description);
                }
            }
        }
        for (DeviceDescription dd : lost) {
            OCastLog.d(TAG, "Device lost: " + dd.getFriendlyName());
            mCallback.onDeviceRemoved(dd);
        }
    }

    private void handleAnswer(String answer) {
        Map<String, String> headers = new LinkedHashMap<>();
        String[] lines = answer.split("\r\n");
        // Only 200 replies to the search count; any other first line, such as a NOTIFY, is
        // ignored.
        if (!lines[0].startsWith("HTTP/1.1 200")) {
            return;
        }
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                // Header names are upper-cased so matching ignores case. Only the first colon
                // splits, so a LOCATION value keeps the colons of its URL.
                headers.put(line.substring(0, colon).trim().toUpperCase(), line.substring(colon + 1).trim());
            }
        }
        String usn = headers.get("USN");
        String location = headers.get("LOCATION");
        if (!BuildConfig.DISCOVERY_URN.equals(headers.get("ST")) || usn == null || location == null) {
            return;
        }
        // For example, a USN of "uuid:abc::urn:x" gives the key "uuid:abc".
        String uuid = usn.split("::")[0];
        // For example, "max-age=1800" sets the expiry 1,800,000 ms from now.
        long expiry = System.currentTimeMillis() + 1000L * maxAge(headers.get("CACHE-CONTROL"));
        synchronized (mDevices) {
            Found found = mDevices.get(uuid);
            if (found != null) {
                found.expiry = expiry;
                // A known device only has its expiry pushed back; its description is not fetched
                // again.
                return;
            }
        }
        try {
            Found found = new Found();
            // The HTTP fetch runs outside the lock so it does not block getDeviceDescriptions. On
            // failure nothing is stored, so the device is tried again on its next answer.
            found.description = fetchDescription(location);
            found.expiry = expiry;
            synchronized (mDevices) {
                mDevices.put(uuid, found);
            }
            OCastLog.d(TAG, "Device found: " + found.description.getFriendlyName());
            mCallback.onDeviceAdded(found.description);
        } catch (Exception e) {
            OCastLog.w(TAG, "Cannot read the description at " + location + ": " + e);
        }
    }

    private static int maxAge(String cacheControl) {
        if (cacheControl != null) {
            int index = cacheControl.indexOf("max-age=");
            if (index >= 0) {
                try {
                    // Reads all text after "max-age=" as the number. "max-age=1800" gives 1800,
                    // while text after the number, as in "max-age=1800, x", makes parsing fail and
                    // yields the default.
                    return Integer.parseInt(cacheControl.substring(index + 8).trim());
                } catch (NumberFormatException e) {
                    return DEFAULT_MAX_AGE_S;
                }
            }
        }
        return DEFAULT_MAX_AGE_S;
    }

    private static DeviceDescription fetchDescription(String location) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String xml = scanner.hasNext() ? scanner.next() : "";
            String applicationUrl = connection.getHeaderField("Application-URL");
            // A device that sends no Application-URL is skipped through the catch in handleAnswer.
            if (applicationUrl == null) {
                throw new IOException("no Application-URL: not a DIAL device");
            }
            return new DeviceDescription(applicationUrl, xml);
        } finally {
            connection.disconnect();
        }
    }
}
