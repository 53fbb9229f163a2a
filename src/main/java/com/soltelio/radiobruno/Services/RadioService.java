package com.soltelio.radiobruno.Services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.MediaBrowserServiceCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.soltelio.radiobruno.Activities.Act_home;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.CC.StreamingConverter;
import com.soltelio.radiobruno.Data.SingleStreaming;
import com.soltelio.radiobruno.Data.SocialLink;
import com.soltelio.radiobruno.R;

import app.cache.GalleryApi;
import app.cache.listener.GalleryListener;
import app.cache.model.ResponseHandler;
import app.cache.model.GalleryItem;
import app.cache.query.QueryParam;
import app.list.adapter.SelectionListener;
import app.notification.MetadataListener;
import app.notification.PlayerNotification;
import app.notification.RadioDataSourceFactory;
import app.ui.resources.tasks.MetadataTask;
import app.ui.resources.telephony.CallStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Servizio che gestisce la riproduzione degli streaming radio, la sessione multimediale
 * e le azioni ricevute dalla notifica e dal sistema.
 */
public class RadioService extends MediaBrowserServiceCompat
        implements
        Player.EventListener,
        SelectionListener,
        AudioManager.OnAudioFocusChangeListener {

    //Current streaming rappresenta lo streaming corrente al quale il servizio radio è associato
    private SingleStreaming currentStreaming;

    private ArrayList<MediaBrowserCompat.MediaItem> mediaItems;
    private TelephonyManager telephonyManager;
    private CallStateListener phoneStateListener;
    private SimpleExoPlayer player; //ExoPlayer
    private PlayerNotification notificationHelper; //Helper per controllare da notifica le funzioni relative all'ExoPlayer
    private BroadcastReceiver actionReceiver; //All'interno di questo receiver vengono ricevute le varie azioni dell'app.
    private AudioFocusRequest audioFocusRequest; //Necessario per il Focus dell'audio
    private MediaBrowserCompat mediaBrowser;//Necessario per esportare la Media Session dell'app in Android Auto.
    private AudioManager audioManager; //Serve per gestire tutto quello che riguarda l'audio per il dispositivo Android
    private MediaSessionCompat mediaSession;//La Session rappresenta la sessione del media player che viene avviata al momento dell'esecuzione di un qualunque stream.

    private IBinder binder = new LocalBinder(); //Binder restituito ai client locali
    private String lastStreamTitle; //Ultimo titolo dello streaming
    private int playbackState = 0; //Stato della Playback della radio: 0 = in pausa, 1 = in riproduzione, 2 = errore, 3 = caricamento.
    private boolean shouldResume = false;
    private boolean wasPlaying = false;
    private boolean inCall = false;
    final MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onStop() {
            stopPlayer();
        }



        @Override
        public void onPause() {
            stopPlayer();
        }

        @Override
        public void onPlay() {
            togglePlayback();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // The media ID is the stream URL, because the browse items below use the URL as
            // MEDIA_ID.
            playByUrl(mediaId);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            playFromSearch(query, extras);
        }

        @Override
        public void onPrepareFromSearch(String query, Bundle extras) {
            playFromSearch(query, extras);
        }
    };


    /**
     * On Android O and above this must release the same AudioFocusRequest built in
     * requestFocusAndStart. Below O it releases by listener.
     */
    public void abandonFocus()
    {
        //Abbandona il focus e allora non ci starà piu l'audio.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        }
        else
        {
            audioManager.abandonAudioFocus(this);
        }
    }


    /**
     * The old player is stopped before the streaming changes. The field is not cleared;
     * startPlayer builds a new instance when play is true.
     */
    public void setStreaming(SingleStreaming singleStreaming, boolean play) {
        //Stoppo il player se è in esecuzione.
        if (player != null) {
            player.stop(); //Stoppo il player
            player.release(); //Lo resetto
        }
        currentStreaming = singleStreaming; //Setto il nuovo streaming corrente
        // Clearing the last title makes the first StreamTitle of the new stream start a metadata
        // lookup, even if it equals the old stream's last title.
        lastStreamTitle = null;

        if (play) {
            requestFocusAndStart();
        }
    }

    public void sendStreamingStarted() {
        // Title and subtitle are both the stream name. The broadcast uses the same action and
        // extra as onSelect, so receivers handle both alike.
        SocialLink metadata;

        metadata = new SocialLink(
                currentStreaming.getName(),
                currentStreaming.getName(),
                null,
                true,
                false,
                currentStreaming.getImg());

        Intent intent = new Intent("com.soltelio.radiobruno.ACTION_STREAMING_STARTED");
        intent.putExtra("metadata", metadata);
        notificationHelper.setTrack(metadata, shouldResume);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    public void disconnectBrowser() {
        //Disconnette il browser Manager dell'applicazione
        mediaBrowser.disconnect();
    }

    public int getPlaybackState() {
        //Ritorna lo stato della Playback attuale.
        return playbackState;
    }

    /**
     * A new player is built on every start. A null streaming only clears the current one.
     */
    public void startPlayer(final SingleStreaming singleStreaming) {
        currentStreaming = singleStreaming;
        lastStreamTitle = null;
        if (singleStreaming != null) {
            RadioDataSourceFactory factory;
            ProgressiveMediaSource mediaSource;

            DefaultBandwidthMeter bandwidthMeter;
            AdaptiveTrackSelection.Factory trackSelectionFactory;

            bandwidthMeter = new DefaultBandwidthMeter();
            trackSelectionFactory = new AdaptiveTrackSelection.Factory();

            //Il DataSource notifica i metadata dello streaming in ingresso.
            factory = new RadioDataSourceFactory(getApplicationContext(),
                    Util.getUserAgent(getApplicationContext(), getPackageName()), true,
                    new MetadataListener() {
                        @Override
                        public void onTrackChanged(String name, String value) {
                            if (name.equals("StreamTitle")) {
                                if (playbackState == 1) { //Se il playbackState è uguale alla riproduzione.
                                    if (singleStreaming.getType().equals("principale")) { //Allora viene verificato se lo streaming sia il tipo primario.
                                        // A new MetadataTask runs only for the first title after a
                                        // stream change or when the title differs. For the titles
                                        // A, A, B it runs twice, for A and for B. Titles that
                                        // arrive while not playing, or on streams whose type is
                                        // not "principale", are ignored and not stored.
                                        if (lastStreamTitle == null) { //Se l'ultimo titolo dello streaming è nullo vengono recuperati i metadata.
                                            new MetadataTask(getApplicationContext(),
                                                    RadioService.this, value,
                                                    singleStreaming)
                                                    .execute();
                                        } else if (!value.equals(lastStreamTitle)) {
                                            new MetadataTask(getApplicationContext(),
                                                    RadioService.this, value,
                                                    singleStreaming)
                                                    .execute();
                                        }
                                        lastStreamTitle = value;
                                    }
                                }
                            }
                        }
                    });

            mediaSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(Uri.parse(singleStreaming.getUrl())));

            // A player still connecting is released, so only one plays.
            if (player != null) {
                player.release();
            }

            //Inizializza un'istanza dell'ExoPlayer.
            player = new SimpleExoPlayer.Builder(
                    getApplicationContext())
                    .setTrackSelector(new DefaultTrackSelector(trackSelectionFactory))
                    .setBandwidthMeter(bandwidthMeter)
                    .build();

            //Prepara il Media di ExoPlayer
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);

            player.addListener(this);//Registra il listener di ExoPlayer

            // Only "altro-streaming" streams are announced at start. Other types get their track
            // info from the metadata listener.
            if (singleStreaming.getType().equals("altro-streaming")) //Aggiorna dunque la notifica con lo streaming avviato.
            {
                sendStreamingStarted();
            }

            // Set to true whenever a player starts. onDestroy sets it back to false.
            AppUtils.setAppPaused(getApplication(), true);


        }
    }

    public void registerReceivers() {
        //Imposta l'intent receiver per ricevere le azioni impostate dalla notifica.
        IntentFilter filter;
        final String actions[] = new String[]{
                "com.soltelio.radiobruno.ACTION_NOTIF_PLAY",
                "com.soltelio.radiobruno.ACTION_NOTIF_PAUSE",
                "com.soltelio.radiobruno.ACTION_NOTIF_CLOSE",
                "com.soltelio.radiobruno.ACTION_ON_CLOSE",
                "com.soltelio.radiobruno.ACTION_ON_REOPEN",
                "com.soltelio.radiobruno.ACTION_PHONE_CALL_ENDED",
                "com.soltelio.radiobruno.ACTION_PHONE_CALL",
                AudioManager.ACTION_AUDIO_BECOMING_NOISY,
                "com.google.android.gms.car.media.STATUS",
                "com.soltelio.radiobruno.ACTION_CHECK_STATUS"
        };

        phoneStateListener = new CallStateListener(getApplicationContext());
        telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // onDestroy stops this listener with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        filter = new IntentFilter();

        for (String action : actions) {
            filter.addAction(action);
        }

        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleIntent(intent);
            }
        };

        // One receiver handles notification, call, audio-noisy, car and status actions, and passes
        // each one to handleIntent. onDestroy unregisters it.
        registerReceiver(actionReceiver, filter);
    }

    /**
     * Loading (3) and error (2) both count as not playing.
     */
    public boolean isPlaying()
    {
        //Controlla il PlaybackState che effettivamente sia uguale alla riproduzione.
        return playbackState == 1;
    }

    public void handleIntent(Intent intent)
    {
        //Gestisce qualunque tipo di Intent client side ricevuta da parte dell'applicazione.
        if (intent.getAction().equals("com.soltelio.radiobruno.ACTION_NOTIF_PLAY")) {
            // PLAY and PAUSE both toggle, so the action the button carried does not matter, only
            // the current state does.
            if (ScreenUtils.isAppClosed(getApplicationContext())) { //COntrolla dunque che sia avviata o no l'applicazione OPPURE sia presente solamente il service.
                shouldResume = true;
            }
            togglePlayback(); //Allora avvia la Playback
        } else if (intent.getAction().equals("com.soltelio.radiobruno.ACTION_NOTIF_PAUSE")) {
            if (ScreenUtils.isAppClosed(getApplicationContext())) {
                shouldResume = true;
            }
            togglePlayback();
        } else if (intent.getAction().equals("com.soltelio.radiobruno.ACTION_NOTIF_CLOSE")) {
            // Same teardown as onTaskRemoved: disconnect the browser, leave the foreground and
            // stop.
            disconnectBrowser();
            stopForeground(true);
            stopSelf();
        } else if (intent.getAction().equals("com.soltelio.radiobruno.ACTION_ON_CLOSE")) {
            // The app is closing, so the notification keeps working as the only control.
            shouldResume = true;
            notificationHelper.loadArtwork(true);
        } else if (intent.getAction().equals("com.soltelio.radiobruno.ACTION_ON_REOPEN")) {
            // shouldResume mirrors whether only the service is left, and the artwork is reloaded
            // to match.
            if (ScreenUtils.isAppClosed(getApplicationContext())) {
                shouldResume = true;
            } else {
                shouldResume = false;
            }

            notificationHelper.loadArtwork(shouldResume);
        } else if (intent.getAction().equals("com.soltelio.radiobruno.ACTION_PHONE_CALL")) //Se si riceve una chiamata su un device.
        {
            // A call that comes in while not playing clears both flags, so its end does not start
            // playback.
            if (playbackState == 1) {
                if (wasPlaying) {
                    // inCall must be set before togglePlayback stops the player, so the stop
                    // callback keeps wasPlaying true and the call-ended branch can restart the
                    // stream.
                    inCall = true;
                    togglePlayback();
                }
            } else {
                inCall = false;
                wasPlaying = false;
            }
        } else if (intent.getAction().equals("com.soltelio.radiobruno.ACTION_PHONE_CALL_ENDED")) {
            inCall = false;
            // wasPlaying survives the call because inCall blocked the state callbacks from
            // clearing it. Restarting builds a new player, whose loading callback clears
            // wasPlaying until it is ready again.
            if (wasPlaying) {
                togglePlayback();
            }
        } else if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            if (isPlaying()) { //Se uno stava ascoltando da uno speaker e fuori accede un Intent relativo allo stesso e dunque sta per diventare rumoroso allora vuol dire o che si è staccato il cavo che era inserito nel device oppure è stato tolto il bluetooth.
                togglePlayback();
            }
        } else if (intent.getAction().equals("com.google.android.gms.car.media.STATUS")) {
            final String status;

            status = intent.getStringExtra("media_connection_status");

            // A missing status is ignored. Any status other than "media_connected" is treated like
            // the app being closed.
            if (status != null && !status.equals("media_connected")) {
                shouldResume = true;
                notificationHelper.loadArtwork(true);
            }
        } else if (intent.getAction().equals("com.soltelio.radiobruno.ACTION_CHECK_STATUS")) {
            final Intent broadCastIntent;

            // Unlike broadcastStatus, this answer does not reload the notification artwork.
            broadCastIntent = new Intent("com.soltelio.radiobruno.ACTION_RADIO_STATUS_UPDATE");
            broadCastIntent.putExtra("status", playbackState);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadCastIntent);

        }
    }

    /**
     * Nothing happens unless the state is 1, so a stream that is still loading is not stopped by a
     * stop request from the session.
     */
    public void stopPlayer() {
        if (playbackState == 1) {
            player.stop();
        }
    }

    public void playByUrl(String url) {
        //Controlla se l'elenco degli streaming sia presente in memoria.
        if (AppUtils.getStreamings(getApplication()) != null)
        {
            for (int i = 0; i < AppUtils.getStreamings(getApplication()).size(); i++)
            {
                final SingleStreaming singleStreaming;

                singleStreaming = AppUtils.getStreamings(getApplication()).get(i);

                // A null url picks the first streaming of type "principale". Otherwise only an
                // exact URL match plays. If nothing matches, nothing happens and the current
                // streaming is unchanged.
                if (url == null)
                {
                    if (singleStreaming.getType().equals("principale")) {
                        setStreaming(singleStreaming, true);
                        AppUtils.setCurrentStreaming(getApplication(), singleStreaming);
                        break;
                    }
                }
                else
                    {
                    if (singleStreaming.getUrl().equals(url)) {
                        setStreaming(singleStreaming, true);
                        AppUtils.setCurrentStreaming(getApplication(), singleStreaming);
                        break;
                    }
                }
            }
        }
    }

    //Questa funzione va ad inviare un toggle Playback dunque attua due scelte differenti:
    //Metti in pausa lo streaming corrente oppure avvia lo streaming selezionato in precedenza.
    public void togglePlayback() {
        // Pausing is a full stop, and resuming goes through requestFocusAndStart, which builds a
        // new player on the stream URL. Any state other than 1, including loading and error,
        // counts as stopped, so toggling then starts playback.
        if (playbackState == 1) {
            player.stop();
        } else {
            requestFocusAndStart();
        }
    }

    public void requestFocusAndStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int result;
            AudioAttributes playbackAttr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            //Utilizzo AudioFocusRequest poichè la versione del telefono in esecuzione è Android O o superiore.
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttr)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();

            result = audioManager.requestAudioFocus(audioFocusRequest);

            //Solo se il focus dell'audio è concesso dobbiamo avviare a tutti gli effetti la musica; se è differito, parte al guadagno del focus.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                startPlayer(currentStreaming);
            }
        }
        else
            {
            int result = audioManager.requestAudioFocus(RadioService.this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                startPlayer(currentStreaming);
            }
        }
    }

    public void playFromSearch(final String query, final Bundle extras) {
        final ArrayList<SingleStreaming> streamings;


        String mediaFocus = null;
        String title = null;

        if (extras != null) {
            mediaFocus = extras.getString(MediaStore.EXTRA_MEDIA_FOCUS);
            title = extras.getString(MediaStore.EXTRA_MEDIA_TITLE);
        }

        //Controlla se la lista degli streaming sia presente in memoria.
        if ((streamings = AppUtils.getStreamings(getApplication())) != null) {
            boolean found = false;
            // Without extras, or with no focus or the generic item focus, the last streaming saved
            // through AppUtils is played. Focus types not handled here do nothing.
            if (mediaFocus == null) { //Nello scenario in cui è statao richiesto play senza il Focus
                if (AppUtils.getCurrentStreaming(getApplication()) != null)
                {
                    playByUrl(AppUtils.getCurrentStreaming(getApplication()).getUrl()); //Si estrae dalla memoria
                }
                //Si procede dunque con l'estrarre l'ultima riproduzione di radio.
            } else if (mediaFocus.compareTo("vnd.android.cursor.item/*") == 0) {
                //Richiesta generica: riproduce l'ultimo streaming ascoltato.
                if (AppUtils.getCurrentStreaming(getApplication()) != null) { //COntrolla che sia presente un ultimo audio riprodotto
                    playByUrl(AppUtils.getCurrentStreaming(getApplication()).getUrl());//E dunque lo esegue.
                }
            } else if (mediaFocus.compareTo(MediaStore.Audio.Media.ENTRY_CONTENT_TYPE) == 0 && streamings != null && title != null) { //Ricerca di uno streaming per titolo
                for (int i = 0; i < streamings.size(); i++) {
                    final SingleStreaming singleStreaming = streamings.get(i);

                    //Se si trova una corrispondenza allora viene salvata in memoria e viene avviata la riproduzione.
                    if (singleStreaming.getName().toLowerCase().contains(title.toLowerCase())) {
                        playByUrl(singleStreaming.getUrl());
                        found = true;
                        break;
                    }
                }

                //Se non è stata trovata alcuna corrispondenza allora viene avviato il playback relativo all'ultimo streaming utilizzato
                if (!found) {
                    if (AppUtils.getCurrentStreaming(getApplication()) != null) {
                        playByUrl(AppUtils.getCurrentStreaming(getApplication()).getUrl());
                    }
                }
            }
        } else {
            //Scarica l'elenco degli streaming e ripete la ricerca.
            GalleryListener callback;
            ArrayList<Object> parameters;

            parameters = new ArrayList<>();
            // The list is fetched with the same "order" sort parameter as the browse tree, so both
            // see streamings in the same order.
            parameters.add(new QueryParam("order", false));

            callback = new GalleryListener() {
                @Override
                public void onResult(ArrayList<GalleryItem> streamings, long count, ResponseHandler handler) {
                    //Converto gli objects in Streamings
                    final ArrayList<SingleStreaming> singleStreamings;

                    singleStreamings = StreamingConverter.convertToStreamings(streamings);
                    AppUtils.setStreamings(getApplication(), singleStreamings);
                    // Once the list is stored, the repeated call takes the branch that has a list.
                    // If the fetch fails, onError drops the request and nothing plays.
                    playFromSearch(query, extras);
                }

                @Override
                public void onError(String error) {

                }
            };

            GalleryApi.load(getApplicationContext(), 766L, parameters, true, callback);
        }
    }

    public void broadcastStatus() {
        // The artwork follows shouldResume before the new state goes out.
        notificationHelper.loadArtwork(shouldResume);
        final Intent broadCastIntent;

        broadCastIntent = new Intent("com.soltelio.radiobruno.ACTION_RADIO_STATUS_UPDATE");
        broadCastIntent.putExtra("status", playbackState);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadCastIntent);
    }

    public void connectMediaBrowser() {
        MediaBrowserCompat.ConnectionCallback connectionCallback;
        ComponentName componentName = new ComponentName(getApplicationContext(), getClass());

        connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                super.onConnected();
            }

            @Override
            public void onConnectionFailed() {
                super.onConnectionFailed();
            }

            @Override
            public void onConnectionSuspended() {
                super.onConnectionSuspended();
            }
        };

        mediaBrowser = new MediaBrowserCompat(getApplicationContext(), componentName,
                connectionCallback, null);

        mediaBrowser.connect();
    }

    //Riceve i metadata del brano in onda, li salva e aggiorna la notifica.
    @Override
    public void onSelect(SocialLink socialLink) {
        final Intent intent;

        intent = new Intent("com.soltelio.radiobruno.ACTION_STREAMING_STARTED");
        intent.putExtra("metadata", socialLink);
        // The metadata is saved before the notification update and the broadcast go out.
        AppUtils.setPreferences(getApplication(), socialLink);
        notificationHelper.setTrack(socialLink, shouldResume);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Focus is released on every stop path but never when ready. Any other state changes nothing,
        // but the status is still broadcast.
        if (playWhenReady && state == Player.STATE_READY) { //Player pronto
            playbackState = 1;
            mediaSession.setActive(true);
            if (ScreenUtils.isAppClosed(getApplicationContext())) {
                shouldResume = true;
            }

            // While a call is in progress, wasPlaying is frozen, so the value from before the call
            // decides whether playback resumes when it ends.
            if (!inCall) {
                wasPlaying = true;
            }
        } else if (!playWhenReady && state == Player.STATE_READY) {
            playbackState = 0;
            mediaSession.setActive(false);
            if (ScreenUtils.isAppClosed(getApplicationContext())) {
                shouldResume = true;
            }

            if (!inCall) {
                wasPlaying = false;
            }
            abandonFocus();
        } else if (state == Player.STATE_ENDED) { //Riproduzione terminata
            playbackState = 0;
            mediaSession.setActive(false);
            if (ScreenUtils.isAppClosed(getApplicationContext())) {
                shouldResume = true;
            }

            if (!inCall) {
                wasPlaying = false;
            }

            abandonFocus();

        } else if (state == Player.STATE_IDLE) { //Player inattivo
            playbackState = 0;
            mediaSession.setActive(false);

            if (!inCall) {
                wasPlaying = false;
            }

            abandonFocus();
        }

        broadcastStatus();
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Only the start of loading is handled. The move to playing or stopped arrives through the
        // state callback above.
        if (isLoading) {
            playbackState = 3;
            wasPlaying = false;
            broadcastStatus();

            String name = "";

            // Types "principale" and "principale-split" match ignoring case and show the
            // description. The fifth SocialLink argument is true only for the exact type
            // "principale".
            if (currentStreaming.getType().equalsIgnoreCase("principale-split") || currentStreaming.getType().equalsIgnoreCase("principale")) {
                name = currentStreaming.getDescriptionOrName();
            } else {
                name = currentStreaming.getName();
            }


            final SocialLink metadata;

            metadata = new SocialLink(
                    name,
                    getString(R.string.loading),
                    null,
                    true,
                    currentStreaming.getType().equals("principale"),
                    currentStreaming.getImg());

            notificationHelper.setTrack(metadata, shouldResume);
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // State 2 is kept until a new start, and the notification shows whether the network is
        // missing or the stream failed.
        playbackState = 2;
        wasPlaying = false;
        broadcastStatus();

        String message = "";

        if (!ScreenUtils.isNetworkAvailable(getApplicationContext())) {
            message = getString(R.string.no_connection_error);
        } else {
            message = getString(R.string.error_try_again);
        }

        final SocialLink metadata;

        metadata = new SocialLink(
                currentStreaming.getName(),
                message,
                null,
                true,
                currentStreaming.getType().equals("principale"),
                currentStreaming.getImg());

        notificationHelper.setTrack(metadata, shouldResume);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // This also fires after a delayed focus request, which is how a deferred start is
                // carried out. It starts only when the state is not 1, so a stream still playing
                // after a duckable loss keeps playing.
                if (!isPlaying()) {
                    togglePlayback();
                }
                break; //Gain indica appunto che viene acquisito il focus audio.
            case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent loss stops even a stream that is still loading. Transient loss stops
                // only an active stream. Other changes, such as a loss where ducking is allowed,
                // leave playback as it is.
                if (player != null) {
                    player.stop();
                }
                break; //Loss indica appunto che il focus audio è stato perso
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (isPlaying()) {
                    if (player != null) {
                        player.stop();
                    }
                }
                break; //Indica una perdita temporanea del focus dell'audio.
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Browser clients binding with the MediaBrowserService action get the media browser
        // binder. Every other bind gets LocalBinder for direct calls in the same process.
        if ("android.media.browse.MediaBrowserService".equals(intent.getAction())) {
            return super.onBind(intent);
        }

        return binder;
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root "RB", whatever its package or uid.
        return new BrowserRoot("RB", null);
    }

    @Override
    public void onLoadChildren(String parentId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        mediaItems = new ArrayList<>();

        // Only the root ID "RB" returned by the root method has children.
        if (parentId.equals("RB")) {
            final ArrayList<SingleStreaming> streamings;

            if ((streamings = AppUtils.getStreamings(getApplication())) != null) {
                for (int i = 0; i < streamings.size(); i++) {
                    final SingleStreaming singleStreaming;

                    singleStreaming = streamings.get(i);

                    // Entries of type "rb-tv" and null entries are not offered to browse clients.
                    // All other entries are marked as playable.
                    if (singleStreaming != null && !singleStreaming.getType().equals("rb-tv")) {
                        final MediaDescriptionCompat metaData;
                        final MediaBrowserCompat.MediaItem item;

                        metaData = new MediaMetadataCompat.Builder()
                                .putString("android.media.metadata.MEDIA_ID", singleStreaming.getUrl())
                                .putString("android.media.metadata.TITLE", singleStreaming.getName())
                                .putString("android.media.metadata.ALBUM_ART_URI", singleStreaming.getImg())
                                .build().getDescription();

                        item = new MediaBrowserCompat.MediaItem(metaData, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE); //Elemento riproducibile
                        mediaItems.add(item);
                    }
                }

                result.sendResult(mediaItems);
            } else {
                result.detach();

                GalleryListener callback;
                ArrayList<Object> parameters;

                parameters = new ArrayList<>();
                parameters.add(new QueryParam("order", false));

                callback = new GalleryListener() {
                    @Override
                    public void onResult(ArrayList<GalleryItem> streamings, long count, ResponseHandler handler) {
                        //Converto gli objects in Streamings
                        final ArrayList<SingleStreaming> singleStreamings;

                        singleStreamings = StreamingConverter.convertToStreamings(streamings);
                        AppUtils.setStreamings(getApplication(), singleStreamings);

                        // This builds the same items as the cached branch above, from the list
                        // just fetched and stored.
                        for (int i = 0; i < singleStreamings.size(); i++) {
                            final SingleStreaming singleStreaming;

                            singleStreaming = singleStreamings.get(i);

                            if (singleStreaming != null && !singleStreaming.getType().equals("rb-tv")) {
                                final MediaDescriptionCompat metaData;
                                final MediaBrowserCompat.MediaItem item;

                                metaData = new MediaMetadataCompat.Builder()
                                        .putString("android.media.metadata.MEDIA_ID", singleStreaming.getUrl())
                                        .putString("android.media.metadata.TITLE", singleStreaming.getName())
                                        .putString("android.media.metadata.ALBUM_ART_URI", singleStreaming.getImg())
                                        .build().getDescription();

                                item = new MediaBrowserCompat.MediaItem(metaData, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE); //Elemento riproducibile
                                mediaItems.add(item);
                            }
                        }

                        result.sendResult(mediaItems);
                    }

                    @Override
                    public void onError(String error) {
                        result.sendResult(mediaItems);
                    }
                };

                GalleryApi.load(getApplicationContext(), 766L, parameters, true, callback);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PlaybackStateCompat.Builder transportBuilder;

        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mediaSession = new MediaSessionCompat(this, "RBRadioService");
        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS); //Il service può ricevere comandi dai media buttons e dai transport controls
        mediaSession.setCallback(sessionCallback);

        transportBuilder = new PlaybackStateCompat.Builder();
        transportBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH);

        mediaSession.setPlaybackState(transportBuilder.build());

        Intent activity = new Intent(getApplicationContext(), Act_home.class);
        // FLAG_UPDATE_CURRENT reuses the pending intent with request code 101 and replaces its
        // extras on each service creation.
        PendingIntent clickActivity =
                PendingIntent.getActivity(getApplicationContext(), 101, activity, PendingIntent.FLAG_UPDATE_CURRENT);

        mediaSession
                .setSessionActivity(clickActivity);

        // The browser connects to this same service through its class name.
        connectMediaBrowser();
        //Registra i receiver per le azioni della notifica, delle chiamate e del sistema.
        registerReceivers();

        AppUtils.setupPlayerNotificationChannel(getApplicationContext());
        lastStreamTitle = null;

        // Created last in setup. Handlers that use notificationHelper assume it exists once the
        // service is running.
        notificationHelper = new PlayerNotification(this, mediaSession, getApplicationContext());

    }

    @Override
    public void onDestroy() {
        // The player is also set to null here, so the null checks in focus handling skip it after
        // destruction.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        mediaSession.setActive(false);
        mediaSession.release();

        //Utilizzato per fare l'unregister del listener delle chiamate
        TelephonyManager manager = null;

        manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            manager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_NONE);
        }

        unregisterReceiver(actionReceiver);
        AppUtils.setAppPaused(getApplication(), false);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command reloads the artwork, including repeated starts of a service that is
        // already running.
        notificationHelper.reloadArtwork();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        //Disconnette il MediaBrowser
        disconnectBrowser();
        stopForeground(true);
        stopSelf();

        super.onTaskRemoved(rootIntent);
    }

    /**
     * Gives clients in the same process the service instance itself.
     */
    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

}
