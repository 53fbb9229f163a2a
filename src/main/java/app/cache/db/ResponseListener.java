/*
 * Callback interface that receives a CachedResponse through deliver.
 */
package app.cache.db;

import app.cache.model.CachedResponse;

public interface ResponseListener {

    void deliver(CachedResponse cached);
}
