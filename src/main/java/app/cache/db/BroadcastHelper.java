/*
 * register builds a filter from the given actions and registers a receiver with
 * LocalBroadcastManager, so only broadcasts sent inside this process arrive. The receiver wraps
 * each matching Intent in a CachedResponse and passes it to the listener. The returned receiver is
 * the handle unregister needs, and delivery continues until it is unregistered. An empty actions
 * array gives a filter that matches nothing.
 */
package app.cache.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.cache.model.CachedResponse;

/**
 * Registers a local receiver for a set of actions that hands each broadcast to a ResponseListener.
 */
public class BroadcastHelper {

    public static BroadcastReceiver register(Context context, final ResponseListener listener, String[] actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.deliver(new CachedResponse(intent));
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        return receiver;
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
