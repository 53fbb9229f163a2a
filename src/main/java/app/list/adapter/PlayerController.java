/*
 * Drives a radio player screen: it fills the cover, title and subtitle from a stored track or the
 * main streaming, maps playback status numbers to the play button, progress wheel and VU meter
 * views, and ties a seek bar to the music stream volume. The hosting activity has to pair the
 * calls: registerStatusReceiver with unregisterStatusReceiver, and bindRadioService with
 * unbindRadioService. Broadcasts and the bound RadioService feed updateStatus and loadTrack. Taps
 * on the play container go back to the service through togglePlayback or setStreaming.
 */
package app.list.adapter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.soltelio.radiobruno.Data.SingleStreaming;
import com.soltelio.radiobruno.Data.SocialLink;
import com.soltelio.radiobruno.R;
import com.soltelio.radiobruno.Services.RadioService;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.CC.VuMeterUtils;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import app.cache.db.BroadcastHelper;
import app.cache.db.ResponseListener;
import app.cache.model.CachedResponse;

public class PlayerController implements View.OnClickListener {

    private AppCompatActivity activity;
    private ImageView shareButton;
    private ImageView maxVolumeButton;
    private ImageView minVolumeButton;
    private AppCompatSeekBar volumeBar;
    private ImageView menuButton;
    private ImageView playButton;
    private LinearLayout loadingView;
    private LinearLayout headerLayout;
    private AudioManager audioManager;
    private AppCompatTextView titleText;
    private RelativeLayout playContainer;
    private ProgressWheel progressWheel;
    private RoundedImageView cover;
    /**
     * Last track read from preferences by loadTrack, and null when none is stored; updateTrackInfo
     * picks the cover and texts from it.
     */
    private SocialLink track;
    private AppCompatTextView subtitleText;

    /**
     * Stays null until onServiceConnected runs, so play taps before binding finishes change no
     * playback.
     */
    private RadioService service;
    /**
     * Guards unbindRadioService, because unbinding a connection that was never bound throws
     * IllegalArgumentException.
     */
    private boolean bound = false;
    private BroadcastReceiver statusReceiver;
    /**
     * While false, each registerStatusReceiver call reloads the track; the flag is cleared after
     * every registration.
     */
    private boolean reloadPending = false;

    public PlayerController(AppCompatActivity activity, RoundedImageView cover, ImageView shareButton, ImageView menuButton, ImageView maxVolumeButton, ImageView minVolumeButton, AppCompatSeekBar volumeBar, AppCompatTextView titleText, AppCompatTextView subtitleText, ImageView playButton, LinearLayout loadingView, LinearLayout headerLayout, ProgressWheel progressWheel, RelativeLayout playContainer) {
        this.activity = activity;
        this.cover = cover;
        this.shareButton = shareButton;
        this.menuButton = menuButton;
        this.maxVolumeButton = maxVolumeButton;
        this.minVolumeButton = minVolumeButton;
        this.volumeBar = volumeBar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.playButton = playButton;
        this.loadingView = loadingView;
        this.headerLayout = headerLayout;
        this.progressWheel = progressWheel;
        this.playContainer = playContainer;

        // Views listeners
        shareButton.setOnClickListener(this);
        maxVolumeButton.setOnClickListener(this);
        minVolumeButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        playContainer.setOnClickListener(this);

        // Views setup
        resizeViews();

        // Set volume
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The bar's range is the stream's own step count, so a bar position maps one to one onto a
        // volume index.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so a progress set from code, such as onVolumeKey or the
                // min/max buttons, also changes the real stream volume.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        loadTrack();

    }

    public void loadTrack() {
        // Reads the track stored in preferences, which may be null, and redraws the cover and
        // texts from it.
        this.track = AppUtils.getPreferences(activity.getApplication());
        updateTrackInfo();
    }

