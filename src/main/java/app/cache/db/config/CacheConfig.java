package app.cache.db.config;

/**
 * Process-wide settings of the content SDK, written by app.cache.CacheConfigurator.
 */
public class CacheConfig {

    /**
     * Address of the content service, without a trailing slash; request paths are appended to it.
     */
    public static String baseUrl;

    /**
     * Prefix of the keys under which responses are cached.
     */
    public static String cacheName = "";

    /**
     * Responses are cached only when this and the call both ask for it.
     */
    public static boolean useCache;

    /**
     * When set, a cached response is never read; the service is always asked (and the answer
     * cached when caching is on).
     */
    public static boolean forceRefresh;

    /**
     * How long a cached response stays fresh, in milliseconds.
     */
    public static long maxAge = 60 * 60 * 1000L;
}
