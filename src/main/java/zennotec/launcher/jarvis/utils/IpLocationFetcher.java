package zennotec.launcher.jarvis.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import zennotec.launcher.jarvis.Constants;

/**
 * Finds the city of this device from its IP address. The lookup service (the ip-api JSON form,
 * {"status", "city", "countryCode"}) is a setting: by default the replacement server behind
 * Constants.BASE_URL.
 */
public class IpLocationFetcher {

    public interface OnLocationFetchedListener {
        /** On the main thread; city and countryCode are null when the lookup failed. */
        void onLocationFetched(String city, String countryCode);
    }

    public static void fetchLocation(OnLocationFetchedListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String city = null, country = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(Constants.BASE_URL + "json").openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
                if ("success".equals(json.optString("status")) && !json.optString("city").isEmpty()) {
                    city = json.getString("city");
                    country = json.optString("countryCode");
                }
            } catch (Exception e) {
                Log.e("IpLocationFetcher", "Location lookup failed", e);
            }
            String finalCity = city, finalCountry = country;
            main.post(() -> listener.onLocationFetched(finalCity, finalCountry));
        }).start();
    }
}
