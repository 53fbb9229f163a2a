/*
 * Keeps a foreground media notification and its MediaSessionCompat metadata and playback state in
 * step with the RadioService and the current SocialLink track. setTrack stores the new track,
 * remembers the old track's URL in previousArtUrl, and starts an ArtworkLoader. The loader fetches
 * the image off the main thread, then in onPostExecute swaps artwork and calls updateNotification.
 * updateNotification reads the shared fields currentTrack and artwork, plus service.isPlaying(),
 * to fill the session metadata, then builds and posts the notification through startForeground.
 * artwork starts as a bundled drawable, so a notification can be built before any download
 * finishes.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.soltelio.radiobruno.Activities.Act_dummy;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.Data.SocialLink;
import com.soltelio.radiobruno.R;
import com.soltelio.radiobruno.Services.RadioService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PlayerNotification {

    /**
     * Asked for isPlaying() on every update, and also posts the notification through
     * startForeground.
     */
    private RadioService service;

    /**
     * Used both as the notification id and as the request code of the content PendingIntent, so
     * each update replaces the same notification.
     */
    private int notificationId = 7736;

    private Context context;

    /**
     * Shown as the large icon and as the session art; it is replaced only in
     * ArtworkLoader.onPostExecute.
     */
    private Bitmap artwork;

    /**
     * Artwork URL of the previous track, which ArtworkLoader compares against to skip downloading
     * the same image again. It is reset to null whenever an update finds playback stopped, which
     * forces the next load to download.
     */
    private String previousArtUrl;

    /**
     * Stays null until setTrack is called; while null, the app-name and live strings are shown
     * instead of track texts.
     */
    private SocialLink currentTrack;

    private MediaSessionCompat mediaSession;

    public PlayerNotification(RadioService service, MediaSessionCompat mediaSession, Context context) {
        this.service = service;
        this.context = context;
        this.mediaSession = mediaSession;
        this.artwork = BitmapFactory.decodeResource(context.getResources(), R.drawable.rb_squareimage);
    }

    /**
     * Maps 1 to the play broadcast, 2 to pause and 3 to close, each using its action number as the
     * request code; any other value returns null.
     */
    private PendingIntent createActionIntent(int action){
        PendingIntent pendingIntent = null;

        switch (action){
            case 1:
                Intent play = new Intent("com.soltelio.radiobruno.ACTION_NOTIF_PLAY");
                pendingIntent = PendingIntent.getBroadcast(context, 1, play, 0);
                break;
            case 2:
                Intent pause = new Intent("com.soltelio.radiobruno.ACTION_NOTIF_PAUSE");
                pendingIntent = PendingIntent.getBroadcast(context, 2, pause, 0);
                break;
            case 3:
                Intent stop = new Intent("com.soltelio.radiobruno.ACTION_NOTIF_CLOSE");
                pendingIntent = PendingIntent.getBroadcast(context, 3, stop, 0);
                break;
        }

        return pendingIntent;
    }

    /**
     * showNotification decides whether the close action is added and shown in the compact view.
     * For example, playing with true gives the actions [pause, close] at compact indices 0 and 1,
     * while stopped with false gives only [play] at index 0.
     */
    public void updateNotification(boolean showNotification){

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, context.getString(R.string.notif_player_channel_id_push));

        // For a visible track, the title goes in as artist and the subtitle as title. For a hidden
        // track, the title is the artist, the live string is the title and no album is set. With
        // no track, the app name and the live string are used.
        if(currentTrack != null) {
            if(currentTrack.isVisible()) {
                if(currentTrack.isEnabled()) {

                    MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, artwork)
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork)
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentTrack.getTitle())
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, context.getString(R.string.app_name))
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentTrack.getSubtitle())
                            .build();

                    mediaSession.setMetadata(mediaMetadata);

                }else {

                    MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, artwork)
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork)
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentTrack.getTitle())
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, context.getString(R.string.app_name))
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentTrack.getSubtitle())
                            .build();

                    mediaSession.setMetadata(mediaMetadata);

                }
            }else {

                MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, artwork)
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork)
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentTrack.getTitle())
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, context.getString(R.string.live))
                        .build();

                mediaSession.setMetadata(mediaMetadata);
            }
        }else {

            MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, artwork)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, context.getString(R.string.app_name))
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, context.getString(R.string.live))
                    .build();

            mediaSession.setMetadata(mediaMetadata);

        }

        PlaybackStateCompat.Builder playbackState = new PlaybackStateCompat.Builder();

        // bitmask of the supported transport actions
        playbackState.setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH);

        mediaSession.setActive(true);

        // Both states use position 0 and speed 1; the stopped case also clears previousArtUrl.
        if(service.isPlaying()){
            playbackState.setState(PlaybackStateCompat.STATE_PLAYING, 0L, 1);
        }else {
            previousArtUrl = null;
            playbackState.setState(PlaybackStateCompat.STATE_STOPPED, 0L, 1);
        }

        mediaSession.setPlaybackState(playbackState.build());

        // When this check returns true, a big-picture style showing the artwork is used instead of
        // the media style, so no session token is attached.
        if (!AppUtils.isHuaweiPreMarshmallow()) {
            androidx.media.app.NotificationCompat.MediaStyle style;
            if(showNotification){
                style = new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0,1);
            }else {
                style = new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0);
            }

            notifBuilder
                    .setSmallIcon(R.drawable.icon_notif_player)
                    .setStyle(style)
                    .setColorized(true)
                    .setOngoing(true)
                    .setColor(ContextCompat.getColor(context, R.color.orange))
                    .setAutoCancel(false);

        }else {
            notifBuilder
                    .setSmallIcon(R.drawable.icon_notif_player)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(artwork))
                    .setColorized(true)
                    .setOngoing(true)
                    .setColor(ContextCompat.getColor(context, R.color.orange))
                    .setAutoCancel(false);
        }

        // Notification texts follow the same branches as the metadata: the title is the subtitle
        // or the live string, and the text is the track title or the app name.
        if(currentTrack != null) {
            if (currentTrack.isVisible()) {
                notifBuilder
                        .setContentText(currentTrack.getTitle())
                        .setContentInfo(context.getString(R.string.app_name))
                        .setContentTitle(currentTrack.getSubtitle())
                        .setLargeIcon(artwork);
            } else {
                notifBuilder
                        .setContentText(currentTrack.getTitle())
                        .setContentTitle(context.getString(R.string.live))
                        .setLargeIcon(artwork);
            }
        }
        else {
            notifBuilder
                    .setContentText(context.getString(R.string.app_name))
                    .setContentInfo(context.getString(R.string.app_name))
                    .setContentTitle(context.getString(R.string.live))
                    .setLargeIcon(artwork);
        }

        // A single toggle action, pause while playing and play otherwise, always sits at index 0,
        // which matches compact-view index 0.
        if(service.isPlaying()) {
            notifBuilder
                    .addAction(R.drawable.vt_icon_pause, context.getString(R.string.pause), createActionIntent(2));
        }else {
            notifBuilder
                    .addAction(R.drawable.vt_icon_play, context.getString(R.string.play), createActionIntent(1));
        }

        if(showNotification){
            notifBuilder.addAction(R.drawable.vt_icon_close, context.getString(R.string.close), createActionIntent(3));
        }

        // Tapping the notification opens Act_dummy in a new task with the onNotificationStart
        // extra set to true.
        Intent startIntent = new Intent(context, Act_dummy.class);
        startIntent.putExtra("onNotificationStart",true);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingStartIntent = PendingIntent.getActivity(context, notificationId, startIntent, 0);

        notifBuilder.setContentIntent(pendingStartIntent);

        // Called on every update; calling startForeground with the same id refreshes the existing
        // notification.
        service.startForeground(notificationId, notifBuilder.build());

    }

    /**
     * Picks the image source: getUrl for a visible track, getIcon for a hidden one, or null with
     * no track, which ends in the default drawable. notify is passed on to updateNotification once
     * loading is done.
     */
    public void loadArtwork(boolean notify) {

        if(currentTrack != null) {
            if (currentTrack.isVisible()) {
                new ArtworkLoader(currentTrack.getUrl(), notify).execute();
            } else {
                new ArtworkLoader(currentTrack.getIcon(), notify).execute();
            }
        }else {
            new ArtworkLoader(null, notify).execute();
        }

    }

    /**
     * Reloads with notify false, so the resulting update leaves out the close action.
     */
    public void reloadArtwork() {

        loadArtwork(false);

    }

    public void setTrack(SocialLink trackInfo, boolean notify){
        // The outgoing track's getUrl is saved before it is replaced, even when the new track's
        // image will come from getIcon.
        if(currentTrack != null) previousArtUrl = currentTrack.getUrl();

        currentTrack = trackInfo;

        loadArtwork(notify);
    }

    /**
     * An inner class, so onPostExecute can write artwork and call updateNotification on the
     * enclosing instance; each instance runs once through execute().
     */
    public class ArtworkLoader extends AsyncTask<Void, Void, Void> {

        private String url;

        private boolean notifyAfterLoad;

        /**
         * Set to true only when url equals previousArtUrl, which means the current artwork is
         * kept.
         */
        private boolean sameAsPrevious = false;

        private Bitmap bitmap;

        public ArtworkLoader(String url, boolean notifyAfterLoad){
            this.url = url;
            this.notifyAfterLoad = notifyAfterLoad;
        }

        /**
         * Downloads only when url is non-null and previousArtUrl is either null or different. For
         * example, previous "a" with url "a" sets sameAsPrevious and skips the fetch, while
         * previous null with url "a" downloads. On IOException the error is printed and bitmap
         * stays null; decodeStream can also return null for data it cannot decode.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            if(previousArtUrl != null && url != null){

                if(!url.equals(previousArtUrl)) {
                    try (InputStream in = new URL(url).openConnection().getInputStream()) {
                        sameAsPrevious = false;
                        bitmap = BitmapFactory.decodeStream(in);

                    } catch (final IOException e) {
                        System.out.println(e);
                    }

                }else {
                    sameAsPrevious = true;
                }

            } else if(url != null){

                try (InputStream in = new URL(url).openConnection().getInputStream()) {
                    sameAsPrevious = false;
                    bitmap = BitmapFactory.decodeStream(in);

                } catch (final IOException e) {
                    System.out.println(e);
                }

            }

            return null;
        }

        /**
         * If bitmap is null and sameAsPrevious is false (a null url, or a download that produced
         * no image), the bundled drawable comes back. If bitmap is null and sameAsPrevious is
         * true, the current artwork is kept. The notification is rebuilt in every case.
         */
        @Override
        protected void onPostExecute(Void aVoid) {

            if(bitmap == null){

                if(!sameAsPrevious){
                    artwork = BitmapFactory.decodeResource(context.getResources(), R.drawable.rb_squareimage);
                }

            }else {
                artwork = bitmap;
            }

            sameAsPrevious = false;

            updateNotification(notifyAfterLoad);

        }
    }

}
