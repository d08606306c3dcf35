/*
 * Replacement for the Firebase Realtime Database client, which no registry serves here (see
 * README, stubs/). It reads a node over the database's REST form, <url>/<path>.json, from the
 * URL of the app's firebase_database_url string (the system property jarvis.server overrides it),
 * which points at the replacement server on this machine.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String child = keys.next();
                children.add(new DataSnapshot(object.opt(child)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) children.add(new DataSnapshot(array.opt(i)));
            }
        }
        return children;
    }

    /**
     * Maps a JSON object onto a class with a no-argument constructor, through its setters or its
     * fields of the same names, as the database client does.
     */
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof JSONObject)) return type.isInstance(value) ? type.cast(value) : null;
        JSONObject object = (JSONObject) value;
        try {
            T result = type.getDeclaredConstructor().newInstance();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String name = keys.next();
                set(result, name, object.get(name));
            }
            return result;
        } catch (ReflectiveOperationException | org.json.JSONException e) {
            throw new DatabaseException("Can't convert to " + type.getName() + ": " + e);
        }
    }

    private static void set(Object target, String name, Object json) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                method.invoke(target, convert(json, method.getParameterTypes()[0]));
                return;
            }
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, convert(json, field.getType()));
                return;
            } catch (NoSuchFieldException ignored) {
            }
        }
    }

    private static Object convert(Object json, Class<?> type) {
        if (json == JSONObject.NULL) return null;
        if (type == String.class) return json.toString();
        if (json instanceof Number) {
            Number n = (Number) json;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
        }
        return json;
    }
}