    /**
     * Returns 0 when the key was a volume key it handled and -1 otherwise. For example, with the
     * stream at 7 of 15, volume up sets the bar to 8 and the listener sets the stream to 8.
     * SeekBar clamps the value to its range, so pressing down at 0 stays at 0.
     */
    public int onVolumeKey(int keyCode, KeyEvent event) {
        // The bar first takes up a volume changed elsewhere, so a key moves one step from it.
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeBar.setProgress(volumeBar.getProgress() + 1);
            return 0;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeBar.setProgress(volumeBar.getProgress() - 1);
            return 0;
        }
        return -1;
    }


    public void unregisterStatusReceiver() {
        BroadcastHelper.unregister(activity, this.statusReceiver);
    }

    /**
     * Also logs a screen view, then listens for two actions: a streaming-start action that reloads
     * the track, and a status update whose "status" extra goes to updateStatus.
     */
    public void registerStatusReceiver() {

        AppUtils.trackScreen(activity, activity.getString(R.string.player));

        // Register the broadcast receiver
        String broadcastActions[] = new String[]{
                "com.soltelio.radiobruno.ACTION_STREAMING_STARTED",
                "com.soltelio.radiobruno.ACTION_RADIO_STATUS_UPDATE"
        };

        this.statusReceiver = BroadcastHelper.register(activity, new ResponseListener() {
            @Override
            public void deliver(CachedResponse response) {
                if (response.getAction().equals("com.soltelio.radiobruno.ACTION_STREAMING_STARTED")) {
                    loadTrack();
                } else if (response.getAction().equals("com.soltelio.radiobruno.ACTION_RADIO_STATUS_UPDATE")) {
                    int newRadioStatus = response.getExtras().getInt("status");
                    updateStatus(newRadioStatus);
                }
            }
        }, broadcastActions);

        // Draws the current track at once rather than waiting for the next streaming-start
        // broadcast.
        if (!reloadPending) {
            loadTrack();
        }

        reloadPending = false;
    }

    public void bindRadioService() {

        Intent intent = new Intent(activity, RadioService.class);

        // When the app counts as paused it only binds; otherwise it also starts the service, which
        // lets it outlive the binding. BIND_AUTO_CREATE creates the service in both cases.
        if (AppUtils.isPaused(activity.getApplication())) {
            activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } else {
            activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            activity.startService(intent);
        }
        // Set right after the bind request, without waiting for onServiceConnected, so unbinding
        // works even before the connection arrives.
        bound = true;

    }

    public void unbindRadioService() {
        if (bound) {
            activity.unbindService(connection);
            bound = false;
        }
    }

    /**
     * Status codes 0 to 3 drive the views, and any other code leaves them unchanged. When the
     * principal streaming is not active, the code is ignored and the screen shows an idle play
     * icon with the main streaming's text, or the app name when there is no main streaming.
     */
    public void updateStatus(int newRadioStatus) {

        if (AppUtils.isPrincipalStreaming(activity.getApplication())) {
            switch (newRadioStatus) {
                case 0: // stopped
                    progressWheel.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    // Stopped pauses the VU meters, while error and connecting stop them.
                    VuMeterUtils.pauseVuMeters(loadingView);
                    break;
                case 1: // playing
                    progressWheel.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    VuMeterUtils.startVuMeters(loadingView);
                    break;
                case 2: // error
                    progressWheel.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    VuMeterUtils.stopVuMeters(loadingView);
                    SingleStreaming mainStreaming = AppUtils.getMainStreaming(activity.getApplication());
                    if (mainStreaming != null)
                        subtitleText.setText(mainStreaming.getDescriptionOrName());
                    else subtitleText.setText(R.string.app_name);
                    titleText.setText(R.string.error_try_again);
                    break;
                case 3: // connecting
                    progressWheel.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    VuMeterUtils.stopVuMeters(loadingView);
                    break;
            }
        } else {
            progressWheel.setVisibility(View.GONE);
            playButton.setImageResource(R.drawable.icon_play_circle_outline_big);
            playButton.setVisibility(View.VISIBLE);

            SingleStreaming mainStreaming = AppUtils.getMainStreaming(activity.getApplication());
            if (mainStreaming != null)
                subtitleText.setText(mainStreaming.getDescriptionOrName());
            else subtitleText.setText(R.string.app_name);
            titleText.setText(R.string.live);
        }
    }

    public void resizeViews() {

        int coverSize;
        int playButtonSize;

        // From KitKat on, the header is pushed down by the status bar height, since the content
        // can draw under the status bar there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
            int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
            param.setMargins(0, statusBarHeight, 0, 0);
        }

        // Example with a 1080 px wide screen and padding_mlarge of 40 px: a tall screen gives a
        // cover of 1080 − 92 = 988 and a play button of 270, while a shorter screen gives 1080 −
        // 104 = 976 and 180. The cast drops fractions.
        if (AppUtils.isTallScreen(activity)) {
            coverSize = (int) (ScreenUtils.getScreenWidth(activity) - (activity.getResources().getDimensionPixelSize(R.dimen.padding_mlarge) * 2.3));
            playButtonSize = ScreenUtils.getScreenWidth(activity) / 4;
        } else {
            coverSize = (int) (ScreenUtils.getScreenWidth(activity) - (activity.getResources().getDimensionPixelSize(R.dimen.padding_mlarge) * 2.6));
            playButtonSize = ScreenUtils.getScreenWidth(activity) / 6;
        }

        // The layout params are changed in place, so these views keep square sizes derived from
        // screen width.
        playContainer.getLayoutParams().width = playButtonSize;
        playContainer.getLayoutParams().height = playButtonSize;
        cover.getLayoutParams().width = coverSize;
        cover.getLayoutParams().height = coverSize;
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to RadioService: get the service instance from the binder
            RadioService.LocalBinder binder = (RadioService.LocalBinder) service;
            PlayerController.this.service = binder.getService();
            bound = true;
            // Syncs the buttons to the service's current state as soon as the binding arrives,
            // without waiting for a status broadcast.
            updateStatus(PlayerController.this.service.getPlaybackState());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The service reference is left as it was, so later taps still reach the last
            // instance.
            bound = false;
        }
    };

    public void updateTrackInfo() {

        if (AppUtils.isPrincipalStreaming(activity.getApplication())) {

            if (track != null) {

                // An enabled track shows its subtitle as the title and a fixed "live" label below
                // it. A disabled one uses its title as the subtitle and falls back to the basic
                // cover when it has no URL.
                if (track.isEnabled()) {
                    Picasso.get().load(this.track.getUrl()).into(cover);
                    titleText.setText(track.getSubtitle());

                    subtitleText.setText(R.string.live);

                } else {
                    if (track.getUrl() != null)
                        Picasso.get().load(this.track.getUrl()).into(cover);
                    else cover.setImageResource(R.drawable.basic_cover);

                    subtitleText.setText(track.getTitle());
                    titleText.setText(track.getSubtitle());

                }

            } else {
                // With no stored track, a placeholder cover is shown, and the main streaming's
                // name, or the app name, appears as the subtitle.
                cover.setImageResource(R.drawable.img_music_alpha_big);

                titleText.setText(R.string.live);

                SingleStreaming mainStreaming = AppUtils.getMainStreaming(activity.getApplication());
                if (mainStreaming != null)
                    subtitleText.setText(mainStreaming.getDescriptionOrName());
                else subtitleText.setText(R.string.app_name);

            }
        } else {
            titleText.setText(R.string.live);

            SingleStreaming mainStreaming = AppUtils.getMainStreaming(activity.getApplication());
            if (mainStreaming != null)
                subtitleText.setText(mainStreaming.getDescriptionOrName());
            else subtitleText.setText(R.string.app_name);

            cover.setImageResource(R.drawable.basic_cover);

        }

    }

    @Override
    public void onClick(View v) {

        // The checks are separate ifs on view IDs rather than an else chain, so a view matches
        // every button that shares its ID.
        if (v.getId() == shareButton.getId()) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_app)));
        }

        if (v.getId() == maxVolumeButton.getId()) {
            volumeBar.setProgress(volumeBar.getMax());
        }

        if (v.getId() == minVolumeButton.getId()) {
            volumeBar.setProgress(0);
        }

        if (v.getId() == menuButton.getId()) {
            // Closes the player screen, with a shared-element return transition where one is set
            // up.
            activity.supportFinishAfterTransition();
        }

        if (v.getId() == playContainer.getId()) {

            // While the principal streaming is current, a tap toggles playback. Otherwise the main
            // streaming becomes current in preferences, even with no service bound, and the
            // service is asked to switch to it.
            if (AppUtils.isPrincipalStreaming(activity.getApplication())) {
                if (service != null) {
                    service.togglePlayback();
                }
            } else {
                AppUtils.setCurrentStreaming(activity.getApplication(), AppUtils.getMainStreaming(activity.getApplication()));
                if (service != null) {
                    service.setStreaming(AppUtils.getMainStreaming(activity.getApplication()), true);
                }
            }

        }

    }
}
