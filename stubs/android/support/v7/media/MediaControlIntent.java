// Stand-in for mediarouter-v7's android.support.v7.media.MediaControlIntent (not served here): the
// control categories routes declare.
package android.support.v7.media;

/**
 * Control categories of routes.
 */
public final class MediaControlIntent {
    public static final String CATEGORY_LIVE_AUDIO = "android.media.intent.category.LIVE_AUDIO";
    public static final String CATEGORY_LIVE_VIDEO = "android.media.intent.category.LIVE_VIDEO";
    public static final String CATEGORY_REMOTE_PLAYBACK = "android.media.intent.category.REMOTE_PLAYBACK";

    private MediaControlIntent() {
    }
}
