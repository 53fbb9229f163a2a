package app.cache;

import app.cache.db.config.CacheConfig;

/**
 * Every setter writes static CacheConfig fields, so settings apply process-wide and the last call
 * wins.
 */
public class CacheConfigurator {

    /**
     * Configures the cache name
     * @param cacheName : name of the custom cache
     */

    public static void setCacheName(String cacheName) {
        CacheConfig.cacheName = cacheName;
    }

    /**
     * Configures the base URL and the cache flags
     * @param BaseURL: {@link String} baseUrl, unless the system property content.baseUrl is set
     * @param useCache : stored in {@link CacheConfig#useCache}
     * @param forceRefresh : stored in {@link CacheConfig#forceRefresh}
     */

    public static void configure(String BaseURL, boolean useCache, boolean forceRefresh) {
        CacheConfig.baseUrl = System.getProperty("content.baseUrl", BaseURL);
        CacheConfig.useCache = useCache;
        CacheConfig.forceRefresh = forceRefresh;
    }
}
