package com.orange.labs.cast.network;

import com.orange.labs.cast.BuildConfig;

/**
 * Makes the websockets to a cast device: ws[s]://host:WS_PORT/path.
 */
public class WebSocketClientFactory {

    public WebSocketClientFactory() {
    }

    /**
     * @param path "wscommands" or "wsevents"
     */
    public WebSocketClient getInstance(String host, String path, WebSocketClient.Listener listener) {
        String url = (BuildConfig.USE_SSL ? "wss://" : "ws://") + host + ":" + BuildConfig.WS_PORT + "/" + path;
        return new WebSocketClient(url, listener);
    }
}
