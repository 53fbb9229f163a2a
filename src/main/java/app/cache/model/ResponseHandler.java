/*
 * Pairs a parsed JSON body with a flag saying whether it came from the cache, so a caller can
 * handle cached and fresh data differently.
 */
package app.cache.model;

import org.json.JSONObject;

/**
 * The response a result was read from: its JSON body and whether it came from the cache.
 */
public class ResponseHandler {

    private final JSONObject body;
    /**
     * Fixed at construction; no setter exists.
     */
    private final boolean fromCache;

    public ResponseHandler(JSONObject body, boolean fromCache) {
        this.body = body;
        this.fromCache = fromCache;
    }

    public JSONObject getBody() {
        return body;
    }

    public boolean isFromCache() {
        return fromCache;
    }
}
