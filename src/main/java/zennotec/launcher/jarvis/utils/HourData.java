/*
 * Holds one hour's forecast values, each set on its own; with no getters here, unset fields stay
 * null or zero.
 */
package zennotec.launcher.jarvis.utils;

/**
 * One hour of a forecast day.
 */
public class HourData {
    private String time;
    /**
     * The two temperatures are stored separately; neither setter derives the other.
     */
    private double temp_c;
    private double temp_f;
    /**
     * The chances are whole ints here, unlike ForecastDayData's string chances.
     */
    private int chance_of_rain;
    private int chance_of_snow;
    private String conditionText;
    private String conditionIcon;

    public void setTime(String time) {
        this.time = time;
    }

    public void setTemp_c(double temp_c) {
        this.temp_c = temp_c;
    }

    public void setTemp_f(double temp_f) {
        this.temp_f = temp_f;
    }

    public void setChance_of_rain(int chance_of_rain) {
        this.chance_of_rain = chance_of_rain;
    }

    public void setChance_of_snow(int chance_of_snow) {
        this.chance_of_snow = chance_of_snow;
    }

    public void setConditionText(String conditionText) {
        this.conditionText = conditionText;
    }

    public void setConditionIcon(String conditionIcon) {
        this.conditionIcon = conditionIcon;
    }
}
