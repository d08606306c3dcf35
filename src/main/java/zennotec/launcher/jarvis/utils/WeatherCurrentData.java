/*
 * Holds one snapshot of current weather as text: update time, temperature in Celsius and
 * Fahrenheit, condition text and icon, and city and country. WeatherData builds it from the cached
 * forecast JSON; otherwise it is a plain getter and setter holder with no checks.
 */
package zennotec.launcher.jarvis.utils;

public class WeatherCurrentData {

    /**
     * Every value is kept as the string read from the JSON; the temperatures are not parsed into
     * numbers.
     */
    private String lastUpdated, currentTempC1, currentTempF1, currentConditionText, currentConditionIcon, currentCity, currentCountry;

    /**
     * The fields are assigned in a different order from the parameters, so callers must pass
     * values in parameter order, as WeatherData does.
     */
    public WeatherCurrentData(String lastUpdated, String currentTempC1, String currentTempF1, String currentConditionText, String currentConditionIcon, String currentCity, String currentCountry) {
        this.lastUpdated = lastUpdated;
        this.currentConditionIcon = currentConditionIcon;
        this.currentConditionText = currentConditionText;
        this.currentTempC1 = currentTempC1;
        this.currentTempF1 = currentTempF1;
        this.currentCity = currentCity;
        this.currentCountry = currentCountry;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    public String getCurrentConditionIcon() {
        return currentConditionIcon;
    }

    public String getCurrentConditionText() {
        return currentConditionText;
    }

    public String getCurrentCountry() {
        return currentCountry;
    }

    public String getCurrentTempC1() {
        return currentTempC1;
    }

    public String getCurrentTempF1() {
        return currentTempF1;
    }

    /**
     * Returned unparsed, in whatever format the last_updated field carries.
     */
    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }

    public void setCurrentConditionIcon(String currentConditionIcon) {
        this.currentConditionIcon = currentConditionIcon;
    }

    public void setCurrentConditionText(String currentConditionText) {
        this.currentConditionText = currentConditionText;
    }

    public void setCurrentCountry(String currentCountry) {
        this.currentCountry = currentCountry;
    }

    public void setCurrentTempC1(String currentTempC1) {
        this.currentTempC1 = currentTempC1;
    }

    public void setCurrentTempF1(String currentTempF1) {
        this.currentTempF1 = currentTempF1;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
