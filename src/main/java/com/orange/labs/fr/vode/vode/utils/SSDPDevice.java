package com.orange.labs.fr.vode.vode.utils;

import android.net.Uri;

/**
 * A device that answered an SSDP search, known by the LOCATION of its description
 * (http://ip:port/...). The port is "80" when LOCATION names none.
 */
public class SSDPDevice {

    private String location;
    private String ip;
    private String port;

    public SSDPDevice(String location) {
        this.location = location;
        Uri uri = Uri.parse(location);
        this.ip = uri.getHost();
        this.port = uri.getPort() == -1 ? "80" : String.valueOf(uri.getPort());
    }

    public String getLocation() {
        return location;
    }

    public String getIP() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    @Override
    public String toString() {
        return location;
    }
}
