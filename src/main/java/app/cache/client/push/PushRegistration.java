/*
 * Both methods post a JSON body through ContentClient.async, so they queue behind any other
 * content request and finish in order. register reports its outcome to its callback on the main
 * thread. subscribe gives the caller no result: success does nothing, and failure is only written
 * to the log.
 */
package app.cache.client.push;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import app.cache.client.ContentClient;
import app.cache.client.push.listener.RegistrationCallback;

/**
 * Registers a device's push token with the content service and subscribes it to topics.
 */
public class PushRegistration {

    public static void register(final Context context, final RegistrationCallback callback,
                                final String deviceId, final String token) {
        ContentClient.async(new ContentClient.Task() {
            @Override
            public Runnable run() throws Exception {
                // The answer's "ok" value is never read, so any 2xx JSON body counts as success.
                ContentClient.post(context, "/push/register", new JSONObject().put("device", deviceId).put("token", token));
                return new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                };
            }
        }, new ContentClient.Failure() {
            @Override
            public void report(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Subscribes the device to the topics (strings); a failure is only logged.
     */
    public static void subscribe(final Context context, final String deviceId, final JSONArray topics) {
        ContentClient.async(new ContentClient.Task() {
            @Override
            public Runnable run() throws Exception {
                // topics is sent as given, as a JSON array under "topics".
                ContentClient.post(context, "/push/subscribe", new JSONObject().put("device", deviceId).put("topics", topics));
                // An empty Runnable is still returned because async posts whatever the Task
                // returns.
                return new Runnable() {
                    @Override
                    public void run() {
                    }
                };
            }
        }, new ContentClient.Failure() {
            @Override
            public void report(String message) {
                Log.w("PushRegistration", message);
            }
        });
    }
}
