/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics): plain local
 * replacement, because Firebase cannot start here without Google services. It keeps what it is
 * given in memory (public fields, stand-in only) and sends nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** Every logged event: its name and its parameters, in order. */
    public final List<Map.Entry<String, Bundle>> loggedEvents = Collections.synchronizedList(new ArrayList<>());
    /** The last value given to setAnalyticsCollectionEnabled; null until then. */
    public volatile Boolean analyticsCollectionEnabled;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        analyticsCollectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new AbstractMap.SimpleImmutableEntry<>(name, params));
    }
}
