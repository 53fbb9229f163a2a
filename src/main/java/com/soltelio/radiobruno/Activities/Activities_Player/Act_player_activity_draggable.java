/*
 * Runs the player screen inside a drag-to-dismiss base activity: all views and the
 * PlayerController come from onCreateContent, and the remaining callbacks only call into that
 * controller. Service binding follows onStart and onStop, and the status receiver follows onResume
 * and onPause. Here the controller calls come before the super calls in onStart, onResume, onPause
 * and onStop. Volume keys reach the controller first, and a fromHome extra of true makes closing
 * fade.
 */
package com.soltelio.radiobruno.Activities.Activities_Player;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import app.list.adapter.PlayerController;
import com.makeramen.roundedimageview.RoundedImageView;
import com.soltelio.radiobruno.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import xyz.klinker.android.drag_dismiss.activity.DragDismissActivity;

/**
 * The same player screen as Act_player_activity. The layout is inflated in onCreateContent(...) into the given
 * container instead of through setContentView.
 */
public class Act_player_activity_draggable extends DragDismissActivity {

    private PlayerController player;
    /**
     * Set from the launch intent's fromHome extra in onCreateContent; stays false when the intent
     * has no extras.
     */
    private boolean openedFromHome = false;

    @Override
    public void finish() {
        // Overriding right after super.finish() swaps in the fade for this exit only.
        super.finish();
        if (openedFromHome)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without extras the lookup is skipped and openedFromHome keeps its false default.
        if (getIntent().getExtras() != null)
            openedFromHome = getIntent().getBooleanExtra("fromHome", false);

        // With attachToRoot false the container only supplies layout parameters; the view is
        // returned, not added to it here.
        View v = inflater.inflate(R.layout.act_player_activity, container, false);

        RoundedImageView img = (RoundedImageView) v.findViewById(R.id.player_img);
        ImageView img_share = (ImageView) v.findViewById(R.id.player_img_share_app);
        ImageView img_close = (ImageView) v.findViewById(R.id.player_img_collapse);
        ImageView img_vmax = (ImageView) v.findViewById(R.id.player_img_max_vol);
        ImageView img_vmin = (ImageView) v.findViewById(R.id.player_img_min_vol);
        AppCompatSeekBar seek_volume = (AppCompatSeekBar) v.findViewById(R.id.player_seekbar_volume);
        AppCompatTextView txt_title = (AppCompatTextView) v.findViewById(R.id.player_txt_song);
        AppCompatTextView txt_sub = (AppCompatTextView) v.findViewById(R.id.player_txt_artist);
        LinearLayout layout_top = (LinearLayout) v.findViewById(R.id.player_layout_top);
        LinearLayout layout_equalizer = (LinearLayout) v.findViewById(R.id.equalizer_layout);
        ImageView img_play = (ImageView) v.findViewById(R.id.player_play);
        ProgressWheel progress_wheel = (ProgressWheel) v.findViewById(R.id.player_loader);
        RelativeLayout layout_play = (RelativeLayout) v.findViewById(R.id.player_layout_play_pause);

        // player is assigned only here, so onCreateContent(...) must have run before onKeyDown or any lifecycle
        // callback below.
        player = new PlayerController(
                Act_player_activity_draggable.this,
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

        // The returned view is the screen content the base activity shows.
        return v;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A result of 0 means the controller took the key, so true is returned and default
        // handling is skipped; any other value goes on to super.onKeyDown.
        int action = player.onVolumeKey(keyCode, event);
        if (action != 0)
            return super.onKeyDown(keyCode, event);
        else
            return true;
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause() stops status updates as soon as the screen starts
        // leaving the front.
        player.unregisterStatusReceiver();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registration is undone in onPause, so the receiver is only active while the screen is
        // resumed.
        player.registerStatusReceiver();
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Binding here and unbinding in onStop keeps the service connection limited to the started
        // period.
        player.bindRadioService();
        super.onStart();
    }

    @Override
    protected void onStop() {
        player.unbindRadioService();
        super.onStop();
    }
}
