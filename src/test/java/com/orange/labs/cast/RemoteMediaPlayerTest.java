/*
 * Drives RemoteMediaPlayer through a TvConnection. One test loads a movie, then pauses, seeks,
 * sets the volume and stops it. The other checks that images and tracks given to MediaInfo.Builder
 * go out with the load and come back. connect() registers the player as the message receiver for
 * its own namespace, so the statuses the TV sends update player.getMediaStatus(). The assertions
 * poll that status with TvConnection.waitUntil; the send callbacks only check that each command
 * was accepted.
 */
package com.orange.labs.cast;

import android.net.Uri;

import com.orange.labs.cast.common.oms.api.ResultCallback;
import com.orange.labs.cast.common.oms.images.WebImage;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(StandInRunner.class)
@Config(application = android.app.Application.class) // the library needs none of the app
public class RemoteMediaPlayerTest {

    /**
     * Shared by every command: it only asserts that the reply status is a success; state changes
     * are checked through the media status instead.
     */
    private static final ResultCallback<RemoteMediaPlayer.MediaChannelResult> SEND =
            new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                @Override
                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                    assertTrue(result.getStatus().isSuccess());
                }
            };

    private TvConnection tv;
    /**
     * JUnit builds a new test instance per test, so each test gets a fresh player with no media
     * status yet.
     */
    private final RemoteMediaPlayer player = new RemoteMediaPlayer();

    @Before
    public void connect() throws Exception {
        tv = new TvConnection();
        // Without this registration, status messages on the player's namespace would not reach it,
        // and reaches() would never see a state change.
        Cast.CastApi.setMessageReceivedCallbacks(tv.client, player.getNamespace(), player);
    }

    @After
    public void disconnect() {
        tv.client.disconnect();
    }

    /**
     * Polls for up to 10 s until a status exists and reports that player state. The null check
     * covers the time before the first status arrives.
     */
    private boolean reaches(final int state) throws InterruptedException {
        return TvConnection.waitUntil(() -> player.getMediaStatus() != null
                && player.getMediaStatus().getPlayerState() == state);
    }

    @Test
    public void loadPlaysWithTheDurationThenPausesSeeksSetsTheVolumeAndStops() throws Exception {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, "Le film");
        // Duration 600000 and the title are set here so the test can read them back from the
        // player after the load.
        MediaInfo media = new MediaInfo.Builder("http://127.0.0.1:18080/play/42")
                .setContentType("video/*").setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setStreamDuration(600000).setMetadata(metadata).build();

        player.load(tv.client, media, true, -1, null).setResultCallback(SEND);
        assertTrue(reaches(MediaStatus.PLAYER_STATE_PLAYING));
        // The duration read back from the player's media info equals the 600000 set on the
        // builder.
        assertEquals(600000, player.getStreamDuration());
        assertEquals("Le film", player.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));

        player.pause(tv.client).setResultCallback(SEND);
        assertTrue(reaches(MediaStatus.PLAYER_STATE_PAUSED));

        // A seek to 120000 from pause is expected to resume playing, with the estimated position
        // at or past 120000.
        player.seek(tv.client, 120000).setResultCallback(SEND);
        assertTrue(reaches(MediaStatus.PLAYER_STATE_PLAYING));
        assertTrue(player.getApproximateStreamPosition() >= 120000);

        player.setStreamVolume(tv.client, 0.25).setResultCallback(SEND);
        // Stream volume 0.25 is read back as the client's volume. The exact == on a double holds
        // because 0.25 is exactly representable.
        assertTrue(TvConnection.waitUntil(() -> Cast.CastApi.getVolume(tv.client) == 0.25));

        player.stop(tv.client).setResultCallback(SEND);
        assertTrue(reaches(MediaStatus.PLAYER_STATE_IDLE));
        // After stop, the player no longer holds media info.
        assertNull(player.getMediaInfo());
    }

    @Test
    public void imagesAndTracksSetOnTheBuilderGoOutWithTheMedia() throws Exception {
        MediaInfo media = new MediaInfo.Builder("http://127.0.0.1:18080/play/42")
                .setContentType("video/*").setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setImages(Arrays.asList(new WebImage(Uri.parse("http://127.0.0.1:18080/img/42.jpg"))))
                .setMediaTracks(Arrays.asList(new MediaTrack(1, MediaTrack.TYPE_AUDIO, "fre", "VF"),
                        new MediaTrack(3, MediaTrack.TYPE_TEXT, "fre", "Français")))
                .build();
        // buildContentInfoJSON lists the track ids under "tracks" in builder order: ids 1 and 3
        // give "[1,3]".
        assertEquals("[1,3]", media.buildContentInfoJSON().getJSONArray("tracks").toString());

        player.load(tv.client, media, true, -1, null).setResultCallback(SEND);
        assertTrue(reaches(MediaStatus.PLAYER_STATE_PLAYING));
        // The image was set on the builder, not on the metadata, yet it comes back as the first
        // image of the status's metadata.
        assertEquals(Uri.parse("http://127.0.0.1:18080/img/42.jpg"),
                player.getMediaInfo().getMetadata().getImages().get(0).getUrl());
    }
}
