/*
 * Turns incoming Firebase Cloud Messaging notification payloads into local notifications on one
 * high-importance channel. A message with an image URL is downloaded on a background thread and
 * shown in big picture style, or as text if no bitmap results. A message without an image URL is
 * shown as text straight away. Every notification opens MainActivity when tapped and takes the
 * current time as its id, so a new one normally adds an entry rather than replacing the last.
 */
package zennotec.launcher.jarvis.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import zennotec.launcher.jarvis.MainActivity;
import zennotec.launcher.jarvis.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Opens the URL, decodes the response body with BitmapFactory and returns the result. Any
     * error, such as a malformed URL or a network failure, is printed and yields null. The
     * connection is disconnected in every case. This does blocking network I/O, so it must run off
     * the main thread.
     */
    private Bitmap getBitmapFromURL(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }
        return bitmap;
    }

    private void showImageNotification(String title, String message, String imageUrl) {
        // The download runs on a new thread because Android forbids network I/O on the main
        // thread. Posting the notification from this worker thread is allowed.
        new Thread(() -> {
            Bitmap bitmap = getBitmapFromURL(imageUrl);

            // A null bitmap covers both a failed download and data that BitmapFactory cannot
            // decode.
            if (bitmap == null) {
                // fallback to text if image fails
                showTextNotification(title, message);
                return;
            }

            String CHANNEL_ID = "jarvis_channel";
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Create channel for Android 8+
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Jarvis Alerts",
                    NotificationManager.IMPORTANCE_HIGH
            );
            // Creating a channel whose id already exists keeps the user's settings for it, so
            // repeating this on every message is harmless.
            notificationManager.createNotificationChannel(channel);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_notification) // ✅ your own white icon
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setContentIntent(openApp())
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(bitmap)
                                    .setSummaryText(message))
                            .setLargeIcon(bitmap); // small right-side preview

            // The id is the current time in milliseconds cut to an int, so notifications usually
            // get distinct ids and stack instead of overwriting each other.
            notificationManager.notify((int) System.currentTimeMillis(), builder.build());
        }).start();
    }

    /**
     * Uses the same channel and builder setup as the image path, minus the picture style, and runs
     * on the caller's thread.
     */
    private void showTextNotification(String title, String message) {
        String CHANNEL_ID = "jarvis_channel";
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Jarvis Alerts",
                NotificationManager.IMPORTANCE_HIGH
        );
        notificationManager.createNotificationChannel(channel);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification) // ✅ ensures your custom icon
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(openApp())
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /** A tap on the notification opens the launcher. */
    private PendingIntent openApp() {
        Intent open = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and an equal Intent, the same PendingIntent is returned each time.
        // Newer Android versions require FLAG_IMMUTABLE or FLAG_MUTABLE to be set.
        return PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        RemoteMessage.Notification notif = message.getNotification();
        // Data-only messages carry no notification part and are ignored.
        if (notif == null) return;

        String title = notif.getTitle();
        String body = notif.getBody();
        // getImageUrl returns a Uri, which is turned into text only when it is present.
        String imageUrl = notif.getImageUrl() != null ? notif.getImageUrl().toString() : null;

        if (imageUrl != null && !imageUrl.isEmpty()) {
            showImageNotification(title, body, imageUrl);
        } else {
            showTextNotification(title, body);
        }
    }

    @Override
    public void onNewToken(String token) {
        // The refreshed registration token is only logged; nothing in this class sends it
        // anywhere.
        Log.d("FCM", "Refreshed token: " + token);
    }
}
