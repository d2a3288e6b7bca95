package com.orange.labs.cast.network.dial;

import android.content.Context;

import com.orange.labs.cast.CastDevice;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * DIAL requests to a cast device, at http://ip:servicePort/apps/. Each request runs on its own
 * thread, which then calls the callback: code 0 for a 2xx answer, 2100 for another answer, 7 when
 * the device cannot be reached.
 */
public class DialRestClient {

    /**
     * Outcome of a request, with the body of the answer (or null).
     */
    public interface RequestCallback {
        void onResult(int statusCode, String response);
    }

    private static final int TIMEOUT_MS = 5000;

    /**
     * GET /apps/{appId}: the application's DIAL description.
     */
    public static void getAppDetails(Context context, CastDevice device, String appId, RequestCallback callback) {
        request("GET", device, appId, callback);
    }

    /**
     * GET /apps/: the description of the application the device runs.
     */
    public static void getRunningAppDetails(Context context, CastDevice device, RequestCallback callback) {
        request("GET", device, "", callback);
    }

    /**
     * POST /apps/{appId}: starts the application.
     */
    public static void launchApp(Context context, CastDevice device, String appId, RequestCallback callback) {
        request("POST", device, appId, callback);
    }

    /**
     * DELETE /apps/{appId}/run: stops the application.
     */
    public static void stopApp(Context context, CastDevice device, String appId, RequestCallback callback) {
        request("DELETE", device, appId + "/run", callback);
    }

    private static void request(final String method, final CastDevice device, final String path, final RequestCallback callback) {
        new Thread("dial-" + method) {
            @Override
            public void run() {
                int code;
                String body = null;
                try {
                    URL url = new URL("http://" + device.getIpAddress().getHostAddress() + ":"
                            + device.getServicePort() + "/apps/" + path);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    if (method.equals("POST")) {
                        connection.setDoOutput(true);
                        connection.getOutputStream().close();
                    }
                    int http = connection.getResponseCode();
                    InputStream in = http < 400 ? connection.getInputStream() : connection.getErrorStream();
                    if (in != null) {
                        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                        body = scanner.hasNext() ? scanner.next() : "";
                        in.close();
                    }
                    connection.disconnect();
                    code = http >= 200 && http < 300 ? 0 : 2100;
                } catch (IOException e) {
                    code = 7;
                }
                callback.onResult(code, body);
            }
        }.start();
    }
}
