/*
 * A mutable holder with no constructor or checks: each of the three fields starts null and each
 * setter stores its argument as given, so readers must handle unset values.
 */
package zennotec.launcher.jarvis.diyfragments;

import android.graphics.drawable.Drawable;

/**
 * One icon pack in the picker: its icon, name and package.
 */
public class IconPackList {
    private Drawable AppImage;
    private String PackName;
    private String PackPakage;

    public Drawable getAppImage() {
        return AppImage;
    }

    public void setAppImage(Drawable appImage) {
        AppImage = appImage;
    }

    public String getPackName() {
        return PackName;
    }

    public void setPackName(String packName) {
        PackName = packName;
    }

    public String getPackPakage() {
        return PackPakage;
    }

    public void setPackPakage(String packPakage) {
        PackPakage = packPakage;
    }
}
