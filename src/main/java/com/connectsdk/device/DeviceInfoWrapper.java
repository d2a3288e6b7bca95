/*
 * Static helpers that report model name, model number and manufacturer for ConnectableDevice and
 * CastDevice objects. One global flag swaps every answer for fixed strings.
 */
package com.connectsdk.device;

import com.orange.labs.cast.CastDevice;

public class DeviceInfoWrapper {
    /**
     * Shared by all callers, so setting it changes the results of every method here at once.
     */
    public static boolean enableCaviumOveride = false;
    
    public static String getModelName(ConnectableDevice currentDevice) {
    	return enableCaviumOveride ? "CaviumOTT" : currentDevice.getModelName();
    }
    
    public static String getModelNumber(ConnectableDevice currentDevice) {
    	return enableCaviumOveride ? "Cavium" : currentDevice.getModelNumber();
    }
    
    public static String getModelName(CastDevice currentDevice) {
    	return enableCaviumOveride ? "CaviumOTT" : currentDevice.getModelName();
    }
    
    public static String getModelNumber(CastDevice currentDevice) {
    	// For a CastDevice, the model number is taken from its device version.
    	return enableCaviumOveride ? "Cavium" : currentDevice.getDeviceVersion();
    }
    
    public static String getManufacturerName(CastDevice currentDevice) {
    	return enableCaviumOveride ? "Cavium" : currentDevice.getManufacturerName();
    }
    
}
