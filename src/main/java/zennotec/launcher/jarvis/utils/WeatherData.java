/*
 * Fetches a three-day forecast for a city from WeatherAPI through Volley, caches the response in
 * the private app file weather_data.json, and parses that file into current-weather and per-day
 * forecast objects. saveWeatherData is asynchronous and replaces the file only when a response
 * arrives and parses as JSON. The two loaders read whatever the last successful fetch stored, and
 * they return empty lists if no file exists yet or parsing fails. The fetch and the loaders share
 * only the filename.
 */
package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherData {

    /**
     * Sent as the key query parameter in every request URL.
     */
    private static final String API_KEY = "YOUR_WEATHERAPI_KEY";

    /**
     * Created lazily and reused by every fetch, bound to the application context rather than the
     * caller's context.
     */
    private static RequestQueue sQueue;

    /**
     * Synchronized so that two first calls from different threads cannot create two queues.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sQueue;
    }

    /**
     * Builds one ForecastDayData per forecastday entry, each with its astro times and its hourly
     * list. Any failure, including a missing file, is logged, and the list built so far is
     * returned, so callers get an empty or shorter list rather than an exception.
     */
    public static List<ForecastDayData> getForecastData(Context context) {
        List<ForecastDayData> forecastList = new ArrayList<>();

        try {
            FileInputStream fis = context.openFileInput("weather_data.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, which is harmless here because in JSON they are only
            // whitespace.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            fis.close();

            JSONObject root = new JSONObject(sb.toString());
            JSONObject forecast = root.getJSONObject("forecast");
            JSONArray forecastdayArray = forecast.getJSONArray("forecastday");

            for (int i = 0; i < forecastdayArray.length(); i++) {
                try {
                    JSONObject forecastDay = forecastdayArray.getJSONObject(i);

                    ForecastDayData day = new ForecastDayData();
                    day.setDate(forecastDay.getString("date"));

                    JSONObject dayObj = forecastDay.getJSONObject("day");
                    // Day-level temperatures are taken in Celsius only.
                    day.setMinTemp(dayObj.getDouble("mintemp_c"));
                    day.setMaxTemp(dayObj.getDouble("maxtemp_c"));
                    day.setAvgTemp(dayObj.getDouble("avgtemp_c"));

                    // The daily chances are read as strings, while the hourly chances below are
                    // read as ints.
                    day.setDailyChanceOfRain(dayObj.getString("daily_chance_of_rain"));
                    day.setDailyChanceOfSnow(dayObj.getString("daily_chance_of_snow"));

                    JSONObject condition = dayObj.getJSONObject("condition");
                    day.setConditionText(condition.getString("text"));
                    day.setConditionIcon(condition.getString("icon"));

                    // Astro
                    JSONObject astroObj = forecastDay.getJSONObject("astro");
                    AstroData astro = new AstroData();
                    astro.setSunrise(astroObj.getString("sunrise"));
                    astro.setSunset(astroObj.getString("sunset"));
                    astro.setMoonrise(astroObj.getString("moonrise"));
                    astro.setMoonset(astroObj.getString("moonset"));
                    day.setAstro(astro);

                    // Hourly
                    JSONArray hourArray = forecastDay.getJSONArray("hour");
                    List<HourData> hourList = new ArrayList<>();
                    for (int j = 0; j < hourArray.length(); j++) {
                        JSONObject hourObj = hourArray.getJSONObject(j);

                        HourData hour = new HourData();

                        // Only the clock time is kept; an unexpected format gives an empty string.
                        hour.setTime(getTimePart(hourObj.getString("time")));
                        hour.setTemp_c(hourObj.getDouble("temp_c"));
                        hour.setTemp_f(hourObj.getDouble("temp_f"));
                        hour.setChance_of_rain(hourObj.getInt("chance_of_rain"));
                        hour.setChance_of_snow(hourObj.getInt("chance_of_snow"));

                        JSONObject hourCondition = hourObj.getJSONObject("condition");
                        hour.setConditionText(hourCondition.getString("text"));
                        hour.setConditionIcon(hourCondition.getString("icon"));

                        hourList.add(hour);
                    }
                    day.setHourlyList(hourList);

                    forecastList.add(day);

                } catch (JSONException e) {
                    // Rethrown unchecked and caught by the outer handler, so one malformed day
                    // ends the loop: the days already added stay in the list and the later days
                    // are dropped.
                    throw new RuntimeException(e);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return forecastList;
    }

    /**
     * Returns the HH:mm part of a "date HH:mm" value. For "<date> 09:00" the split gives two parts
     * and "09:00" passes the two-digit check. "9:00", a value with extra inner spaces, a value
     * with no space, or null all return an empty string.
     */
    private static String getTimePart(String fullTime) {
        if (fullTime == null || !fullTime.contains(" ")) {
            return "";
        }

        String[] parts = fullTime.trim().split(" ");

        if (parts.length == 2 && parts[1].matches("\\d{2}:\\d{2}")) {
            return parts[1]; // return only time part
        }

        return "";
    }


    /**
     * Returns a list with at most one entry, built from the current and location objects of the
     * cached file; on any read or parse failure the list is empty.
     */
    public static ArrayList<WeatherCurrentData> loadWeatherCurrentDataFromFile(Context context) {
        ArrayList<WeatherCurrentData> cityList = new ArrayList<>();

        try {
            FileInputStream fis = context.openFileInput("weather_data.json"); // match the filename used for writing
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            fis.close();

            // Parse the JSON response
            JSONObject response = new JSONObject(sb.toString());

            // Current weather
            JSONObject current = response.getJSONObject("current");
            // Location object
            JSONObject location = response.getJSONObject("location");

            String lastUpdated = current.getString("last_updated");
            // getString in Android's org.json turns a numeric field into its text form, so numeric
            // temperatures come back as strings.
            String tempCelsius = current.getString("temp_c");
            String tempFahrenheit = current.getString("temp_f");

            JSONObject conditionObj = current.getJSONObject("condition");
            String conditionText = conditionObj.getString("text");
            String conditionIcon = conditionObj.getString("icon");

            String city = location.getString("name");
            String country = location.getString("country");

            cityList.add(new WeatherCurrentData(lastUpdated, tempCelsius, tempFahrenheit, conditionText, conditionIcon, city, country));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return cityList;
    }

    public static void saveWeatherData(Context context, String city) {
        // Uri.encode escapes spaces and reserved characters in the city name before it becomes the
        // q parameter.
        String url = "https://api.weatherapi.com/v1/forecast.json?key=" + API_KEY + "&q=" + Uri.encode(city) + "&days=3&aqi=no&alerts=no";

        // All calls share one request queue.
        RequestQueue queue = getQueue(context);

        // The call returns as soon as the request is queued; the file is written later in the
        // response callback, so loaders called before then see the previous cache.
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        // Parsing before writing means a non-JSON body throws here, and the
                        // previous file is kept.
                        JSONObject jsonObject = new JSONObject(response);
                        // Store the full JSON to a file
                        FileOutputStream fos =  context.openFileOutput("weather_data.json", Context.MODE_PRIVATE);
                        // MODE_PRIVATE replaces the old file's contents; the bytes use the
                        // platform default charset.
                        fos.write(jsonObject.toString().getBytes());
                        fos.close();
                    }catch (Exception ex) {
                        try {
                            ex.printStackTrace();
                        }catch (Exception ignore) {

                        }
                    }

                },
                error -> {
                    // Handle the error
                    Log.e("weather_error", "Error fetching weather data.");
                });

        // On a failed request nothing is written, and the old cache stays in place with only a log
        // line marking the error.
        queue.add(request);
    }
}
