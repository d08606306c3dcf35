/*
 * Replacement for the Firebase Realtime Database client, which no registry serves here (see
 * README, stubs/). It reads a node over the database's REST form, <url>/<path>.json, from the
 * URL of the app's firebase_database_url string (the system property jarvis.server overrides it),
 * which points at the replacement server on this machine.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
