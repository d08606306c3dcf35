/*
 * Replacement for the Firebase Realtime Database client, which no registry serves here (see
 * README, stubs/). It reads a node over the database's REST form, <url>/<path>.json, from the
 * URL of the app's firebase_database_url string (the system property jarvis.server overrides it),
 * which points at the replacement server on this machine.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseDatabase {
    private final String url;

    private FirebaseDatabase(String url) {
        this.url = url.endsWith("/") ? url : url + "/";
    }

    public static FirebaseDatabase getInstance() {
        String url = System.getProperty("jarvis.server");
        if (url == null) {
            Context app = ActivityThread.currentApplication();
            url = app.getString(app.getResources().getIdentifier("firebase_database_url", "string", app.getPackageName()));
        }
        return new FirebaseDatabase(url);
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(url + path);
    }
}
