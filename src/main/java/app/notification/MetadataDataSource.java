/*
 * Feeds the player audio from one HTTP connection, opened in open, read in read and released in
 * close. open stores the header's metadata interval. read then counts audio bytes down in
 * bytesUntilMetadata, and each time the count reaches zero it calls readMetadata to consume
 * exactly one block before it resumes. Parsed fields are posted to the main looper, so the
 * listener runs on the main thread whatever thread calls read. close releases the connection and
 * reports the end of transfer only when open has completed.
 */
package app.notification;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an ICY (Shoutcast/Icecast) stream over HTTP. It asks the server for in-band metadata; when
 * the server announces an "icy-metaint" interval, the metadata blocks are taken out of the stream,
 * so the player gets audio bytes only, and each field of a block (e.g. StreamTitle='...';) is
 * reported to the listener on the main thread.
 */
public class MetadataDataSource extends BaseDataSource {

    /**
     * Matches one name='value'; pair. The lazy (.*?) stops at the first "';", so several fields in
     * one block match separately, and DOTALL lets a value span line breaks. Example:
     * "StreamTitle='A - B';StreamUrl='';" gives StreamTitle with "A - B" and StreamUrl with an
     * empty value.
     */
    private static final Pattern FIELD = Pattern.compile("([A-Za-z]+)='(.*?)';", Pattern.DOTALL);

    private final MetadataListener listener;
    /**
     * Bound to the main looper, so callbacks posted from the reading thread always run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Uri uri;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private boolean opened;
    // 0 when the server sends no metadata.
    private int metaInterval;
    // Audio bytes left before the next metadata block; kept across read calls.
    private int bytesUntilMetadata;

    public MetadataDataSource(MetadataListener listener) {
        // true tells BaseDataSource this is a network source, a flag it passes on to its transfer
        // listeners.
        super(true);
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        // Listeners expect initializing, then started, then bytes, then ended, so this call must
        // come before the connection is made.
        transferInitializing(dataSpec);
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            // Both the connect and the read time out after 8 seconds, so a stalled stream makes
            // open or read throw instead of blocking forever.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("Icy-MetaData", "1");
            int responseCode = connection.getResponseCode();
            // Any status outside 2xx is thrown as an open-type HttpDataSourceException; the catch
            // below still releases the connection.
            if (responseCode < 200 || responseCode > 299) {
                throw new HttpDataSource.HttpDataSourceException("Response code " + responseCode, dataSpec, HttpDataSource.HttpDataSourceException.TYPE_OPEN);
            }
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            // Releases the stream and connection on any failure. opened stays false, so a later
            // close does not call transferEnded.
            closeConnection();
            throw e;
        }
        // getHeaderFieldInt gives 0 when the header is missing or not a number, and 0 turns the
        // block stripping off entirely.
        metaInterval = connection.getHeaderFieldInt("icy-metaint", 0);
        // The first block comes after exactly metaInterval audio bytes, so the countdown starts
        // full.
        bytesUntilMetadata = metaInterval;
        opened = true;
        transferStarted(dataSpec);
        // LENGTH_UNSET because a live stream has no known length; the player reads until read
        // reports end of input.
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // A zero-length request returns 0 without touching the stream or the countdown.
        if (readLength == 0) {
            return 0;
        }
        // Consumes the pending block before any further audio at a boundary, so metadata bytes
        // never reach the caller's buffer.
        if (metaInterval > 0 && bytesUntilMetadata == 0) {
            if (!readMetadata()) {
                return C.RESULT_END_OF_INPUT;
            }
            bytesUntilMetadata = metaInterval;
        }
        // Caps the read at the next boundary so one read never crosses into a block. Example: with
        // metaInterval 8192, 100 bytes left and readLength 4096, at most 100 bytes are read, and
        // the next call handles the block.
        int toRead = metaInterval > 0 ? Math.min(readLength, bytesUntilMetadata) : readLength;
        int read = inputStream.read(buffer, offset, toRead);
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (metaInterval > 0) {
            // The stream may return fewer bytes than asked, so the countdown subtracts what
            // actually arrived, not toRead.
            bytesUntilMetadata -= read;
        }
        bytesTransferred(read);
        return read;
    }

    /**
     * Reads one block: a length byte (times 16) and that many bytes of text padded with zeros.
     * Returns false at the end of the stream.
     */
    private boolean readMetadata() throws IOException {
        int lengthByte = inputStream.read();
        if (lengthByte == -1) {
            return false;
        }
        // The length byte counts 16-byte units, so 0 means an empty block and 255 means the
        // largest, 4080 bytes. Example: a length byte of 2 gives a 32-byte block.
        byte[] block = new byte[lengthByte * 16];
        int done = 0;
        // Loops because one read can return only part of the block; a stream that ends mid-block
        // is treated as end of input.
        while (done < block.length) {
            int read = inputStream.read(block, done, block.length - done);
            if (read == -1) {
                return false;
            }
            done += read;
        }
        // An empty block posts nothing, and the stream goes straight back to audio.
        if (block.length > 0) {
            // The zero padding after the last field falls outside every match, because the pattern
            // needs the closing quote and semicolon.
            Matcher matcher = FIELD.matcher(new String(block, StandardCharsets.UTF_8));
            while (matcher.find()) {
                final String name = matcher.group(1);
                final String value = matcher.group(2);
                // name and value are final locals captured by the lambda. Each field becomes its
                // own main-thread callback, delivered in block order.
                mainHandler.post(() -> listener.onTrackChanged(name, value));
            }
        }
        return true;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        // Cleared first, so getUri returns null once the source is closed.
        uri = null;
        closeConnection();
        // transferEnded is paired only with a completed open, so a close after a failed open, or a
        // second close, reports no end.
        if (opened) {
            opened = false;
            transferEnded();
        }
    }

    private void closeConnection() {
        // Each resource is set to null after release, so repeat calls, such as from open's catch
        // and then from close, do nothing.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
                // The connection is dropped below anyway.
            }
            inputStream = null;
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
