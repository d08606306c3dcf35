package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import zennotec.launcher.jarvis.MyApplication;

/**
 * Keeps ordered string lists (home slots, folders, categories, locked apps…) in the preferences,
 * one JSON array per key. Order and duplicates are kept as saved.
 */
public class ArrayHelper {
    private final SharedPreferences prefs;

    public ArrayHelper(Context context) {
        prefs = MyApplication.getPrefs(context);
    }

    /** The saved list, or an empty one when nothing is saved under the key. */
    public ArrayList<String> getArray(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // An unreadable value reads as an empty list
        }
        return list;
    }

    public void saveArray(String key, ArrayList<String> list) {
        prefs.edit().putString(key, new JSONArray(list).toString()).apply();
    }
}
