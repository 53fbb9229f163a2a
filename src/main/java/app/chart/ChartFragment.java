package app.chart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.soltelio.radiobruno.Activities.Act_home;
import com.soltelio.radiobruno.CC.ContentStore;
import com.soltelio.radiobruno.Data.ChartSong;
import com.soltelio.radiobruno.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import app.cache.ItemMapper;
import app.cache.GalleryApi;
import app.cache.query.QueryParam;
import app.cache.listener.GalleryListener;
import app.cache.model.ResponseHandler;
import app.cache.model.GalleryItem;
import app.cache.mapping.ParamTypes;
import app.cache.mapping.RequestParams;
import app.list.adapter.ChartAdapter;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.ScreenUtils;

import java.util.ArrayList;

/**
 * Shows the chart songs from a gallery album and plays one at a time with ExoPlayer. currentSong
 * is the selected song, and isPlaying follows the player's ready state. Each song's playing flag
 * controls how the adapter draws it.
 */
public class ChartFragment extends Fragment implements GalleryListener {

    private Act_home homeActivity;
    private RecyclerView chartList;
    private ArrayList<ChartSong> songs;
    private ChartAdapter adapter;
    private ProgressWheel loadingWheel;
    private SimpleExoPlayer player;
    private BroadcastReceiver receiver;
    private ChartSong currentSong;
    private boolean isPlaying = false;


    @Override
    public void onResult(ArrayList<GalleryItem> galleryItems, long albumId, ResponseHandler responseHandler) {

        //Make sure fragment is attatched to activity and activity is attached to context
        if (ChartFragment.this.isDetached() || getActivity() == null)
            return;

        // Each successful load builds a new list and replaces any previous one.
        songs = new ArrayList<>();
        for (int s = 0; s < galleryItems.size(); s++) {
            //Specify gallery item to object mapping to match its variable name with item key and the type of data it is
            RequestParams mappings = new RequestParams();
            mappings.put(
                    "title", "title"
            );
            // The song's url field is filled from the item's "audio" key; the other fields use
            // keys of the same name.
            mappings.putWithTypes(
                    "url", "audio",
                    new String[]{ParamTypes.TYPES}
            );
            mappings.put(
                    "author", "author"
            );
            mappings.putWithTypes(
                    "image", "image",
                    new String[]{ParamTypes.TYPES}
            );

            //Create an instance of object class that is used to map properties of gallery item
            //(note that ChartSong is just a single song object class that contains information on just one song)
            ChartSong song = new ChartSong();
            ItemMapper.map(
                    galleryItems.get(s), //gallery item from which mapping is done
                    mappings, //gallery item properties and their types
                    song, //single song object class that holds mapped data from gallery item
                    true
            );
            //Add mapped song to songs arraylist
            songs.add(song);
        }

        //Store copy of songs to 'ContentStore' in case activity is destroyed and fragment would need all chart songs to reproduce ChartAdapter
        ContentStore.getInstance().setChartSongs(songs);

        //Setup chart songs adapter thas is responsible for showing list of all chart songs available
        setupAdapter();
    }

    @Override
    public void onError(String result) {

        //Make sure fragment is attatched to activity and activity is attached to context
        if (ChartFragment.this.isDetached() || getActivity() == null)
            return;

        //Notify user that error occurred, display error
        ScreenUtils.showMessage(
                getActivity(),
                result
        );

        //Cancel displayed Progress Wheel because load fail occurred
        loadingWheel.setVisibility(View.GONE);
    }


    public void pausePlayback() {
        // Only the player is told to pause here; isPlaying and the song flag change later in
        // onPlayerStateChanged.
        if (player != null && isPlaying == true) {
            player.setPlayWhenReady(false);
        }
    }

