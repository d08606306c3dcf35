/*
 * Replacement for the kwabenaberko OpenWeatherMap client, which no registry serves here (see
 * README, stubs/): only what the widgets call. It GETs the current-weather API,
 * <base>data/2.5/weather?q=<city>&units=<units>&appid=<key>, from the system property
 * jarvis.server when set (the replacement server on this machine), else from OpenWeatherMap.
 */
package com.kwabenaberko.openweathermaplib.model.common;

import org.json.JSONObject;

public class Weather {
    private final String description;
    private final String icon;

    public Weather(JSONObject json) {
        description = json.optString("description");
        icon = json.optString("icon");
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
