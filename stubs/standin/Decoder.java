/*
 * Stand-in for the TV decoder (set-top box) and its remote control, on loopback: HTTP 127.0.0.1:18085,
 * GET /remoteControl/cmd?operation=07&id=<video id padded with '*' to 50>&type=0&request=1&code=0000 (rental)
 * or operation=06&id=..&type=2&resume=99999 (subscription) launches the video on the TV and answers
 * {"result":{"responseCode":N}}: 0 launched, -1 cannot launch, -10 no such content, -11 busy recording.
 * A command that names no video, or an operation the decoder does not know, cannot launch (-1); otherwise
 * the decoder answers what its state gives, 0 unless a test switches it (setResponseCode). Found by SSDP
 * through the TV stick stand-in (TvStick), which answers the decoder's search with LOCATION on this port.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Decoder {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18085;

    private static boolean sStarted;
    private static volatile int sResponseCode;
    private static volatile String sLastVideo;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("TV decoder remote control on " + HOST + ":" + PORT);
        Thread.currentThread().join();
    }

    public static synchronized void start() throws IOException {
        if (sStarted) {
            return;
        }
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        } catch (BindException e) {
            sStarted = true; // already running (another class loader or process)
            return;
        }
        http.createContext("/remoteControl/cmd", Decoder::command);
        http.start();
        sStarted = true;
    }

    /** Tests only: what the decoder answers to a well-formed command (0, -1, -10 or -11). */
    public static void setResponseCode(int code) {
        sResponseCode = code;
    }

    /** The video id (without its padding) of the last command that launched, or null. */
    public static String lastVideo() {
        return sLastVideo;
    }

    private static void command(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String operation = query.get("operation");
        String id = query.get("id") == null ? "" : query.get("id").replaceAll("^\\*+", "");
        int code;
        if (id.isEmpty() || !("07".equals(operation) || "06".equals(operation))) {
            code = -1;
        } else {
            code = sResponseCode;
            if (code == 0) {
                sLastVideo = id;
            }
        }
        byte[] body = ("{\"result\":{\"responseCode\":" + code + "}}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
