package com.orange.labs.cast;

import android.os.Bundle;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A cast device (TV stick) found on the network: its identity, its address and its DIAL port.
 * It travels in the extras of a media route (see {@link #putInBundle} and {@link #getFromBundle}).
 */
public class CastDevice {

    private static final String KEY_CAST_DEVICE = "com.orange.labs.cast.EXTRA_CAST_DEVICE";

    private final String mDeviceId;
    private final String mManufacturer;
    private final String mFriendlyName;
    private final String mDeviceVersion;
    private final InetAddress mIpAddress;
    private final String mModelName;
    private final int mServicePort;

    public CastDevice(String deviceId, String manufacturer, String friendlyName, String deviceVersion,
                      InetAddress ipAddress, String modelName, int servicePort) {
        mDeviceId = deviceId;
        mManufacturer = manufacturer;
        mFriendlyName = friendlyName;
        mDeviceVersion = deviceVersion;
        mIpAddress = ipAddress;
        mModelName = modelName;
        mServicePort = servicePort;
    }

    /**
     * Reads the device that {@link #putInBundle} stored.
     *
     * @return the device, or null if the bundle holds none.
     */
    public static CastDevice getFromBundle(Bundle bundle) {
        Bundle device = bundle == null ? null : bundle.getBundle(KEY_CAST_DEVICE);
        if (device == null) {
            return null;
        }
        try {
            return new CastDevice(device.getString("id"), device.getString("manufacturer"),
                    device.getString("friendlyName"), device.getString("version"),
                    InetAddress.getByName(device.getString("ip")), device.getString("model"),
                    device.getInt("port"));
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public void putInBundle(Bundle bundle) {
        Bundle device = new Bundle();
        device.putString("id", mDeviceId);
        device.putString("manufacturer", mManufacturer);
        device.putString("friendlyName", mFriendlyName);
        device.putString("version", mDeviceVersion);
        device.putString("ip", mIpAddress.getHostAddress());
        device.putString("model", mModelName);
        device.putInt("port", mServicePort);
        bundle.putBundle(KEY_CAST_DEVICE, device);
    }

    public String getManufacturerName() {
        return mManufacturer;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getDeviceVersion() {
        return mDeviceVersion;
    }

    /**
     * Host of the DIAL server and of the websockets.
     */
    public InetAddress getIpAddress() {
        return mIpAddress;
    }

    public String getModelName() {
        return mModelName;
    }

    /**
     * The DIAL port.
     */
    public int getServicePort() {
        return mServicePort;
    }

    @Override
    public String toString() {
        return "CastDevice{" + mFriendlyName + " @" + mIpAddress.getHostAddress() + ":" + mServicePort + "}";
    }
}
