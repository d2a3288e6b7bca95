/*
 * Stand-in for the phone's DRM agent (on a device, the vendor DRM library under the player), which
 * fetches the licence of a protected stream from the play info's licence URL with its DRM token
 * before the stream is opened. A plain stand-in: the stand-in back end's streams are clear, so it
 * fetches no licence and the player goes on.
 */
package standin;

/**
 * The device DRM, as the player screen calls it.
 */
public final class DeviceDrm {

    private DeviceDrm() {
    }

    /**
     * On a device: gets and stores the licence of the stream about to play. Here: nothing.
     */
    public static void acquireLicense(String licenseUrl, String drmToken) {
    }
}
