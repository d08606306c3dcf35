/*
 * Replacement for the kwabenaberko OpenWeatherMap client, which no registry serves here (see
 * README, stubs/): only what the widgets call. It GETs the current-weather API,
 * <base>data/2.5/weather?q=<city>&units=<units>&appid=<key>, from the system property
 * jarvis.server when set (the replacement server on this machine), else from OpenWeatherMap.
 */
package com.kwabenaberko.openweathermaplib.model.currentweather;

import com.kwabenaberko.openweathermaplib.model.common.Coord;
import com.kwabenaberko.openweathermaplib.model.common.Weather;
import com.kwabenaberko.openweathermaplib.model.common.Wind;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CurrentWeather {
    private final Coord coord;
    private final List<Weather> weather = new ArrayList<>();
    private final Main main;
    private final Wind wind;
    private final Sys sys;
    private final String name;

    public CurrentWeather(JSONObject json) {
        coord = new Coord(object(json, "coord"));
        JSONArray list = json.optJSONArray("weather");
        for (int i = 0; list != null && i < list.length(); i++) {
            weather.add(new Weather(list.optJSONObject(i)));
        }
        main = new Main(object(json, "main"));
        wind = new Wind(object(json, "wind"));
        sys = new Sys(object(json, "sys"));
        name = json.optString("name");
    }

    private static JSONObject object(JSONObject json, String name) {
        JSONObject child = json.optJSONObject(name);
        return child == null ? new JSONObject() : child;
    }

    public Coord getCoord() {
        return coord;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public Main getMain() {
        return main;
    }

    public Wind getWind() {
        return wind;
    }

    public Sys getSys() {
        return sys;
    }

    public String getName() {
        return name;
    }
}
