/*
 * Static color helpers for tinting views from a stored wallpaper color. getWallpaperPrimeColor
 * applies the caller's alpha to that color and scales it with manipulateColor, or returns the
 * caller's default when no color is stored.
 */
package zennotec.launcher.jarvis.recievers;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;

import androidx.core.graphics.ColorUtils;

public class WallpaperChangeColorListener {

    private static int changeCount = 0;
    private static int primeColorGlobal;


    public static void wallpaperChangeColorListener(Activity context)
    {
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {

            }
        }, 1000);
    }


    public static int getWallpaperPrimeColor(int alpha, float percentage, int defcolor){
        // A stored value of 0 counts as "no color", so the default is returned in that case.
        if(primeColorGlobal != 0){

            // Alpha is set before scaling, and manipulateColor keeps it, so the caller's alpha
            // survives unchanged.
            return manipulateColor(ColorUtils.setAlphaComponent(primeColorGlobal, alpha), percentage);

        }
        return defcolor;
    }


    /**
     * Scales the color's red, green and blue channels by the given factor, capped at 255,
     * keeping its alpha.
     */
    public static int manipulateColor(int color, float percentage) {
        int a = Color.alpha(color);
        // For example red 200 with percentage 1.5 rounds to 300 and is cut to 255, while
        // percentage 0.5 gives 100.
        int r = Math.round(Color.red(color) * percentage);
        int g = Math.round(Color.green(color) * percentage);
        int b = Math.round(Color.blue(color) * percentage);

        return Color.argb(a,
                Math.min(r,255),
                Math.min(g,255),
                Math.min(b,255));
    }


}
