/*
 * Runs the app's main screen: a toolbar, a bottom navigation whose positions 0 to 4 swap fragments
 * into one container, a mini player that slides in and is tied to RadioService, and an overlay
 * form for sending a live message. onCreate wires the views and starts two GalleryApi loads.
 * onResult turns the returned items into a StreamingGroup, broadcasts it, binds the radio service
 * and shows the current tab; onError only shows the tab. Playback state reaches the mini player
 * from the service connection and from broadcasts registered in onResume and dropped in onPause.
 * The exit paths decide whether the radio service is stopped when the screen closes.
 */
package com.soltelio.radiobruno.Activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.fivehundredpx.android.blur.BlurringView;
import com.soltelio.radiobruno.Activities.Activities_Games.Act_polls;
import com.soltelio.radiobruno.Activities.Activities_Player.Act_player_activity;
import com.soltelio.radiobruno.Activities.Activities_Player.Act_player_activity_draggable;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.ContentStore;
import com.soltelio.radiobruno.CC.LoadingDialog;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.CC.StreamingConverter;
import com.soltelio.radiobruno.Data.Evidence;
import com.soltelio.radiobruno.Data.Game;
import com.soltelio.radiobruno.Data.SocialLink;
import com.soltelio.radiobruno.Data.News;
import com.soltelio.radiobruno.Data.SingleStreaming;
import com.soltelio.radiobruno.Data.StreamingGroup;
import com.soltelio.radiobruno.R;
import com.soltelio.radiobruno.Services.AppOpenService;
import com.soltelio.radiobruno.Services.RadioService;
import com.squareup.picasso.Picasso;

import xyz.klinker.android.drag_dismiss.DragDismissIntentBuilder;

import app.ViewGuide;
import app.chart.ChartFragment;
import app.chart.GamesFragment;
import app.chart.HomeFragment;
import app.chart.MoreFragment;
import app.chart.NewsFragment;
import app.cache.db.BroadcastHelper;
import app.cache.db.ResponseListener;
import app.cache.GalleryApi;
import app.cache.ItemMapper;
import app.cache.listener.GalleryItemCallback;
import app.cache.listener.GalleryListener;
import app.cache.listener.GalleryLoadListener;
import app.cache.listener.GalleryNoticeListener;
import app.cache.model.CachedResponse;
import app.cache.model.ResponseHandler;
import app.cache.model.GalleryItem;
import app.cache.model.ResultWrapper;
import app.cache.query.QueryParam;
import app.cache.mapping.ParamTypes;
import app.cache.mapping.RequestParams;
import app.ui.ViewProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The GalleryApi results below arrive through these interfaces, with this activity passed as the
 * listener in onCreate and sendLiveMessage. Tab taps and view clicks also come back here through
 * the two interfaces.
 */
public class Act_home extends AppCompatActivity implements AHBottomNavigation.OnTabSelectedListener, View.OnClickListener, GalleryLoadListener, GalleryListener, GalleryNoticeListener {

    /**
     * Index of the shown tab, matching the bottom navigation positions and the cases in
     * showCurrentTabFragment. Tab 0 is the only one where the mini player is hidden.
     */
    private int currentTab = 0;
    /**
     * True only after the fade-in of the live message overlay has finished, so onBackPressed
     * closes the overlay before it changes tab or leaves.
     */
    private boolean liveMessageVisible = false;
    /**
     * Set during both fades of the overlay; onBackPressed does nothing while it is true, so a fade
     * cannot be interrupted halfway.
     */
    private boolean liveMessageAnimating = false;
    private boolean initialized = true;
    /**
     * Card side plus small padding on both sides, computed in onCreate and only read through
     * getBottomPlayerSize.
     */
    private int bottomPlayerSize;
    /**
     * Resting translationY of the mini player, which the show animation ends on and the hide
     * animation starts from.
     */
    private int bottomPlayerOffset;
    /**
     * Set only by the "no" button of the exit dialog; finish and the radio connection's disconnect
     * callback read it to stop the service instead of leaving it running.
     */
    private boolean stopServiceOnExit = false;
    private boolean appOpenBound = false;
    private boolean radioBound = false;
    /**
     * Only the first radio connection stores and starts the main streaming. bindRadioService
     * clears it beforehand when playback is paused, so reopening a paused app does not start
     * playing.
     */
    private boolean firstRadioConnect = true;
    /**
     * Becomes true after the first bindRadioService call; onStart rebinds the radio service and
     * onStop unbinds it only once this is set.
     */
    private boolean radioBindRequested = false;
    private Toolbar toolbar;
    private AHBottomNavigation bottomNavigation;
    private ImageView shareImage;
    private ImageView messageImage;
    private ImageView logoImage;
    private TextView titleText;
    private AppCompatImageView changeMainImage;
    private RelativeLayout homeLayout;
    private FrameLayout fragmentContainer;
    private RelativeLayout liveMessageLayout;
    private ImageView liveMessageClose;
    private AppCompatEditText nameInput;
    private AppCompatEditText messageInput;
    private LinearLayout liveMessageSendLayout;
    private BlurringView blurringView;
    private LinearLayout liveMessageInside;
    private LinearLayout liveMessageSent;
    private CardView bottomPlayerCard;
    private LinearLayout bottomPlayerLayout;
    private ImageView bottomPlayerImage;
    private ImageView bottomPlayerPlayPause;
    private AppCompatTextView bottomPlayerArtist;
    private AppCompatTextView bottomPlayerSong;
    private BroadcastReceiver statusReceiver;
    private LoadingDialog loadingDialog;
    private AppOpenService appOpenService;
    private RadioService radioService;
    /**
     * Null until onResult or loadStreamingFromSelection fills it. The radio connection and
     * playSelectedStreaming call getMain on it without a null check.
     */
    private StreamingGroup streamingSelection;
    /**
     * Filled by onEvidenceResult and passed to HomeFragment; openEvidence reads its id and type
     * without a null check.
     */
    private Evidence evidenceItem;
    /**
     * Cached result of loadNews, so a second openEvidence with the same id opens the screen
     * without fetching again.
     */
    private News news;
    /**
     * Cached result of loadGame, reused by openEvidence the same way as news.
     */
    private Game game;

