/*
 * Stand-in for Firebase Cloud Messaging, which no registry serves here (see README, stubs/). The
 * service base class: the platform (or a test) hands each message to onMessageReceived and each
 * new token to onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
