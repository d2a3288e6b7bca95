package com.orange.labs.cast.network;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * One websocket to the cast device, carried by Java-WebSocket. The listener is called on the
 * socket's own thread. A close asked for by {@link #disconnect()} is reported with code 0; any
 * other close keeps its websocket code (or -1 when the socket could not open).
 */
public class WebSocketClient {

    /**
     * Events of the socket.
     */
    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onPongReceived(String data);
    }

    /**
     * A controller checks both its sockets when one of them opens: opening one at a time lets
     * exactly one of them see both open.
     */
    private static final Object OPEN_LOCK = new Object();

    private final String mUrl;
    private final Listener mListener;
    private final org.java_websocket.client.WebSocketClient mSocket;
    private volatile boolean mConnected = false;
    private volatile boolean mClosing = false;

    public WebSocketClient(String url, Listener listener) {
        mUrl = url;
        mListener = listener;
        mSocket = new org.java_websocket.client.WebSocketClient(URI.create(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                if (mClosing) {
                    close();
                    return;
                }
                synchronized (OPEN_LOCK) {
                    mConnected = true;
                    mListener.onConnect();
                }
            }

            @Override
            public void onMessage(String message) {
                mListener.onMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                mListener.onMessage(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                mConnected = false;
                mListener.onDisconnect(mClosing ? 0 : code, reason);
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows
            }

            @Override
            public void onWebsocketPong(WebSocket conn, Framedata f) {
                mListener.onPongReceived(StandardCharsets.UTF_8.decode(f.getPayloadData()).toString());
            }
        };
    }

    /**
     * Opens the socket in the background; the listener hears of the outcome.
     */
    public void connect() {
        mSocket.connect();
    }

    public void disconnect() {
        mClosing = true;
        mSocket.close();
    }

    public boolean isConnected() {
        return mConnected && mSocket.isOpen();
    }

    /**
     * @return whether the socket took the message.
     */
    public boolean send(String message) {
        if (!isConnected()) {
            return false;
        }
        try {
            mSocket.send(message);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void sendPing() {
        mSocket.sendPing();
    }

    public String getUrl() {
        return mUrl;
    }
}
