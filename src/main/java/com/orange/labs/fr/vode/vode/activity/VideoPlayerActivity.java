package com.orange.labs.fr.vode.vode.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.VideoView;

import com.android.toolbox.fragments.AbstractDialogFragment;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.fragments.DialogPlayerOptionsFragment;

import standin.DeviceDrm;

/**
 * The player screen on the phone, started by MainActivity for VIDEO_ACTIVITY. It plays the stream of the play info
 * (VOD, after the device DRM got the licence URL and token) or of a trailer in a VideoView, from the given position.
 * The options button opens DialogPlayerOptionsFragment. Back or the end of the stream finishes it with the position
 * reached as result extra; MainActivity.onActivityResult then has the video sheet shown again.
 */
public class VideoPlayerActivity extends AppCompatActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener {

    public static final String EXTRA_STREAM_URL = "streamUrl";
    public static final String EXTRA_LICENSE_URL = "licenseUrl";
    public static final String EXTRA_DRM_TOKEN = "drmToken";
    /** Start position in ms, as a string; null, "0" or "-1" start at the beginning. */
    public static final String EXTRA_TIMECODE = "timecode";
    /** Result extra: the position reached, in ms. */
    public static final String EXTRA_POSITION = "position";

    private VideoView mVideoView;

    private int mChoiceSST = DialogPlayerOptionsFragment.CHOICE_SST_DESACTIVATE;
    private int mChoiceAudio = DialogPlayerOptionsFragment.CHOICE_AUDIO_VF;
    private boolean mADActive = false;

    /**
     * The intent MainActivity starts for VIDEO_ACTIVITY; a trailer has no licence URL and no token.
     */
    public static Intent newIntent(Context context, String streamUrl, String licenseUrl, String drmToken, String timecode) {
        return new Intent(context, VideoPlayerActivity.class).putExtra(EXTRA_STREAM_URL, streamUrl)
                .putExtra(EXTRA_LICENSE_URL, licenseUrl).putExtra(EXTRA_DRM_TOKEN, drmToken)
                .putExtra(EXTRA_TIMECODE, timecode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        findViewById(R.id.btn_player_options).setOnClickListener(this);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mVideoView.setOnCompletionListener(this);

        Intent intent = getIntent();
        if (intent.getStringExtra(EXTRA_LICENSE_URL) != null) {
            DeviceDrm.acquireLicense(intent.getStringExtra(EXTRA_LICENSE_URL), intent.getStringExtra(EXTRA_DRM_TOKEN));
        }
        mVideoView.setVideoURI(Uri.parse(intent.getStringExtra(EXTRA_STREAM_URL)));
        String timecode = intent.getStringExtra(EXTRA_TIMECODE);
        if (timecode != null && Integer.parseInt(timecode) > 0) {
            mVideoView.seekTo(Integer.parseInt(timecode));
        }
        mVideoView.start();
    }

    /**
     * The options button: the dialog opens with the current choices, and OK keeps the new ones.
     */
    @Override
    public void onClick(View v) {
        DialogPlayerOptionsFragment frag = DialogPlayerOptionsFragment.newInstance(mChoiceSST, mChoiceAudio, mADActive);
        frag.setOkButton(getString(R.string.ok), new AbstractDialogFragment.OnClickListener() {
            @Override
            public void onClick(DialogFragment dialog, int which) {
                DialogPlayerOptionsFragment options = (DialogPlayerOptionsFragment) dialog;
                mChoiceSST = options.getMchoiceSST();
                mChoiceAudio = options.getMchoiceAudio();
                mADActive = options.isMchoiceADActive();
                dialog.dismiss();
            }
        });
        frag.setCancelButton(getString(R.string.cancel), null);
        frag.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    /**
     * Back finishes here, so that the result is set (the system's back may finish without calling finish()).
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Every way out hands the position back: MainActivity.onActivityResult needs result extras.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_POSITION, mVideoView.getCurrentPosition()));
        super.finish();
    }
}
