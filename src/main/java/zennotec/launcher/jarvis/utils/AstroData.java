/*
 * Holds the four times of one day as plain strings, set one by one through setters; nothing here
 * parses or checks them.
 */
package zennotec.launcher.jarvis.utils;

/**
 * Sunrise, sunset, moonrise and moonset of one forecast day.
 */
public class AstroData {
    private String sunrise;
    private String sunset;
    private String moonrise;
    private String moonset;

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public void setMoonrise(String moonrise) {
        this.moonrise = moonrise;
    }

    public void setMoonset(String moonset) {
        this.moonset = moonset;
    }
}
