package com.soltelio.radiobruno.CC;

/**
 * Values passed to app.cache.CacheConfigurator in App.onCreate: primaryKey is the content
 * service's address (configure), secondaryKey the cache name. They are read once, at startup.
 */
public class AppKeys {
    public static String primaryKey = "YOUR_PRIMARY_KEY";
    public static String secondaryKey = "YOUR_SECONDARY_KEY";
}
