package com.soltelio.radiobruno.CC;

/**
 * Values passed to k.a.b.d in App.onCreate. They are read once, at startup.
 */
public class AppKeys {
    public static String primaryKey = "YOUR_PRIMARY_KEY";
    public static String secondaryKey = "YOUR_SECONDARY_KEY";
}
