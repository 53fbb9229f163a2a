/*
 * async puts a Task on one daemon worker thread, so requests never overlap and the thread never
 * keeps the process alive. The Runnable the Task returns is posted to the main looper; if the Task
 * throws, a Runnable reporting the exception to the Failure is posted instead. get and post both
 * go through send, which opens one HttpURLConnection per request, and through read, which drains a
 * stream into a UTF-8 string. get may answer from CacheDatabaseHelper or save to it, and every use
 * of it is serialized on the class lock. CacheConfig's static fields are read afresh on each call.
 */
package app.cache.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.cache.db.CacheDatabaseHelper;
import app.cache.db.config.CacheConfig;
import app.cache.model.ResponseHandler;

/**
 * HTTP transport of the content SDK: JSON requests to CacheConfig.baseUrl run one after another
 * on a background thread, and their outcomes are posted to the main thread in the order asked.
 * Every request carries the device id (Settings.Secure.ANDROID_ID) in the X-Device-Id header.
 * An answer other than 2xx is an error whose message is the body's "error" value.
 */
public class ContentClient {

    /**
     * Used as both the connect and the read timeout, in milliseconds, so one slow request can hold
     * the single queue for up to 15 s per phase.
     */
    private static final int TIMEOUT = 15000;

    /**
     * A single thread means a slow request delays every request queued after it, and outcomes are
     * posted in submission order.
     */
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "content-client");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Work done on a background thread; it returns what the main thread runs with its result.
     */
    public interface Task {
        Runnable run() throws Exception;
    }

    /**
     * Takes the error message of a failed Task, on the main thread.
     */
    public interface Failure {
        void report(String message);
    }

    public static void async(final Task task, final Failure failure) {
        QUEUE.execute(new Runnable() {
            @Override
            public void run() {
                Runnable outcome;
                try {
                    outcome = task.run();
                } catch (Exception e) {
                    // Some exceptions carry no message, and toString then gives the Failure at
                    // least the exception's class name.
                    final String message = e.getMessage() != null ? e.getMessage() : e.toString();
                    outcome = new Runnable() {
                        @Override
                        public void run() {
                            failure.report(message);
                        }
                    };
                }
                // Both success and failure reach the main thread through this one post, so the
                // Task's background code never runs on the UI thread.
                new Handler(Looper.getMainLooper()).post(outcome);
            }
        });
    }

    /**
     * A GET whose answer is cached when the call (useCache) and CacheConfig.useCache both ask for
     * it; a cached answer younger than CacheConfig.maxAge is used instead of asking, unless
     * CacheConfig.forceRefresh is set.
     */
    public static ResponseHandler get(Context context, String path, boolean useCache) throws Exception {
        boolean cached = useCache && CacheConfig.useCache;
        // Example: cacheName "main" and path /items/5 give the key "main /items/5". The query
        // string is part of the key, so each sort or page is cached separately.
        String key = CacheConfig.cacheName + " " + path;
        // forceRefresh skips only this read; the fresh answer below is still saved when caching is
        // on.
        if (cached && !CacheConfig.forceRefresh) {
            String saved;
            synchronized (ContentClient.class) {
                saved = new CacheDatabaseHelper(context).get(key);
            }
            if (saved != null) {
                // The flag is true for an answer read from the cache; the network path below
                // passes false.
                return new ResponseHandler(new JSONObject(saved), true);
            }
        }
        String body = send(context, "GET", path, null);
        // The body is parsed before it is saved, so a body that is not JSON throws and is never
        // written to the cache.
        JSONObject json = new JSONObject(body);
        if (cached) {
            synchronized (ContentClient.class) {
                new CacheDatabaseHelper(context).save(key, body);
            }
        }
        return new ResponseHandler(json, false);
    }

    public static JSONObject post(Context context, String path, JSONObject body) throws Exception {
        return new JSONObject(send(context, "POST", path, body));
    }

    private static String send(Context context, String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(CacheConfig.baseUrl + path).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            // When ANDROID_ID is unavailable, the header is simply left out.
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (device != null) {
                connection.setRequestProperty("X-Device-Id", device);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body has to be written before getResponseCode, which sends the request and
                // reads the status.
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                // getErrorStream may return null, which read turns into an empty string, so the
                // message becomes "HTTP " plus the code, e.g. "HTTP 503".
                String text = read(connection.getErrorStream());
                // Only a body starting with "{" is parsed. A malformed one throws JSONException
                // here, and that exception's message is reported instead.
                String error = text.startsWith("{") ? new JSONObject(text).optString("error", null) : null;
                throw new IOException(error != null ? error : "HTTP " + code);
            }
            return read(connection.getInputStream());
        } finally {
            // Runs on success and on every throw, so no connection outlives the call.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // All bytes are gathered first and decoded once, so a multi-byte character split between
        // two reads still decodes correctly.
        return bytes.toString("UTF-8");
    }
}
