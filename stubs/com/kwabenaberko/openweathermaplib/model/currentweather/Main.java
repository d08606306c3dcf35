/*
 * Replacement for the kwabenaberko OpenWeatherMap client, which no registry serves here (see
 * README, stubs/): only what the widgets call. It GETs the current-weather API,
 * <base>data/2.5/weather?q=<city>&units=<units>&appid=<key>, from the system property
 * jarvis.server when set (the replacement server on this machine), else from OpenWeatherMap.
 */
package com.kwabenaberko.openweathermaplib.model.currentweather;

import org.json.JSONObject;

public class Main {
    private final double temp, feelsLike, tempMin, tempMax, pressure, humidity;

    public Main(JSONObject json) {
        temp = json.optDouble("temp");
        feelsLike = json.optDouble("feels_like");
        tempMin = json.optDouble("temp_min");
        tempMax = json.optDouble("temp_max");
        pressure = json.optDouble("pressure");
        humidity = json.optDouble("humidity");
    }

    public double getTemp() {
        return temp;
    }

    public double getFeelsLike() {
        return feelsLike;
    }

    public double getTempMin() {
        return tempMin;
    }

    public double getTempMax() {
        return tempMax;
    }

    public double getPressure() {
        return pressure;
    }

    public double getHumidity() {
        return humidity;
    }
}