    /**
     * Local binding to AppOpenService, made in onStart and released in onDestroy. The service
     * reference is only used in finish to stop it.
     */
    private final ServiceConnection appOpenConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // The cast to LocalBinder only works because the service runs in this process and
            // returns its own binder.
            AppOpenService.LocalBinder binder = (AppOpenService.LocalBinder) service;
            appOpenService = binder.getService();
            appOpenBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            appOpenBound = false;

        }

    };

    /**
     * Connection used for every radio service bind. Rebinding from onStart calls
     * onServiceConnected again, so the code here must stay harmless to repeat.
     */
    private final ServiceConnection radioConnection = new ServiceConnection() {

        @Override
        public void onBindingDied(ComponentName name) {
            Log.d("","");
        }

        // Runs on every bind, including each rebind from onStart. It reads streamingSelection, so
        // binding relies on onResult or loadStreamingFromSelection having set it first. The
        // main streaming is stored before anything plays.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            AppUtils.setMainStreaming(getApplication(), streamingSelection.getMain());
            RadioService.LocalBinder binder = (RadioService.LocalBinder) service;
            radioService = binder.getService();
            // On later connections the service keeps whatever it was playing, and only the UI is
            // synced.
            if (firstRadioConnect) {
                AppUtils.setCurrentStreaming(getApplication(), streamingSelection.getMain());
                radioService.setStreaming(streamingSelection.getMain(), false);
                radioService.requestFocusAndStart();
            }
            // Cleared after any connection, including the first, so a later rebind from onStart
            // never restarts playback.
            firstRadioConnect = false;
            radioBound = true;
            // Brings the play/pause button in line with the service at once, without waiting for
            // the next status broadcast.
            updatePlaybackStatus(radioService.getPlaybackState());
            // Sent on each connection so other parts of the app can react to the screen being
            // bound again.
            Intent active = new Intent("com.soltelio.radiobruno.ACTION_ON_REOPEN");
            sendBroadcast(active);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // On disconnect the service is stopped only when the user chose "no" in the exit
            // dialog; otherwise it keeps running on its own.
            radioBound = false;
            if (stopServiceOnExit) {
                radioService.stopSelf();
            }

        }

    };

    /**
     * Slides the mini player down from its resting offset to half the screen height over 400 ms,
     * then removes it from layout. Called when moving to the home tab and just before the
     * draggable player opens.
     */
    public void animateBottomPlayerHide() {

        // Example: with bottomPlayerOffset 120 and a 1920 px tall screen, translationY goes from
        // 120 to 960, far enough to move the bar off its place at the bottom.
        ValueAnimator anim = ValueAnimator.ofFloat(bottomPlayerOffset,
                ScreenUtils.getScreenHeight(this) / 2);
        anim.setDuration(400);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {

                // GONE is set only at the end, so the bar stays visible while it slides;
                // showCurrentTabFragment and onResume test this visibility to choose which
                // animation to run.
                bottomPlayerLayout.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                bottomPlayerLayout.setTranslationY(animatedValue);
            }
        });
        anim.start();

    }

    /**
     * Binds the radio service and records that a bind was requested. When playback is paused it
     * only binds, so the service lives only while bound and the first connection does not
     * autoplay.
     */
    public void bindRadioService() {

        Intent radio = new Intent(this, RadioService.class);
        if (AppUtils.isPaused(getApplication())) {
            // Cleared before binding so onServiceConnected skips setting the streaming and calling
            // requestFocusAndStart.
            firstRadioConnect = false;
            bindService(radio, radioConnection, Context.BIND_AUTO_CREATE);
        } else {
            bindService(radio, radioConnection, Context.BIND_AUTO_CREATE);
            // Starting the service as well as binding keeps it running after onStop unbinds, which
            // is what lets audio continue in the background.
            startService(radio);
        }
        // Lets onStart repeat the bind each time the activity comes back to the foreground.
        radioBindRequested = true;

    }

    /**
     * Starts true, and nothing in this class assigns it again.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public boolean isRadioPlaying() {
        // Playback state 1 is the state that updatePlaybackStatus shows with the pause icon.
        return radioService != null && radioService.getPlaybackState() == 1;
    }

    /**
     * Acts on the highlighted evidence item by its id: 339 opens a news item, 344 opens a game or
     * poll, 340 jumps to tab 3. Any other id does nothing. evidenceItem must have been set by
     * onEvidenceResult first.
     */
    public void openEvidence() {

        if (evidenceItem.getId() == 339L) {
            if (news != null) {
                openNewsActivity();
            } else {
                // The item is fetched by the evidence type value. The loading dialog stays up
                // until the fetch callback opens the screen or shows the error.
                loadNews(evidenceItem.getType());
                loadingDialog.show();
            }
        } else if (evidenceItem.getId() == 344L) {
            if (game != null) {
                openPollOrLink();
            } else {
                loadGame(evidenceItem.getType());
                loadingDialog.show();
            }
        } else if (evidenceItem.getId() == 340L) {
            // currentTab is set before moving the navigation. If setCurrentItem calls
            // onTabSelected back, it sees the tab is already 3 and does not replace the fragment
            // twice; the direct call then shows it once.
            currentTab = 3;
            bottomNavigation.setCurrentItem(3);
            showCurrentTabFragment();
        }

    }

    /**
     * Needs game to be non-null. A link equal to "sondaggi" opens the in-app polls screen, and any
     * other link is handed to AppUtils.openLink with the game title.
     */
    public void openPollOrLink() {

        if (game.getLink().equals("sondaggi")) {
            Intent poll = new Intent(this, Act_polls.class);
            startActivity(poll);
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        } else {
            AppUtils.openLink(this, game.getLink(), game.getTitle());
        }

    }

    /**
     * Passes the cached news item plus a fromEvidence flag, so the news screen can tell it was
     * opened from the home highlight.
     */
    public void openNewsActivity() {

        Intent news_detail = new Intent(this, Act_news.class);
        news_detail.putExtra("news", news);
        news_detail.putExtra("fromEvidence", true);
        startActivity(news_detail);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);

    }

    /**
     * Only acts once the service is bound; before that the tap is dropped.
     */
    public void playRadio() {

        if (radioService != null) {
            radioService.togglePlayback();
        }

    }

    /**
     * Mini player button handler. When the principal streaming is current it toggles play/pause.
     * Otherwise it switches playback back to the selection's main streaming instead of pausing the
     * other one.
     */
    public void togglePlayback() {

        if (radioService != null) {
            if (AppUtils.isPrincipalStreaming(getApplication())) {
                playRadio();
            } else {
                playSelectedStreaming();
            }
        }

    }

    /**
     * Fills the mini player from the metadata broadcast or from the stored preferences. Only the
     * principal streaming shows the metadata; any other streaming shows the app name and the live
     * label.
     */
    public void updateBottomPlayer(SocialLink preferences) {

        if (AppUtils.isPrincipalStreaming(getApplication())) {

            if (preferences != null) {
                // In the enabled case the artist line is replaced by the fixed live label, and the
                // image URL is loaded without a null check, unlike the branch below.
                if (preferences.isEnabled()) {

                    Picasso.get().load(preferences.getUrl()).into(bottomPlayerImage);
                    bottomPlayerSong.setText(preferences.getSubtitle());
                    bottomPlayerArtist.setText(R.string.live);

                } else {
                    // Without an image URL the default square artwork is shown, so an old cover
                    // does not stay from a previous track.
                    if (preferences.getUrl() != null) {
                        Picasso.get().load(preferences.getUrl()).into(bottomPlayerImage);
                    } else {
                        bottomPlayerImage.setImageResource(R.drawable.rb_squareimage);
                    }
                    bottomPlayerArtist.setText(preferences.getTitle());
                    bottomPlayerSong.setText(preferences.getSubtitle());
                }
            } else {
                // No metadata yet, for example right after launch: the default artwork, app name
                // and live label are shown.
                bottomPlayerImage.setImageResource(R.drawable.rb_squareimage);
                bottomPlayerArtist.setText(R.string.app_name);
                bottomPlayerSong.setText(R.string.live);
            }

        } else {

            bottomPlayerImage.setImageResource(R.drawable.icon_play_circle_outline);
            bottomPlayerImage.setImageResource(R.drawable.rb_squareimage);
            bottomPlayerArtist.setText(R.string.app_name);
            bottomPlayerSong.setText(R.string.live);

        }

    }

    /**
     * Maps the service playback state to the mini player controls. States other than 0 to 3 leave
     * the controls unchanged. A non-principal streaming always shows the play icon and default
     * texts, whatever the state.
     */
    public void updatePlaybackStatus(int status) {

        if (AppUtils.isPrincipalStreaming(getApplication())) {

            switch (status) {
                case 0:
                    bottomPlayerPlayPause.setVisibility(View.VISIBLE);
                    bottomPlayerPlayPause.setImageResource(R.drawable.icon_play_circle_outline);
                    break;
                case 1:
                    bottomPlayerPlayPause.setVisibility(View.VISIBLE);
                    bottomPlayerPlayPause.setImageResource(R.drawable.icon_pause_circle_outline);
                    break;
                // State 2 replaces the track info with a retry message and shows the play icon so
                // the user can start again.
                case 2:
                    bottomPlayerImage.setImageResource(R.drawable.rb_squareimage);
                    bottomPlayerArtist.setText(R.string.error_try_again);
                    bottomPlayerSong.setText(R.string.app_name);
                    bottomPlayerPlayPause.setVisibility(View.VISIBLE);
                    bottomPlayerPlayPause.setImageResource(R.drawable.icon_play_circle_outline);
                    break;
                // State 3 hides the button while loading, so a tap cannot toggle playback halfway
                // through; any of states 0 to 2 brings it back.
                case 3:
                    bottomPlayerArtist.setText(R.string.loading);
                    bottomPlayerSong.setText(R.string.app_name);
                    bottomPlayerPlayPause.setVisibility(View.GONE);
                    break;
            }

        } else {

            // With another streaming current, tapping play goes through togglePlayback to
            // playSelectedStreaming, so the play icon is correct here.
            bottomPlayerSong.setText(R.string.live);
            bottomPlayerArtist.setText(R.string.app_name);
            bottomPlayerPlayPause.setVisibility(View.VISIBLE);
            bottomPlayerPlayPause.setImageResource(R.drawable.icon_play_circle_outline);

        }

    }

    /**
     * Replaces the container fragment with the one for currentTab, tracks the screen, switches the
     * toolbar between logo and title, and moves the mini player in or out. It is also the point
     * where the loading dialog shown by onCreate or openEvidence is dismissed.
     */
    public void showCurrentTabFragment() {

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // The same fade pair is given for entering, exiting and the back-stack pop variants, so
        // every fragment swap fades.
        trans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);

        switch (currentTab) {
            case 0:
                AppUtils.trackScreen(this, getString(R.string.home));
                logoImage.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);
                // Before onResult has built a selection the home tab gets an empty HomeFragment;
                // onResult calls this method again with the filled selection.
                if (streamingSelection != null) {
                    trans.replace(fragmentContainer.getId(), HomeFragment.newInstance(streamingSelection, evidenceItem));
                } else {
                    trans.replace(fragmentContainer.getId(), new HomeFragment());
                }
                // The home tab hides the mini player; every other tab shows it, each only if it is
                // not already in the needed state, so no second slide runs.
                if (bottomPlayerLayout.getVisibility() == View.VISIBLE) {
                    animateBottomPlayerHide();
                }
                break;
            case 1:
                AppUtils.trackScreen(this, getString(R.string.news_events));
                logoImage.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(R.string.news_events);
                trans.replace(fragmentContainer.getId(), new NewsFragment());
                if (bottomPlayerLayout.getVisibility() != View.VISIBLE) {
                    showBottomPlayerAnimated();
                }
                break;
            case 2:
                AppUtils.trackScreen(this, getString(R.string.games));
                logoImage.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(R.string.games);
                trans.replace(fragmentContainer.getId(), new GamesFragment());
                if (bottomPlayerLayout.getVisibility() != View.VISIBLE) {
                    showBottomPlayerAnimated();
                }
                break;
            case 3:
                AppUtils.trackScreen(this, getString(R.string.chart));
                logoImage.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(R.string.chart);
                trans.replace(fragmentContainer.getId(), new ChartFragment());
                if (bottomPlayerLayout.getVisibility() != View.VISIBLE) {
                    showBottomPlayerAnimated();
                }
                break;
            case 4:
                AppUtils.trackScreen(this, getString(R.string.more));
                logoImage.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(R.string.more);
                trans.replace(fragmentContainer.getId(), new MoreFragment());
                if (bottomPlayerLayout.getVisibility() != View.VISIBLE) {
                    showBottomPlayerAnimated();
                }
                break;
            default:
                break;
        }

        // commitAllowingStateLoss lets this run from network callbacks that may arrive after the
        // activity saved its state, where a plain commit would throw.
        trans.commitAllowingStateLoss();
        AppUtils.dismissDialog(this, loadingDialog);

    }

    /**
     * Makes the selection's main streaming current and switches the service to it.
     * streamingSelection must be set. With no bound service only the stored current streaming
     * changes.
     */
    public void playSelectedStreaming() {

        AppUtils.setCurrentStreaming(getApplication(), streamingSelection.getMain());
        if (radioService != null) {
            radioService.setStreaming(streamingSelection.getMain(), true);
        }

    }

    /**
     * Builds a ViewGuide that points at the mini player layout, with its visible flag returning
     * false.
     */
    public void showBottomPlayerHint() {

        new ViewGuide(new ViewProvider() {
            @Override
            public View getView() {
                return bottomPlayerLayout;
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public boolean isVisible() {
                return false;
            }
        });

    }

    /**
     * Reverse of animateBottomPlayerHide: slides the bar from half the screen height up to
     * bottomPlayerOffset over 400 ms.
     */
    public void showBottomPlayerAnimated() {

        ValueAnimator anim = ValueAnimator.ofFloat(ScreenUtils.getScreenHeight(this) / 2,
                bottomPlayerOffset);
        anim.setDuration(400);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

                // Made visible when the slide starts, so the bar is in layout for the whole
                // animation and the visibility checks elsewhere see it as shown at once.
                bottomPlayerLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                float animatedValue = (float) valueAnimator.getAnimatedValue();
                bottomPlayerLayout.setTranslationY(animatedValue);

            }
        });
        anim.start();

    }

    /**
     * Asked on back press from the home tab while audio plays. Yes keeps the service playing and
     * closes the screen, No stops it through finish, Cancel stays. If background playback is
     * disabled the screen just closes.
     */
    public void confirmExit() {

        if (!ScreenUtils.isBackgroundDisabled(getApplicationContext())) {
            ScreenUtils.createDialogBuilder(this, getString(R.string.continue_music_background))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    dialog.dismiss();
                    // Sends the close broadcast and finishes without setting stopServiceOnExit, so
                    // finish leaves the radio service running.
                    Intent active = new Intent("com.soltelio.radiobruno.ACTION_ON_CLOSE");
                    sendBroadcast(active);
                    finish();

                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    // The flag must be set before finish, because finish reads it to stop the
                    // service and remove its foreground notification.
                    stopServiceOnExit = true;
                    finish();
                    dialog.dismiss();

                }
            }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                }
            }).create().show();
        } else {
            finish();
        }

    }

    /**
     * Resets the overlay to its form state, in case it still shows the sent panel, then fades it
     * in over 250 ms.
     */
    public void showLiveMessage() {

        liveMessageInside.setVisibility(View.VISIBLE);
        liveMessageSent.setVisibility(View.GONE);

        // Starting from 0.1 rather than 0 keeps the first frame faintly visible as the layout
        // becomes VISIBLE.
        AlphaAnimation fade_in = new AlphaAnimation(0.1f, 1.0f);
        fade_in.setDuration(250);
        fade_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                liveMessageAnimating = true;
                liveMessageLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                liveMessageAnimating = false;
                liveMessageVisible = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        liveMessageLayout.startAnimation(fade_in);

    }

    /**
     * Slides the form out over 450 ms while the sent panel pushes in from 200 ms to 850 ms. The
     * overlay is then closed 2000 ms after the sent panel lands, about 2.85 s after the send
     * succeeded.
     */
    public void animateLiveMessageSent() {

        Animation slideoutright = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_right);
        Animation sentmessage = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in);
        slideoutright.setDuration(450);
        sentmessage.setDuration(650);
        sentmessage.setStartOffset(200);
        slideoutright.setInterpolator(new AccelerateDecelerateInterpolator());
        sentmessage.setInterpolator(new AccelerateDecelerateInterpolator());
        slideoutright.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                liveMessageInside.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        sentmessage.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                liveMessageSent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // This Handler uses the thread of the animation callback, which is the main
                // thread, so hideLiveMessage runs where it may touch views.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        hideLiveMessage();

                    }
                }, 2000);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        liveMessageInside.startAnimation(slideoutright);
        liveMessageSent.startAnimation(sentmessage);

    }

    /**
     * Stores the shown flag before asking, so the explanation dialog appears once; later launches
     * without the permission go straight to the system request in onCreate.
     */
    public void requestPhonePermission() {

        ScreenUtils.getPreferencesEditor(getApplicationContext()).putBoolean("shown_read_phone_dialog", true).apply();

        ScreenUtils.createDialogBuilder(this, getString(R.string.to_pause_streaming_when_receiving_call_listen))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The permission is requested only from the dialog's OK button, and the dialog
                // offers no other button.
                ActivityCompat.requestPermissions(Act_home.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        341);

                dialogInterface.dismiss();

            }
        }).create().show();

    }

    /**
     * Switches to the tapped tab only when it differs from currentTab, so reselecting the shown
     * tab does not reload its fragment. Positions outside 0 to 4 are ignored, and returning true
     * accepts the selection.
     */
    @Override
    public boolean onTabSelected(int position, boolean wasSelected) {

        switch (position) {
            case 0:
                if (currentTab != 0) {
                    currentTab = 0;
                    showCurrentTabFragment();
                }
                break;
            case 1:
                if (currentTab != 1) {
                    currentTab = 1;
                    showCurrentTabFragment();
                }
                break;
            case 2:
                if (currentTab != 2) {
                    currentTab = 2;
                    showCurrentTabFragment();
                }
                break;
            case 3:
                if (currentTab != 3) {
                    currentTab = 3;
                    showCurrentTabFragment();
                }
                break;
            case 4:
                if (currentTab != 4) {
                    currentTab = 4;
                    showCurrentTabFragment();
                }
                break;
        }

        return true;

    }

    /**
     * Failure of sendLiveMessage: the overlay stays open with its text, so the user can try again.
     */
    @Override
    public void onSendError(String error) {

        ScreenUtils.showMessage(this, error);
        loadingDialog.dismiss();

    }

    /**
     * Sorts the loaded streamings. "principale" is the principal, "principale-split" items are
     * alternatives, and any other type is special. The main one is the item whose id matches the
     * saved preference, then the first split item, then the principal. Example: principal 5,
     * splits 7 and 9, preference 9 makes 9 main; preference 42 makes 7 main; with no splits, 5 is
     * main.
     */
    @Override
    public void onResult(ArrayList<GalleryItem> items, long id, ResponseHandler handler) {

        ArrayList<SingleStreaming> streamings = StreamingConverter.convertToStreamings(items);

        ArrayList<SingleStreaming> splitStreamings = new ArrayList<>();
        ArrayList<SingleStreaming> specialStreamings = new ArrayList<>();
        SingleStreaming principal = null;
        SingleStreaming mainStreaming = null;

        for (int i = 0; i < streamings.size(); i++) {

            // If several items are typed principal, the last one wins.
            if (streamings.get(i).getType().equals("principale")) {

                principal = streamings.get(i);
                // The preference is read again for every item; a principal match is kept unless a
                // later split item also matches.
                if (AppUtils.getPreferredStreaming(getApplicationContext()) == streamings.get(i).getId()) {
                    mainStreaming = streamings.get(i);
                }

            } else if (streamings.get(i).getType().equals("principale-split")) {

                if (AppUtils.getPreferredStreaming(getApplicationContext()) == streamings.get(i).getId()) {
                    mainStreaming = streamings.get(i);
                    // The chosen split item is retyped in place; it is the same object that stays
                    // in splitStreamings.
                    mainStreaming.setType("principale");
                }
                splitStreamings.add(streamings.get(i));

            } else {
                specialStreamings.add(streamings.get(i));
            }
        }

        // mainStreaming stays null only when there is neither a principal nor a split item; the
        // radio connection would then store a null main.
        if (mainStreaming == null) {
            if (splitStreamings.isEmpty()) {
                mainStreaming = principal;
            } else {
                mainStreaming = splitStreamings.get(0);
            }
        }

        // The full list is saved as favorites for voice search and for rebuilding the specials;
        // only the split list is saved as the streamings loadStreamingFromSelection searches.
        AppUtils.setAppFavorites(getApplication(), streamings);
        AppUtils.setStreamings(getApplication(), splitStreamings);

        streamingSelection = new StreamingGroup(mainStreaming, splitStreamings, specialStreamings);

        // Result code 200 and the group go to local listeners, which can pick up the selection
        // without waiting for the fragment replace below.
        Intent intent = new Intent("com.soltelio.radiobruno.ACTION_STREAMING_OBTAINED");
        intent.putExtra("result", 200);
        intent.putExtra("streaming", streamingSelection);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        // Binding is skipped when the app is not in the foreground, so playback does not start
        // from a load that finished in the background.
        if (AppUtils.isForeground(getApplication())) {
            bindRadioService();
        }

        // Shows the current tab again, now with the filled selection, and dismisses the loading
        // dialog.
        showCurrentTabFragment();

    }

    /**
     * Runs for every close path before the activity ends. AppOpenService is stopped whenever
     * bound; the radio service only when the user chose to stop it, after releasing its browser
     * and notification.
     */
    @Override
    public void finish() {

        if (appOpenService != null && appOpenBound) {
            appOpenService.stopSelf();
        }
        if (radioService != null && radioBound && stopServiceOnExit) {
            radioService.disconnectBrowser();
            radioService.stopForeground(true);
            radioService.stopSelf();
        }
        super.finish();

    }

    /**
     * Load failure: the message is shown and the tab still appears, so the home screen opens with
     * an empty HomeFragment instead of staying on the loading dialog.
     */
    @Override
    public void onError(String error) {

        ScreenUtils.showMessage(this, error);
        showCurrentTabFragment();

    }

    /**
     * The sent animation later closes the overlay, and hideLiveMessage clears both inputs then.
     */
    @Override
    public void onSendSuccess() {

        animateLiveMessageSent();
        AppUtils.dismissDialog(this, loadingDialog);

    }

    /**
     * A wrapper without evidence leaves any earlier evidenceItem in place. The values are copied
     * field by field into the app's own Evidence type.
     */
    @Override
    public void onEvidenceResult(ResultWrapper wrapper) {

        if (wrapper.getEvidence() != null) {
            evidenceItem = new Evidence(
                    wrapper.getEvidence().getId(),
                    wrapper.getEvidence().getType(),
                    wrapper.getEvidence().getText(),
                    wrapper.getEvidence().getImage()
            );
        }

    }

    /**
     * Only a successful return from the streaming chooser opened by changeMainImage counts; a
     * cancelled choice changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 399) {
            if (resultCode == Activity.RESULT_OK) {
                loadStreamingFromSelection();
            }
        }

    }

    /**
     * Checked in order: during an overlay fade back does nothing, an open overlay closes, another
     * tab returns to home, and on home the app closes. If audio plays on home the exit dialog asks
     * first; if it does not, the service is stopped.
     */
    @Override
    public void onBackPressed() {

        if (!liveMessageAnimating) {
            if (liveMessageVisible) {
                hideLiveMessage();
            } else {
                // setCurrentItem triggers onTabSelected, which swaps the fragment and brings the
                // mini player in or out.
                if (currentTab != 0) {
                    bottomNavigation.setCurrentItem(0);
                } else {
                    // No bound service means nothing to stop, so the activity simply closes.
                    if (radioService != null) {
                        if (!radioService.isPlaying()) {
                            if (radioBound) {
                                // Idle service: its foreground state and notification are dropped
                                // and it is stopped before the activity closes, but only if this
                                // screen is still bound.
                                radioService.stopForeground(true);
                                radioService.stopSelf();
                            }
                            super.onBackPressed();
                        } else {
                            confirmExit();
                        }
                    } else {
                        super.onBackPressed();
                    }
                }
            }
        }

    }

    /**
     * Routes each click by comparing view ids. The checks are separate ifs, so a view matching
     * several ids would run each of their actions.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == shareImage.getId()) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The shared text is the store page URL built from this app's package name.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_app)));
        }

        if (view.getId() == messageImage.getId()) {
            showLiveMessage();
        }

        if (view.getId() == liveMessageClose.getId()) {
            hideLiveMessage();
        }

        if (view.getId() == liveMessageSendLayout.getId()) {
            sendLiveMessage();
        }

        if (view.getId() == bottomPlayerLayout.getId()) {
            openPlayerActivity();
        }

        if (view.getId() == bottomPlayerPlayPause.getId()) {
            togglePlayback();
        }

        // The chooser result returns through onActivityResult with the same request code 399.
        if (view.getId() == changeMainImage.getId()) {
            Intent intent = new Intent(getApplicationContext(), Act_choose_streaming_main.class);
            intent.putExtra("blockBack", false);
            startActivityForResult(intent, 399);
        }

    }

    /**
     * Finds the views, configures the bottom navigation and the mini player sizes, resets state
     * when launched from a media search, applies any requested tab, asks for the phone permission
     * and starts the loads behind the loading dialog.
     */
    @SuppressLint("ClickableViewAccessibility")

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);

        toolbar = findViewById(R.id.home_toolbar);
        bottomNavigation = findViewById(R.id.home_bottom_navigation);
        shareImage = findViewById(R.id.home_toolbar_img_share);
        messageImage = findViewById(R.id.home_toolbar_img_message);
        changeMainImage = findViewById(R.id.home_toolbar_img_change_main);
        logoImage = findViewById(R.id.home_toolbar_img_logo);
        titleText = findViewById(R.id.home_toolbar_txt_title);
        homeLayout = findViewById(R.id.home_layout_inside);
        fragmentContainer = findViewById(R.id.home_container);
        liveMessageLayout = findViewById(R.id.home_live_message_layout);
        liveMessageClose = findViewById(R.id.home_live_message_img_close);
        nameInput = findViewById(R.id.home_live_message_edt_name);
        messageInput = findViewById(R.id.home_live_message_edt_message);
        liveMessageSendLayout = findViewById(R.id.home_live_message_layout_send);
        blurringView = findViewById(R.id.live_message_blurring_view);
        liveMessageInside = findViewById(R.id.home_live_message_layout_inside);
        liveMessageSent = findViewById(R.id.home_live_message_layout_sent);
        bottomPlayerCard = findViewById(R.id.bottom_player_card);
        bottomPlayerLayout = findViewById(R.id.bottom_player_layout);
        bottomPlayerImage = findViewById(R.id.bottom_player_img);
        bottomPlayerPlayPause = findViewById(R.id.bottom_player_img_play_pause);
        ImageView bottomPlayerType = findViewById(R.id.bottom_player_img_type);
        bottomPlayerArtist = findViewById(R.id.bottom_player_txt_artist);
        bottomPlayerSong = findViewById(R.id.bottom_player_txt_song);

        AHBottomNavigationAdapter navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.bottom_menu);
        navigationAdapter.setupWithBottomNavigation(bottomNavigation, null);
        bottomNavigation.setAccentColor(Color.WHITE);
        bottomNavigation.setInactiveColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_bbar));
        bottomNavigation.setDefaultBackgroundColor(Color.TRANSPARENT);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setOnTabSelectedListener(this);
        bottomNavigation.setTitleTypeface(ResourcesCompat.getFont(this, R.font.custom_font_regular));

        // The square card is one 7.5th of the screen width: a 1080 px wide screen gives 144 px.
        double width = (double) ScreenUtils.getScreenWidth(this);
        int size = (int) (width / 7.5);
        bottomPlayerCard.getLayoutParams().width = size;
        bottomPlayerCard.getLayoutParams().height = size;

        // Example: with a 144 px card and padding_small of 8 px, bottomPlayerSize is 144 + 16 =
        // 160.
        bottomPlayerSize = size + (getResources().getDimensionPixelSize(R.dimen.padding_small) * 2);
        // The resting offset is the sum of two padding dimensions and is kept in pixels, as
        // translationY needs.
        bottomPlayerOffset = getResources().getDimensionPixelSize(R.dimen.padding_enormous) +
                getResources().getDimensionPixelSize(R.dimen.padding_xlarge);

        changeMainImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        messageImage.setOnClickListener(this);
        liveMessageClose.setOnClickListener(this);
        liveMessageSendLayout.setOnClickListener(this);
        bottomPlayerLayout.setOnClickListener(this);
        bottomPlayerPlayPause.setOnClickListener(this);
        // The blur view is given the content layout, so the overlay background shows it blurred.
        blurringView.setBlurredView(homeLayout);
        messageInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        messageInput.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // The toolbar is pushed down by the status bar height on these versions, where the window
        // is drawn under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
            layoutParams.setMargins(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        }
        loadingDialog = new LoadingDialog(this);
        showBottomPlayerHint();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        Intent start_intent = getIntent();
        // A launch from a media search clears the saved metadata and current streaming, unless
        // playback is paused, and empties ContentStore, so the screen starts fresh for the search.
        if (start_intent != null && start_intent.getAction() != null) {
            if (start_intent.getAction().equals(
                    MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
                if (!AppUtils.isPaused(getApplication())) {
                    AppUtils.setPreferences(getApplication(), null);
                    AppUtils.setCurrentStreaming(getApplication(), null);
                }
                ContentStore.getInstance().clear();
                AppUtils.setupPushNotificationChannel(this.getApplicationContext());
            }
        }

        // Must run before the loads: it sets currentTab, and the showCurrentTabFragment call from
        // onResult or onError then opens the requested tab.
        handleIntentViewId();

        // If the user has already seen the explanation dialog, the system request is made directly
        // on every launch until the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (!ScreenUtils.getSharedPreferences(getApplicationContext()).getBoolean("shown_read_phone_dialog", false)) {
                requestPhonePermission();
            } else {
                ActivityCompat.requestPermissions(Act_home.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE}, 341);
            }
        }

        // Both requests report back through this activity's listener methods. The loading dialog
        // stays up until showCurrentTabFragment runs from onResult or onError.
        GalleryApi.fetchGallery(getApplicationContext(), this, false);
        // A single query parameter named "order" with value false is sent with the fixed-id load.
        ArrayList<Object> params = new ArrayList<>();
        params.add(new QueryParam("order", false));
        GalleryApi.load(getApplicationContext(), 766L, params, true, this);

        // Shown last; it is dismissed by showCurrentTabFragment once either load callback runs.
        loadingDialog.show();

    }

    /**
     * Releases whatever bindings are still held. Each flag is cleared so the same connection is
     * not unbound twice.
     */
    @Override
    protected void onDestroy() {

        if (appOpenBound) {
            unbindService(appOpenConnection);
            appOpenBound = false;
        }
        if (radioBound) {
            unbindService(radioConnection);
            radioBound = false;
        }
        super.onDestroy();

    }

    /**
     * Handles a media play-from-search intent delivered to the running activity. No focus or the
     * generic item focus plays the main streaming. An audio focus with a title plays the first
     * favorite whose name contains that title, falling back to the main streaming.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        if (intent.getAction() != null) {
            if (intent.getAction().equals(
                    MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
                Bundle extras = intent.getExtras();
                String mediaFocus = null;
                String artist = null;
                if (extras != null) {
                    mediaFocus = intent
                            .getStringExtra(MediaStore.EXTRA_MEDIA_FOCUS);
                    artist = intent.getStringExtra(MediaStore.EXTRA_MEDIA_TITLE);
                }

                // The null focus case also needs a bound service, unlike the generic focus below,
                // which can play with no service and then only updates the stored current
                // streaming.
                if (mediaFocus == null) {
                    if (radioService != null && AppUtils.getMainStreaming(getApplication()) != null) {
                        playSelectedStreaming();
                    }
                } else if (mediaFocus
                        .compareTo("vnd.android.cursor.item/*") == 0) {
                    if (AppUtils.getMainStreaming(getApplication()) != null) {
                        playSelectedStreaming();
                    }
                } else if (mediaFocus
                        .compareTo("vnd.android.cursor.item/audio") == 0) {
                    ArrayList<SingleStreaming> favorites =
                            AppUtils.getFavorites(getApplication());
                    // Without stored favorites, that is before any successful load, an audio
                    // search does nothing.
                    if (favorites == null) {
                        return;
                    }
                    // An audio search with no title plays nothing.
                    if (artist != null) {
                        boolean found = false;
                        for (int i = 0; i < favorites.size(); i++) {
                            SingleStreaming favorite = favorites.get(i);
                            // Case-insensitive substring match where the first hit wins: a title
                            // of "rock" matches a favorite named "Radio Rock FM".
                            if (favorite.getName().toLowerCase()
                                    .contains(artist.toLowerCase())) {
                                found = true;
                                playStreaming(favorite);
                                break;
                            }
                        }
                        // No name matched, so the main streaming plays, provided one has been
                        // stored.
                        if (!found) {
                            if (AppUtils.getMainStreaming(getApplication()) != null) {
                                playSelectedStreaming();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Drops the status receiver while the screen is hidden; onResume registers a fresh one each
     * time.
     */
    @Override
    protected void onPause() {

        BroadcastHelper.unregister(this, statusReceiver);
        super.onPause();

    }

    /**
     * Brings the mini player back after a tab change or after the draggable player hid it, listens
     * for metadata and status broadcasts, and redraws the bar from stored metadata, since
     * broadcasts sent while paused were missed.
     */
    @Override
    protected void onResume() {

        // The draggable player hides the bar before it opens, so returning to a non-home tab
        // slides it back in.
        if (currentTab != 0 && bottomPlayerLayout.getVisibility() != View.VISIBLE) {
            showBottomPlayerAnimated();
        }
        String[] actions = new String[]{
                "com.soltelio.radiobruno.ACTION_STREAMING_STARTED",
                "com.soltelio.radiobruno.ACTION_RADIO_STATUS_UPDATE"
        };
        statusReceiver = BroadcastHelper.register(this, new ResponseListener() {
            @Override
            public void deliver(CachedResponse response) {
                if (response.getAction().equals("com.soltelio.radiobruno.ACTION_STREAMING_STARTED")) {
                    // The metadata extra is cast to SocialLink; updateBottomPlayer also accepts
                    // null.
                    updateBottomPlayer((SocialLink) response.getExtras().getSerializable("metadata"));
                }
                if (response.getAction().equals("com.soltelio.radiobruno.ACTION_RADIO_STATUS_UPDATE")) {
                    updatePlaybackStatus(response.getExtras().getInt("status"));
                }
            }
        }, actions);
        // Uses the metadata stored in AppUtils, so the bar is right even if no broadcast comes
        // after resuming.
        refreshBottomPlayer();
        super.onResume();

    }

    /**
     * AppOpenService is started and bound on every start. The radio service is rebound with the
     * same paused-or-started choice as bindRadioService, but firstRadioConnect is already false,
     * so no playback restarts.
     */
    @Override
    protected void onStart() {

        super.onStart();
        Intent openIntent = new Intent(this, AppOpenService.class);
        startService(openIntent);
        bindService(openIntent, appOpenConnection, Context.BIND_AUTO_CREATE);
        // Before onResult first binds, onStart does not touch the radio service.
        if (radioBindRequested) {
            Intent radio = new Intent(this, RadioService.class);
            if (AppUtils.isPaused(getApplication())) {
                bindService(radio, radioConnection, Context.BIND_AUTO_CREATE);
            } else {
                bindService(radio, radioConnection, Context.BIND_AUTO_CREATE);
                startService(radio);
            }
        }

    }

    /**
     * Unbinding in onStop leaves a started service playing in the background; a service that was
     * only bound, because playback was paused, can then stop.
     */
    @Override
    protected void onStop() {

        super.onStop();
        if (radioBindRequested && radioBound) {
            unbindService(radioConnection);
            radioBound = false;
        }

    }

    /**
     * Fetches one item by id and maps its title, description, link and image fields into a Game,
     * then opens it. Both outcomes dismiss the loading dialog shown by openEvidence.
     */
    public void loadGame(long id) {

        GalleryApi.fetchItem(getApplicationContext(), id, true, new GalleryItemCallback() {
            @Override
            public void onItemLoaded(GalleryItem item, long id) {
                // Each entry maps an item field onto the Game property with the same name; the
                // image entry also carries the allowed types.
                RequestParams params = new RequestParams();
                params.put("title", "title");
                params.put("description", "description");
                params.put("link", "link");
                params.putWithTypes("image", "image", new String[]{ParamTypes.TYPES});
                Game loaded = new Game();
                ItemMapper.map(item, params, loaded, true);
                // Cached before opening, so a later openEvidence with the same evidence skips the
                // fetch.
                game = loaded;
                openPollOrLink();
                AppUtils.dismissDialog(Act_home.this, loadingDialog);
            }

            @Override
            public void onItemError(String error) {
                ScreenUtils.showMessage(Act_home.this, error);
                AppUtils.dismissDialog(Act_home.this, loadingDialog);
            }
        });

    }

    /**
     * Same flow as loadGame for a News item, mapping title, link, content and image, plus the
     * availability date set separately.
     */
    public void loadNews(long id) {

        GalleryApi.fetchItem(getApplicationContext(), id, true, new GalleryItemCallback() {
            @Override
            public void onItemLoaded(GalleryItem item, long id) {
                RequestParams params = new RequestParams();
                params.put("title", "title");
                params.put("link", "link");
                params.put("content", "content");
                params.putWithTypes("image", "image", new String[]{ParamTypes.TYPES});
                News loaded = new News();
                ItemMapper.map(item, params, loaded, true);
                news = loaded;
                // The availability value is copied directly from the item, beside the fields the
                // mapper fills.
                news.setAvailable_at(item.getAvailableAt());
                openNewsActivity();
                AppUtils.dismissDialog(Act_home.this, loadingDialog);
            }

            @Override
            public void onItemError(String error) {
                ScreenUtils.showMessage(Act_home.this, error);
                // The error path closes the dialog directly rather than through
                // AppUtils.dismissDialog.
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * Applies the streaming chosen in the chooser screen: finds it by the saved id among the split
     * streamings, makes it main with the specials rebuilt from the favorites, and switches
     * playback to it.
     */
    public void loadStreamingFromSelection() {

        long streaming_id = AppUtils.getPreferredStreaming(getApplicationContext());
        ArrayList<SingleStreaming> splitStreamings = AppUtils.getStreamings(getApplication());
        // Without a loaded list (the first load failed) the saved pick is applied by the next load.
        if (splitStreamings == null) {
            return;
        }
        // If no split streaming has the saved id, streamingSelection is left as it was and the
        // previous main streaming is played again.
        for (int i = 0; i < splitStreamings.size(); i++) {
            if (splitStreamings.get(i).getId() == streaming_id) {
                // Retyped so the chosen split item is handled like the principal streaming, as
                // onResult does.
                splitStreamings.get(i).setType("principale");
                // The others are the special streamings, as onResult sorts them.
                ArrayList<SingleStreaming> special = new ArrayList<>();
                // The favorites are the full list stored by onResult, so filtering out both
                // principal types leaves the specials.
                for (SingleStreaming streaming : AppUtils.getFavorites(getApplication())) {
                    if (!streaming.getType().equals("principale") && !streaming.getType().equals("principale-split")) {
                        special.add(streaming);
                    }
                }
                streamingSelection = new StreamingGroup(
                        splitStreamings.get(i),
                        AppUtils.getStreamings(getApplication()),
                        special
                );
                break;
            }
        }
        // Runs whether or not a match was found.
        playSelectedStreaming();

    }

    /**
     * Plays the given streaming when the service is bound. Otherwise it only stores it as current
     * and binds, leaving the rest to the connection callback.
     */
    public void playStreaming(SingleStreaming streaming) {

        AppUtils.setCurrentStreaming(getApplication(), streaming);
        if (radioService != null) {
            radioService.setStreaming(streaming, true);
        } else {
            bindRadioService();
        }

    }

    /**
     * Reads an optional view_id extra from the launch intent: 1 to 4 pick that tab, 5 opens the
     * live message overlay, any other value keeps the home tab.
     */
    public void handleIntentViewId() {

        if (getIntent().getExtras() != null) {
            // -1 is the default when the extra is absent, which falls through to the default case.
            int view_id = getIntent().getIntExtra("view_id", -1);
            switch (view_id) {
                case 1:
                    currentTab = 1;
                    bottomNavigation.setCurrentItem(1);
                    break;
                case 2:
                    currentTab = 2;
                    bottomNavigation.setCurrentItem(2);
                    break;
                case 3:
                    currentTab = 3;
                    bottomNavigation.setCurrentItem(3);
                    break;
                case 4:
                    currentTab = 4;
                    bottomNavigation.setCurrentItem(4);
                    break;
                // Case 5 opens the overlay but leaves currentTab at home.
                case 5:
                    showLiveMessage();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Sends the live message only when both fields are filled; the result arrives in onSendSuccess
     * or onSendError.
     */
    public void sendLiveMessage() {

        String name = nameInput.getText().toString();
        String message = messageInput.getText().toString();
        // The name is checked first, so with both fields empty the user is asked for the name.
        if (!name.isEmpty()) {
            if (!message.isEmpty()) {
                GalleryApi.sendMessage(getApplicationContext(), name, message, this);
                loadingDialog.show();
            } else {
                ScreenUtils.showMessage(this, getString(R.string.set_message_text));
            }
        } else {
            ScreenUtils.showMessage(this, getString(R.string.set_name));
        }

    }

    @Override
    public void onNoticeMessage(String message) {
        // Nothing
    }

    public void refreshBottomPlayer() {
        updateBottomPlayer(AppUtils.getPreferences(getApplication()));
    }

    /**
     * Fades the overlay out over 250 ms. At the end it hides the keyboard, clears both inputs and
     * resets the flags, so the next showLiveMessage starts from an empty form.
     */
    public void hideLiveMessage() {

        AlphaAnimation fade_out = new AlphaAnimation(1.0f, 0f);
        fade_out.setDuration(250);
        fade_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                liveMessageAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The inputs are cleared only after the fade, so the text stays visible while the
                // overlay fades.
                ScreenUtils.hideKeyboard(Act_home.this, messageInput);
                messageInput.setText("");
                nameInput.setText("");
                liveMessageLayout.setVisibility(View.GONE);
                liveMessageAnimating = false;
                liveMessageVisible = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        liveMessageLayout.startAnimation(fade_out);

    }

    /**
     * On the home tab the plain player opens with a slide-up transition. Elsewhere, from Lollipop
     * on, the draggable player opens with the navigation bar as a shared element after the mini
     * player has started sliding away; older versions open the plain player without artwork.
     */
    public void openPlayerActivity() {

        if (currentTab == 0) {
            Intent player = new Intent(this, Act_player_activity.class);
            startActivity(player);
            overridePendingTransition(R.anim.slide_in_up_activity, R.anim.do_not_move);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Intent player = new Intent(this, Act_player_activity.class);
                player.putExtra("no_img", true);
                startActivity(player);
            } else {
                final Intent player = new Intent(this, Act_player_activity_draggable.class);
                player.putExtra("no_img", true);
                // The navigation bar background may be absent, for example on devices without an
                // on-screen bar, so it is added as a shared element only when found.
                View v = findViewById(android.R.id.navigationBarBackground);
                List<Pair<View, String>> pairs = new ArrayList<>();
                if (v != null) {
                    pairs.add(Pair.create(v, "android:navigation:background"));
                }
                // The pair list may be empty; the scene transition is then made with no shared
                // elements.
                Pair<View, String>[] array = pairs.toArray(new Pair[pairs.size()]);
                final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, array);
                // The builder writes the drag-dismiss settings into the player intent, so they
                // must all be set before build is called.
                DragDismissIntentBuilder dragDismissBuilder = new DragDismissIntentBuilder(this);
                dragDismissBuilder.setTheme(DragDismissIntentBuilder.Theme.LIGHT);
                dragDismissBuilder.setPrimaryColorResource(android.R.color.transparent);
                dragDismissBuilder.setShowToolbar(false);
                dragDismissBuilder.setShouldScrollToolbar(false);
                dragDismissBuilder.setFullscreenOnTablets(false);
                dragDismissBuilder.setDragElasticity(DragDismissIntentBuilder.DragElasticity.NORMAL);
                dragDismissBuilder.setDrawUnderStatusBar(true);
                dragDismissBuilder.build(player);
                // The bar starts sliding at 200 ms and the player opens at 350 ms, so the player
                // appears while the bar is already 150 ms into its 400 ms slide.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler already runs on the main thread; runOnUiThread then runs the
                        // animation at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                animateBottomPlayerHide();
                            }
                        });
                    }
                }, 200);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(player, options.toBundle());
                    }
                }, 350);
            }
        }

    }

    public int getBottomPlayerSize() {
        return bottomPlayerSize;
    }

    /**
     * Returns the bound service's state. Without a service it broadcasts a status check request
     * and returns 0, the state shown with the play icon; a status broadcast from the service can
     * then update the bar through onResume's receiver.
     */
    public int getPlaybackStatus() {

        if (radioService != null) {
            return radioService.getPlaybackState();
        }

        Intent intent = new Intent("com.soltelio.radiobruno.ACTION_CHECK_STATUS");
        sendBroadcast(intent);
        return 0;

    }

}
