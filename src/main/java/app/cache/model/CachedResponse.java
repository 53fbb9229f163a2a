/*
 * Copies an Intent's action and extras once. Missing extras are replaced by an empty Bundle, so
 * getExtras never returns null.
 */
package app.cache.model;

import android.content.Intent;
import android.os.Bundle;

/**
 * A local broadcast as handed to a ResponseListener by app.cache.db.BroadcastHelper.
 */
public class CachedResponse {

    private final String action;
    private final Bundle extras;

    public CachedResponse(Intent intent) {
        action = intent.getAction();
        extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
    }

    public String getAction() {
        return action;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * True when the broadcast carries "result" 200.
     */
    public boolean isSuccess() {
        // A missing "result" reads as 0, so isSuccess is then false.
        return extras.getInt("result") == 200;
    }
}
