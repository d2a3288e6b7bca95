/*
 * Stand-in for the TV stick (the cast dongle on the TV) and its receiver application, on loopback:
 * - SSDP: answers M-SEARCH on UDP 127.0.0.1:11900 for the stick's ST (and, with LOCATION on port
 *   18085, for the TV decoder's remote-control ST);
 * - HTTP 127.0.0.1:18082: the UPnP device description (/dd.xml, with its Application-URL header)
 *   and DIAL (GET /apps/{id}, POST /apps/{id}, DELETE /apps/{id}/run, GET /apps/ for the running
 *   application);
 * - websockets ws://127.0.0.1:4434/wscommands and /wsevents (pongs to pings): plays the media it
 *   is told to load and sends the application's STATUS after each command and every second while
 *   playing.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TvStick {

    public static final String HOST = "127.0.0.1";
    public static final int SSDP_PORT = 11900;
    public static final int HTTP_PORT = 18082;
    public static final int WS_PORT = 4434;
    public static final String UUID = "5c1b8d3e-7a0f-4e6b-9c2d-0a1b2c3d4e5f";
    public static final String FRIENDLY_NAME = "TV du salon";
    static final String ST = "urn:vucast-cavium-org:service:vucast:1";
    static final String DECODER_ST = "urn:schemas-orange-com:service:X_OrangeSTBRemoteControl:1";
    static final int DECODER_PORT = 18085;
    /** Seconds a search answer stays valid. */
    static final int MAX_AGE = 4;
    /** Duration of a media whose sender names none, in seconds. */
    static final double DEFAULT_DURATION = 5400;

    private static volatile boolean sAnswering = true;
    private static boolean sStarted;
    private static WebSocketServer sWebSockets;

    /** DIAL: the application last asked for, and whether it runs. */
    private static String sAppId = "CAST_RECEIVER_APP_ID";
    private static boolean sRunning;

    /** Player. */
    private static JSONObject sMedia;
    private static String sState = "IDLE";
    private static double sPosition;
    private static long sSince;
    private static double sVolume = 0.5;
    private static boolean sMuted;
    private static JSONArray sActiveTracks = new JSONArray();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("TV stick on " + HOST + ": SSDP " + SSDP_PORT + ", HTTP " + HTTP_PORT + ", WS " + WS_PORT);
        Thread.currentThread().join();
    }

    public static synchronized void start() throws IOException {
        if (sStarted) {
            return;
        }
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        } catch (BindException e) {
            sStarted = true; // already running (another class loader or process)
            return;
        }
        http.createContext("/dd.xml", TvStick::description);
        http.createContext("/apps", TvStick::dial);
        http.start();

        final DatagramSocket ssdp = new DatagramSocket(new InetSocketAddress(HOST, SSDP_PORT));
        Thread ssdpThread = new Thread(() -> answerSearches(ssdp), "tvstick-ssdp");
        ssdpThread.setDaemon(true);
        ssdpThread.start();

        final CountDownLatch wsStarted = new CountDownLatch(1);
        sWebSockets = new WebSocketServer(new InetSocketAddress(HOST, WS_PORT)) {
            @Override
            public void onStart() {
                wsStarted.countDown();
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                command(message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                if (conn == null) {
                    wsStarted.countDown();
                }
            }
        };
        sWebSockets.setReuseAddr(true);
        sWebSockets.setDaemon(true);
        sWebSockets.start();
        try {
            wsStarted.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        Thread ticker = new Thread(TvStick::tick, "tvstick-player");
        ticker.setDaemon(true);
        ticker.start();
        sStarted = true;
    }

    /** Whether the stick answers SSDP searches (a stick switched off answers nothing). */
    public static void setAnswering(boolean answering) {
        sAnswering = answering;
    }

    /** What the TV shows: the player's state (IDLE, BUFFERING, PLAYING, PAUSED). */
    public static synchronized String playerState() {
        return sState;
    }

    /** What the TV shows: the position in the media, in seconds. */
    public static synchronized double playerPosition() {
        return position();
    }

    /** Closes the websockets of the connected senders, as a stick does when it restarts. */
    public static void closeSockets() {
        for (WebSocket conn : sWebSockets.getConnections()) {
            conn.close();
        }
    }

    // ---- SSDP

    private static void answerSearches(DatagramSocket socket) {
        byte[] buffer = new byte[2048];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String search = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (!sAnswering || !search.startsWith("M-SEARCH")) {
                    continue;
                }
                String location;
                String st;
                if (search.contains(ST)) {
                    st = ST;
                    location = "http://" + HOST + ":" + HTTP_PORT + "/dd.xml";
                } else if (search.contains(DECODER_ST)) {
                    st = DECODER_ST;
                    location = "http://" + HOST + ":" + DECODER_PORT + "/";
                } else {
                    continue;
                }
                String answer = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=" + MAX_AGE + "\r\nEXT:\r\nLOCATION: " + location
                        + "\r\nSERVER: Linux/3.10 UPnP/1.0 standin/1.0\r\nST: " + st + "\r\nUSN: uuid:" + UUID + "::" + st + "\r\n\r\n";
                byte[] data = answer.getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---- HTTP: description and DIAL

    private static void description(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().add("Application-URL", "http://" + HOST + ":" + HTTP_PORT + "/apps/");
        reply(exchange, 200, "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>urn:dial-multiscreen-org:device:dial:1</deviceType>"
                + "<friendlyName>" + FRIENDLY_NAME + "</friendlyName><manufacturer>Cavium</manufacturer>"
                + "<modelName>CaviumOTT</modelName><UDN>uuid:" + UUID + "</UDN></device></root>");
    }

    private static void dial(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/apps/?", "");
        String method = exchange.getRequestMethod();
        synchronized (TvStick.class) {
            // This stub accepts any application name. A GET for a name it never launched still
            // answers 200 with a stopped state, and a POST launches whatever name it is given. A
            // DIAL server answers 404 Not Found for an application name it does not recognise. The
            // name-only GET branch reports the last launched application under its own name, which
            // is outside the DIAL resource layout of Application-URL plus application name.
            if (method.equals("GET") && path.isEmpty()) {
                reply(exchange, 200, service(sAppId));
            } else if (method.equals("GET") && !path.contains("/")) {
                reply(exchange, 200, service(path));
            } else if (method.equals("POST") && !path.contains("/")) {
                sAppId = path;
                sRunning = true;
                exchange.getResponseHeaders().add("LOCATION", "http://" + HOST + ":" + HTTP_PORT + "/apps/" + path + "/run");
                reply(exchange, 201, "");
                pushAppEvent("connected");
            } else if (method.equals("DELETE") && path.equals(sAppId + "/run") && sRunning) {
                sRunning = false;
                sMedia = null;
                sState = "IDLE";
                reply(exchange, 200, "");
                pushAppEvent("disconnected");
            } else {
                reply(exchange, 404, "");
            }
        }
    }

    private static String service(String appId) {
        boolean running = sRunning && appId.equals(sAppId);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><service xmlns=\"urn:dial-multiscreen-org:schemas:dial\">"
                + "<name>" + appId + "</name><options allowStop=\"true\"/><state>" + (running ? "running" : "stopped")
                + "</state>" + (running ? "<link rel=\"run\" href=\"run\"/>" : "") + "</service>";
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
        exchange.close();
    }

    // ---- websockets: the receiver application

    private static void pushAppEvent(String message) {
        try {
            push(new JSONObject().put("class", "comms").put("event", "sendMessageToApp")
                    .put("params", new JSONObject().put("message", message)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends on the events socket of every sender. */
    private static void push(JSONObject frame) {
        for (WebSocket conn : sWebSockets.getConnections()) {
            if ("/wsevents".equals(conn.getResourceDescriptor())) {
                try {
                    conn.send(frame.toString());
                } catch (WebsocketNotConnectedException e) {
                    // that sender went away; an exception here would stop the server
                }
            }
        }
    }

    private static synchronized void command(String text) {
        try {
            JSONObject frame = new JSONObject(text);
            if (!"sendMessageToBrowser".equals(frame.optString("command"))) {
                return;
            }
            JSONObject message = new JSONObject(frame.getJSONObject("params").getString("message"));
            JSONObject data = message.getJSONObject("data");
            if ("player".equals(data.optString("class")) && "mute".equals(data.optString("command"))) {
                sMuted = data.getJSONObject("params").getInt("mute") == 1;
                push(new JSONObject().put("class", "player").put("command", "mute").put("status", "ok")
                        .put("reply", new JSONObject().put("mute", sMuted ? 1 : 0)));
                pushStatus();
                return;
            }
            switch (data.optString("type")) {
                case "LOAD":
                    load(data);
                    break;
                case "PLAY":
                    if (sMedia != null) {
                        if (data.has("position")) {
                            sPosition = Math.min(Math.max(0, data.getDouble("position")), duration());
                        } else {
                            sPosition = position();
                        }
                        sSince = System.currentTimeMillis();
                        sState = "PLAYING";
                    }
                    break;
                case "STOP": // pause
                    if (sMedia != null) {
                        sPosition = position();
                        sState = "PAUSED";
                    }
                    break;
                case "CLOSE":
                    sMedia = null;
                    sPosition = 0;
                    sState = "IDLE";
                    break;
                case "VOLUME":
                    if (data.has("volume")) {
                        sVolume = data.getDouble("volume");
                    }
                    if (data.has("muted")) {
                        sMuted = data.getBoolean("muted");
                    }
                    break;
                case "SELECT_TRACKS":
                    sActiveTracks = data.getJSONArray("active_tracks_ids");
                    break;
                case "INFO":
                    break;
                default:
                    return;
            }
            pushStatus();
        } catch (JSONException e) {
            // not a message of the receiver application
        }
    }

    private static void load(JSONObject data) throws JSONException {
        JSONObject info = data.getJSONObject("content_info");
        // The sender's content_info is translated into the media the status tells of.
        JSONObject media = new JSONObject();
        media.put("content_id", data.getString("src"));
        media.put("mime_type", info.optString("mime_type", "video/*"));
        int streamType = info.optInt("stream_type", 1);
        media.put("stream_type", streamType == 2 ? "LIVE" : streamType == 0 ? "NONE" : "BUFFERED");
        long durationMs = info.optLong("stream_duration", 0);
        media.put("duration", durationMs > 0 ? durationMs / 1000.0 : DEFAULT_DURATION);
        media.put("meta_data", info.optJSONObject("meta_data"));
        media.put("custom_data", info.optJSONObject("custom_data"));
        media.put("tracks", new JSONObject()
                .put("audio", new JSONArray()
                        .put(new JSONObject().put("id", 1).put("language", "fre").put("name", "VF"))
                        .put(new JSONObject().put("id", 2).put("language", "und").put("name", "VO")))
                .put("text", new JSONArray()
                        .put(new JSONObject().put("id", 3).put("language", "fre").put("name", "Français"))));
        sMedia = media;
        sActiveTracks = new JSONArray().put(1);
        double start = data.optDouble("play_position", 0);
        sPosition = start > 0 ? Math.min(start, duration()) : 0;
        sState = "BUFFERING";
        pushStatus();
        sSince = System.currentTimeMillis();
        sState = data.optBoolean("autoplay", true) ? "PLAYING" : "PAUSED";
    }

    private static double duration() {
        return sMedia == null ? 0 : sMedia.optDouble("duration", 0);
    }

    private static double position() {
        if (!"PLAYING".equals(sState)) {
            return sPosition;
        }
        return Math.min(sPosition + (System.currentTimeMillis() - sSince) / 1000.0, duration());
    }

    private static void pushStatus() throws JSONException {
        JSONObject status = new JSONObject();
        status.put("player_state", sState);
        status.put("position", position());
        status.put("playback_rate", "PLAYING".equals(sState) ? 1.0 : 0.0);
        status.put("volume", sVolume);
        status.put("muted", sMuted);
        if (sMedia != null) {
            status.put("media", sMedia);
        }
        status.put("active_tracks_ids", sActiveTracks);
        JSONObject message = new JSONObject().put("namespace", "com.orange.cast.media").put("sender_id", "tv")
                .put("data", new JSONObject().put("type", "STATUS").put("status", status));
        push(new JSONObject().put("class", "comms").put("event", "sendMessageToApp")
                .put("params", new JSONObject().put("message", message.toString())));
    }

    private static void tick() {
        while (true) {
            try {
                Thread.sleep(1000);
                synchronized (TvStick.class) {
                    if ("PLAYING".equals(sState)) {
                        pushStatus();
                    }
                }
            } catch (InterruptedException | JSONException e) {
                return;
            }
        }
    }
}
