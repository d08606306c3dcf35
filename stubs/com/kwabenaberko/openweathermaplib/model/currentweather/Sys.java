/*
 * Replacement for the kwabenaberko OpenWeatherMap client, which no registry serves here (see
 * README, stubs/): only what the widgets call. It GETs the current-weather API,
 * <base>data/2.5/weather?q=<city>&units=<units>&appid=<key>, from the system property
 * jarvis.server when set (the replacement server on this machine), else from OpenWeatherMap.
 */
package com.kwabenaberko.openweathermaplib.model.currentweather;

import org.json.JSONObject;

public class Sys {
    private final String country;

    public Sys(JSONObject json) {
        country = json.optString("country");
    }

    public String getCountry() {
        return country;
    }
}
