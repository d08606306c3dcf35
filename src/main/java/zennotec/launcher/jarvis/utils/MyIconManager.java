/*
 * Maps app components to icons taken from an installed icon pack. load reads the pack's appfilter
 * mapping, from its compiled xml resource or else from its assets, into a static map from
 * component strings to drawable names. It also keeps the pack's Resources in a static field. The
 * lookup methods call load lazily on first use and then resolve names through those Resources. The
 * cache does not record which pack it came from, so clearIconPackStuff has to run before another
 * pack is used.
 */
package zennotec.launcher.jarvis.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyIconManager {

    private static final String TAG = "IconPackManager";
    /**
     * Holds the Resources of the pack last passed to load; null until load has resolved a package.
     */
    private static Resources iconPackres = null;
    /**
     * Keys are the appfilter component attribute, such as
     * "ComponentInfo{com.example/com.example.Main}", and values are drawable names inside the
     * pack.
     */
    private static final HashMap<String, String> mPackagesDrawables = new HashMap<>();
    /**
     * Set only once a parse finishes without an exception. A failed load leaves it false, so the
     * next lookup tries again.
     */
    private static boolean mLoaded;

    // Clear all cached icon data
    public static void clearIconPackStuff() {
        mLoaded = false;
        // iconPackres is kept here; the next load replaces it.
        mPackagesDrawables.clear();
    }

    // Get drawable icon for package from icon pack
    public static Drawable getDrawableIconForPackage2(Context context, String iconPack, String pname, String aname, Drawable defaultDrawable) {
        if (!mLoaded) load(context, iconPack);
        // The key follows the appfilter text format, so it only matches entries written with
        // exactly this package and class name.
        String key = "ComponentInfo{" + pname + "/" + aname + "}";
        String name = mPackagesDrawables.get(key);
        if (null != name) {
            // This can still return null when the mapped name has no drawable in the pack. The
            // default is returned only when the component has no mapping at all.
            return loadDrawable(name, iconPack);
        }
        return defaultDrawable;
    }

    // Get drawable resource ID for package icon
    public static int getDrawableId(Activity context, String iconPack, String pname, String aname, Drawable defaultDrawable) {
        if (!mLoaded) load(context, iconPack);
        String key = "ComponentInfo{" + pname + "/" + aname + "}";
        String name = mPackagesDrawables.get(key);
        if (name != null) {
            // Returns 0 when the mapped name has no drawable in the pack, because getIdentifier
            // reports a missing resource as 0.
            return iconPackres.getIdentifier(name, "drawable", iconPack);
        } else if (key != null) {
            // Builds a fallback name from the key. "ComponentInfo{com.example/com.example.Main}"
            // becomes "com_example_com_example_main", lowercased using the root locale.
            int start = key.indexOf("{") + 1;
            int end = key.indexOf("}", start);
            if (end > start && iconPackres != null) {
                String icn = key.substring(start, end).toLowerCase(Locale.ROOT)
                        .replace(".", "_").replace("/", "_");
                // Only a positive identifier counts as found, since getIdentifier returns 0 when
                // nothing matches.
                if (iconPackres.getIdentifier(icn, "drawable", iconPack) > 0) {
                    return iconPackres.getIdentifier(icn, "drawable", iconPack);
                }
            }
            return 0;
        }
        return 0;
    }

    // Load icon pack and parse appfilter.xml
    public static void load(Context context, String iconPack) {
        if (context == null) return;
        XmlResourceParser appfilterxml = null;
        InputStream appfilterstream = null;
        try {
            XmlPullParser xpp = null;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();

            // Throws NameNotFoundException when the pack is not installed. Parsing is then skipped
            // and mLoaded stays false.
            iconPackres = context.getPackageManager().getResourcesForApplication(iconPack);
            int appfilterid = iconPackres.getIdentifier("appfilter", "xml", iconPack);
            if (appfilterid > 0) {
                // An XmlResourceParser is itself an XmlPullParser, so it replaces the fresh
                // parser. It is also kept in appfilterxml so the finally block can close it.
                xpp = appfilterxml = iconPackres.getXml(appfilterid);
            } else {
                try {
                    iconPackres = context.getPackageManager().getResourcesForApplication(iconPack);
                    // A pack without a compiled xml resource may ship appfilter.xml as a raw
                    // asset, which is parsed here as UTF-8.
                    appfilterstream = iconPackres.getAssets().open("appfilter.xml");

                    factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    xpp = factory.newPullParser();
                    xpp.setInput(appfilterstream, "utf-8");
                } catch (IOException e) {
                    Log.d(TAG, "No appfilter.xml file");
                }
            }

            if (xpp != null) {
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        // Each item tag gives one component-to-drawable pair; every other tag is
                        // passed over.
                        if (xpp.getName().equals("item")) {
                            String component = null;
                            String drawable = null;

                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                if (xpp.getAttributeName(i).equals("component")) {
                                    component = xpp.getAttributeValue(i);
                                } else if (xpp.getAttributeName(i).equals("drawable")) {
                                    drawable = xpp.getAttributeValue(i);
                                }
                            }
                            // The first entry for a component wins and later duplicates are
                            // ignored. Entries from an earlier load also stay unless
                            // clearIconPackStuff ran first.
                            if (!mPackagesDrawables.containsKey(component))
                                mPackagesDrawables.put(component, drawable);
                        }
                    }
                    eventType = xpp.next();
                }
            }
            mLoaded = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Cannot load icon pack");
        } catch (XmlPullParserException e) {
            Log.d(TAG, "Cannot parse icon pack appfilter.xml");
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            // Both possible sources are closed whether parsing succeeded or threw.
            if (appfilterxml != null) appfilterxml.close();
            if (appfilterstream != null) {
                try {
                    appfilterstream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // Load drawable by name from icon pack
    public static Drawable loadDrawable(String drawableName, String iconPack) {
        if (iconPackres != null) {
            // The name is looked up among the pack package's drawables. A missing name, or a
            // resource that fails to load, gives null instead of an exception.
            int id = iconPackres.getIdentifier(drawableName, "drawable", iconPack);
            if (id > 0) {
                try {
                    return iconPackres.getDrawable(id);
                } catch (Resources.NotFoundException ignored) {
                }
            }
        }
        return null;
    }
}
