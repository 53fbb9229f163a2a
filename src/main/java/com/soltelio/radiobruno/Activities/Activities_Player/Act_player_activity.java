/*
 * Drives the full player screen from one PlayerController. onCreate looks up every view of
 * act_player_activity and hands them to the controller, and the later callbacks only call into it.
 * The service binding follows onStart and onStop, and the status receiver follows onResume and
 * onPause, so each bind or register is undone while the screen goes out of view. Volume keys reach
 * the controller before default handling, and a fromHome extra of true makes closing fade.
 */
package com.soltelio.radiobruno.Activities.Activities_Player;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import app.list.adapter.PlayerController;
import com.makeramen.roundedimageview.RoundedImageView;
import com.soltelio.radiobruno.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class Act_player_activity extends AppCompatActivity {

    private PlayerController player;
    /**
     * Read from the launch intent's fromHome extra; stays false when the intent has no extras or
     * the extra is absent.
     */
    private boolean openedFromHome = false;

    @Override
    public void finish() {
        // The transition is overridden right after super.finish() so the fade replaces the default
        // closing animation for this exit only.
        super.finish();
        if (openedFromHome)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras the lookup is skipped and openedFromHome keeps its false default.
        if (getIntent().getExtras() != null)
            openedFromHome = getIntent().getBooleanExtra("fromHome", false);

        // The layout has to be set before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.act_player_activity);

        RoundedImageView img = (RoundedImageView) findViewById(R.id.player_img);
        ImageView img_share = (ImageView) findViewById(R.id.player_img_share_app);
        ImageView img_close = (ImageView) findViewById(R.id.player_img_collapse);
        ImageView img_vmax = (ImageView) findViewById(R.id.player_img_max_vol);
        ImageView img_vmin = (ImageView) findViewById(R.id.player_img_min_vol);
        AppCompatSeekBar seek_volume = (AppCompatSeekBar) findViewById(R.id.player_seekbar_volume);
        AppCompatTextView txt_title = (AppCompatTextView) findViewById(R.id.player_txt_song);
        AppCompatTextView txt_sub = (AppCompatTextView) findViewById(R.id.player_txt_artist);
        LinearLayout layout_top = (LinearLayout) findViewById(R.id.player_layout_top);
        LinearLayout layout_equalizer = (LinearLayout) findViewById(R.id.equalizer_layout);
        ImageView img_play = (ImageView) findViewById(R.id.player_play);
        ProgressWheel progress_wheel = (ProgressWheel) findViewById(R.id.player_loader);
        RelativeLayout layout_play = (RelativeLayout) findViewById(R.id.player_layout_play_pause);

        // Created once per onCreate with all looked-up views; onKeyDown and every lifecycle
        // callback below use this same instance.
        player = new PlayerController(
                Act_player_activity.this,
                img,
                img_share,
                img_close,
                img_vmax,
                img_vmin,
                seek_volume,
                txt_title,
                txt_sub,
                img_play,
                layout_equalizer,
                layout_top,
                progress_wheel,
                layout_play);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A result of 0 means the controller took the key, so true is returned and default
        // handling is skipped; any other value passes the key on to super.onKeyDown.
        int action = player.onVolumeKey(keyCode, event);
        if (action != 0)
            return super.onKeyDown(keyCode, event);
        else
            return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Registered in onResume and removed here, so status updates reach the controller only
        // while the screen is in front.
        player.unregisterStatusReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.registerStatusReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound here and unbound in onStop, tying the service connection to the period the
        // activity is started.
        player.bindRadioService();
    }

    @Override
    protected void onStop() {
        player.unbindRadioService();
        super.onStop();
    }
}
