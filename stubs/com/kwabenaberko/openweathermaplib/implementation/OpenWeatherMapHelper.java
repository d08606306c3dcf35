/*
 * Replacement for the kwabenaberko OpenWeatherMap client, which no registry serves here (see
 * README, stubs/): only what the widgets call. It GETs the current-weather API,
 * <base>data/2.5/weather?q=<city>&units=<units>&appid=<key>, from the system property
 * jarvis.server when set (the replacement server on this machine), else from OpenWeatherMap.
 */
package com.kwabenaberko.openweathermaplib.implementation;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.kwabenaberko.openweathermaplib.implementation.callback.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.model.currentweather.CurrentWeather;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class OpenWeatherMapHelper {
    private final String apiKey;
    private String units = "standard";

    public OpenWeatherMapHelper(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void getCurrentWeatherByCityName(String city, CurrentWeatherCallback callback) {
        String base = System.getProperty("jarvis.server", "https://api.openweathermap.org/");
        String url = Uri.parse(base).buildUpon().appendEncodedPath("data/2.5/weather")
                .appendQueryParameter("q", city).appendQueryParameter("units", units)
                .appendQueryParameter("appid", apiKey).build().toString();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    in.close();
                }
                String body = new String(out.toByteArray(), StandardCharsets.UTF_8);
                if (code != 200) throw new IOException("HTTP " + code + " " + body);
                CurrentWeather weather = new CurrentWeather(new JSONObject(body));
                main.post(() -> callback.onSuccess(weather));
            } catch (Exception e) {
                main.post(() -> callback.onFailure(e));
            }
        }).start();
    }
}
