/*
 * Holds one forecast day as plain fields filled through setters. It has no getters and checks
 * nothing, so any field not set stays null or zero. The daily chances of rain and snow are kept as
 * strings, while HourData keeps its chances as ints.
 */
package zennotec.launcher.jarvis.utils;

import java.util.List;

/**
 * One day of the forecast WeatherData parses: temperatures, chances, condition, astro times and hours.
 */
public class ForecastDayData {
    private String date;
    private double minTemp;
    private double maxTemp;
    private double avgTemp;
    private String dailyChanceOfRain;
    private String dailyChanceOfSnow;
    private String conditionText;
    private String conditionIcon;
    /**
     * The astro times sit in their own AstroData object; the hours list is kept as the same
     * reference the setter receives.
     */
    private AstroData astro;
    private List<HourData> hourlyList;

    public void setDate(String date) {
        this.date = date;
    }

    public void setMinTemp(double minTemp) {
        this.minTemp = minTemp;
    }

    public void setMaxTemp(double maxTemp) {
        this.maxTemp = maxTemp;
    }

    public void setAvgTemp(double avgTemp) {
        this.avgTemp = avgTemp;
    }

    public void setDailyChanceOfRain(String dailyChanceOfRain) {
        this.dailyChanceOfRain = dailyChanceOfRain;
    }

    public void setDailyChanceOfSnow(String dailyChanceOfSnow) {
        this.dailyChanceOfSnow = dailyChanceOfSnow;
    }

    public void setConditionText(String conditionText) {
        this.conditionText = conditionText;
    }

    public void setConditionIcon(String conditionIcon) {
        this.conditionIcon = conditionIcon;
    }

    public void setAstro(AstroData astro) {
        this.astro = astro;
    }

    public void setHourlyList(List<HourData> hourlyList) {
        this.hourlyList = hourlyList;
    }
}
