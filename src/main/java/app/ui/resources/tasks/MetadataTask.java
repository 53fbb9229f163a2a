/*
 * Splits the title off the main thread as an AsyncTask and hands the resulting SocialLink to the
 * listener's onSelect in onPostExecute.
 */
package app.ui.resources.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.soltelio.radiobruno.Data.SingleStreaming;
import com.soltelio.radiobruno.Data.SocialLink;

import app.list.adapter.SelectionListener;

/**
 * Turns a stream title into the now-playing record and hands it to the listener on the main
 * thread. "Artist - Title" is a song (title = artist, subtitle = song); any other title is the
 * live programme (enabled, its name as subtitle, the streaming's image as cover). The streaming's
 * image is the icon either way.
 */
public class MetadataTask extends AsyncTask<Void, Void, SocialLink> {

    private final SelectionListener listener;
    private final String streamTitle;
    private final SingleStreaming streaming;

    public MetadataTask(Context context, SelectionListener listener, String streamTitle, SingleStreaming streaming) {
        this.listener = listener;
        this.streamTitle = streamTitle;
        this.streaming = streaming;
    }

    @Override
    protected SocialLink doInBackground(Void... voids) {
        // indexOf finds the first " - ", so "A - B - C" gives the artist "A" and the song "B - C".
        int separator = streamTitle.indexOf(" - ");
        // Greater than 0 requires text before the separator. A title starting with " - " (index
        // 0), or one without the separator, takes the programme branch.
        if (separator > 0) {
            String artist = streamTitle.substring(0, separator).trim();
            // Adding 3 skips the separator's three characters; trim then drops any extra spaces
            // around the song.
            String song = streamTitle.substring(separator + 3).trim();
            return new SocialLink(artist, song, null, false, true, streaming.getImg());
        }
        return new SocialLink(streaming.getName(), streamTitle.trim(), streaming.getImg(), true, false, streaming.getImg());
    }

    @Override
    protected void onPostExecute(SocialLink socialLink) {
        listener.onSelect(socialLink);
    }
}