    public void refreshPlayingState() {
        if (currentSong != null) {
            // Clears the playing flag on every song whose url differs from currentSong; songs with
            // the same url keep their flag. When currentSong is null no flags change. Needs songs
            // and adapter set, so setupAdapter must have run first.
            for (int s = 0; s < songs.size(); s++) {
                ChartSong song = songs.get(s);
                if (currentSong.getUrl().equals(song.getUrl()) == false) {
                    song.setPlaying(false);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void playSong(final ChartSong chartSong) {
        // playRadio is called only while the radio is playing, before any chart playback starts.
        if (homeActivity.isRadioPlaying() == true) {
            homeActivity.playRadio();
        }

        if (currentSong == null) {
            currentSong = chartSong;
            startPlayback();
        }
        else if (currentSong.getUrl().equals(chartSong.getUrl())) {
            currentSong = chartSong;
            if (player != null) {
                player.setPlayWhenReady(true);
            }
        }
        else {
            currentSong = chartSong;
            startPlayback();
        }
    }

    public void startPlayback() {

        //Stop any playing audio and release it
        if (player != null) {
            // Only one player exists at a time; releasing the old one also drops its listener, so
            // stale events cannot touch the new currentSong.
            player.stop();
            player.release();
            player = null;
        }

        //Create new instance of exoplayer and set playback to ready
        player = new SimpleExoPlayer.Builder(getActivity(), new DefaultRenderersFactory(getActivity())).setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
        player.setPlayWhenReady(
                true
        );

        //Setup datasource factory needed for mediasource
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                getActivity(),
                Util.getUserAgent(
                        getActivity(),
                        getString(R.string.app_name)
                )
        );
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                dataSourceFactory
        )
        .createMediaSource(
                MediaItem.fromUri(Uri.parse(
                        currentSong.getUrl()
                ))
        );

        //Setup exoplayer with mediasource and prepare for playback
        player.prepare(
                mediaSource,
                true,
                false
        );

        //Setup event listeners on player to act accordingly to current playback state
        player.addListener(
                new Player.EventListener() {
                    @Override
                    public void onSeekProcessed() {

                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {

                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                /*
                Handle player state as follows
                playWhenReady == true is state when we press play button to play selected song
                playWhenReady == false is state when playback is paused
                */

                        //Handle state when playing
                        if (playWhenReady == true && playbackState == SimpleExoPlayer.STATE_READY) {
                            isPlaying = true;
                            currentSong.setPlaying(true);
                        }

                        //Handle state when paused
                        else if (playWhenReady == false && playbackState == SimpleExoPlayer.STATE_READY){
                            isPlaying = false;
                            currentSong.setPlaying(false);
                        }

                        //Handle player state when reached end of media content
                        else if (playbackState == SimpleExoPlayer.STATE_ENDED) {
                            isPlaying = false;
                            currentSong.setPlaying(false);
                            if (playWhenReady == true) {
                                // Clearing currentSong after a natural end means the next tap on
                                // the same song goes through startPlayback and gets a fresh
                                // player, instead of resuming a player that has already ended.
                                // With currentSong null, refreshPlayingState leaves the flags
                                // alone and only redraws the list.
                                currentSong = null;
                                refreshPlayingState();
                            }
                        }

                        //Refresh song adapter content
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {

                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {

                    }

                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {

                        //Show alert when mediasource error occurs
                        //Display specific error message if internet is not present or generic error if internet is available

                        if (ScreenUtils.isNetworkAvailable(getActivity()) == false) {
                            ScreenUtils.showMessage(
                                    getActivity(),
                                    getString(R.string.no_connection_error)
                            );
                        }
                        else {
                            ScreenUtils.showMessage(
                                    getActivity(),
                                    getString(R.string.error_try_again)
                            );
                        }

                        //Remove errous song as currently played song
                        isPlaying = false;
                        // currentSong is cleared so the next tap, even on the same song, builds a
                        // new player instead of resuming the failed one.
                        currentSong.setPlaying(false);
                        currentSong = null;

                        //Refresh song adapter content
                        refreshPlayingState();
                    }
                }
        );

        //Indicate in player list that current song is set to be played
        currentSong.setPlaying(true);
        refreshPlayingState();
    }

    public void setupAdapter() {
        //Setup adapter for songs that will be displayed in chart
        adapter = new ChartAdapter(
                this,
                songs
        );

        //Set songs adapter to be used for 'chartList' RecyclerView
        chartList.setAdapter(adapter);

        //Stop displaying ProgressWheel since content is now displayed
        loadingWheel.stopSpinning();
        loadingWheel.setVisibility(View.GONE);

        //Check if bottom audio bar is shown so we add padding to last item position so last item is visible
        if (homeActivity.isInitialized() == true) {
            // Bottom padding matches the bottom player's size, so the last row is not hidden
            // behind it.
            chartList.setPadding(
                    0,
                    0,
                    0,
                    homeActivity.getBottomPlayerSize()
            );
        }
        else {
            chartList.setPadding(
                    0,
                    0,
                    0,
                    getResources().getDimensionPixelSize(R.dimen.padding_medium)
            );
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cast requires the host activity to be Act_home; any other host throws
        // ClassCastException.
        homeActivity = (Act_home) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate view object needed to show fragment and its details
        View fragmentView = inflater.inflate(
                R.layout.frag_chart,
                container,
                false
        );

        //Associate fragment components with view objects for functioning manipulation
        chartList = (RecyclerView) fragmentView.findViewById(R.id.chart_rview);
        loadingWheel = (ProgressWheel) fragmentView.findViewById(R.id.chart_pbar);

        //Setup chart songs list
        chartList.setHasFixedSize(true);
        chartList.setLayoutManager(
                new LinearLayoutManager (
                        getActivity()
                )
        );

        //Attempt to fetch chart songs if they are already loaded and stored
        if (ContentStore.getInstance().getChartSongs() != null) {
            // Reuses the list stored by onResult, so a recreated fragment skips the network
            // load and shows the same song objects, including their playing flags.
            songs = ContentStore.getInstance().getChartSongs();
        }

        //Set chart songs adapter to be visible if songs variable contains them or else load song list
        if (songs != null) {
            setupAdapter();
        }
        else {
            ArrayList<Object> params = new ArrayList<Object>();
            params.add(
                    new QueryParam(
                            "order",
                            false
                    )
            );
            // Results arrive in onResult or onError on this fragment, sorted by the
            // "order" key with the flag false.
            GalleryApi.load(
                    getActivity(),
                    340,
                    params,
                    true,
                    this
            );
        }
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        // Releases the player when the fragment is destroyed and clears the playing flag of
        // currentSong, whose song object stays in ContentStore for a recreated fragment.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (currentSong != null) {
            currentSong.setPlaying(false);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        //Unregister app specific events listeners when activity is not in foreground
        LocalBroadcastManager.getInstance(
                getActivity()
        ).unregisterReceiver(
                receiver
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        /*
        Setup and register app specific event listeners
        'ACTION_PHONE_CALL' - event is activated when phone call is received. It is used to activate pausePlayback() method
        'ACTION_PHONE_CALL_ENDED' - event is activated when phone call is ended. It is used to resume the current song with playSong() method
        'ACTION_RADIO_STATUS_UPDATE' - event carries radio status. It is used to activate pausePlayback() method when status is 1
        */
        IntentFilter filter = new IntentFilter();
        filter.addAction(
                "com.soltelio.radiobruno.ACTION_PHONE_CALL"
        );
        filter.addAction(
                "com.soltelio.radiobruno.ACTION_PHONE_CALL_ENDED"
        );
        filter.addAction(
                "com.soltelio.radiobruno.ACTION_RADIO_STATUS_UPDATE"
        );
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A call pauses playback only while a song is actually playing.
                if (intent.getAction().equals("com.soltelio.radiobruno.ACTION_PHONE_CALL") && isPlaying == true) {
                    pausePlayback();
                }
                // Resumes through playSong, so a song with the same url continues on the existing
                // player. Any paused song with currentSong set is resumed, whatever caused the
                // pause.
                if (intent.getAction().equals("com.soltelio.radiobruno.ACTION_PHONE_CALL_ENDED") && isPlaying == false && currentSong != null) {
                    playSong(currentSong);
                }
                if (intent.getAction().equals("com.soltelio.radiobruno.ACTION_RADIO_STATUS_UPDATE")) {
                    // A missing status extra defaults to 2, so only an explicit status of 1 pauses
                    // playback.
                    if (intent.getIntExtra("status", 2) == 1) {
                        pausePlayback();
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(
                getActivity()
        ).registerReceiver(
                receiver,
                filter
        );
    }
}
