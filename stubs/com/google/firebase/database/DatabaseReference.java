/*
 * Replacement for the Firebase Realtime Database client, which no registry serves here (see
 * README, stubs/). It reads a node over the database's REST form, <url>/<path>.json, from the
 * URL of the app's firebase_database_url string (the system property jarvis.server overrides it),
 * which points at the replacement server on this machine.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DatabaseReference {
    private final String location;

    DatabaseReference(String location) {
        this.location = location;
    }

    /** Reads the node once off the main thread and answers on it. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(location + ".json").openConnection();
                if (connection.getResponseCode() != 200) throw new Exception("HTTP " + connection.getResponseCode());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                Object value = new JSONTokener(new String(out.toByteArray(), StandardCharsets.UTF_8)).nextValue();
                DataSnapshot snapshot = new DataSnapshot(value);
                main.post(() -> listener.onDataChange(snapshot));
            } catch (Exception e) {
                main.post(() -> listener.onCancelled(new DatabaseError(e.toString())));
            }
        }).start();
    }
}
