/*
 * Shows a live video stream full screen. onCreate wires the back image and the video view, and
 * playback begins only in onPrepared, after the loading wheel is removed. onPause pauses the
 * video, but onResume does not restart it; it only logs the screen to analytics. Each time the
 * window regains focus on API 19 and up, sticky immersive mode is reapplied.
 */
package com.soltelio.radiobruno.Activities.Activities_Player;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.soltelio.radiobruno.R;
import com.soltelio.radiobruno.CC.AppUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * Plays the video stream passed in the "link" extra. The activity registers itself as the prepared
 * listener, so onPrepared() runs once the stream is ready.
 */
public class Act_rb_tv extends AppCompatActivity implements OnPreparedListener {

    private ImageView backButton;
    private String streamLink;
    private VideoView videoView;
    private ProgressWheel progressWheel;

    @Override
    public void onPrepared() {
        // The wheel spins until the stream is ready; it is stopped and taken out of the layout
        // before playback starts.
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);
        videoView.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras there is no link to play, so the activity closes and return skips the
        // rest of setup.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        streamLink = getIntent().getStringExtra("link");
        setContentView(R.layout.act_rb_tv);
        backButton = (ImageView) findViewById(R.id.rb_tv_img_back);
        videoView = (VideoView) findViewById(R.id.rb_tv_videoview);
        progressWheel = (ProgressWheel) findViewById(R.id.rb_tv_pbar);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The listener is in place before setVideoURI starts preparing the stream, so onPrepared
        // is not missed.
        videoView.setOnPreparedListener(this);
        videoView.setVideoURI(Uri.parse(streamLink));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video is paused; nothing here resumes it later.
        if (videoView.isPlaying())
            videoView.pause();
    }

    @Override
    protected void onResume() {
        AppUtils.trackScreen(Act_rb_tv.this, getString(R.string.rb_tv));
        super.onResume();
    }

    //enable full-screen during video playback
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        boolean isKitkatOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // Losing focus or an API below 19, which lacks IMMERSIVE_STICKY, leaves the system UI as
        // is; because the flags are set again on every focus gain, full screen comes back after a
        // dialog or another window takes focus.
        if (!hasFocus || !isKitkatOrNewer) {
            return;
        }
        if (hasFocus) {
            // Hides the status and navigation bars and lays content out behind them; with sticky
            // immersive mode a swipe shows the bars only briefly.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
