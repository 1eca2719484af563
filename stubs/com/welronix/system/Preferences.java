// Stand-in for the maker's engine: persistent key/value preferences over Android SharedPreferences.
package com.welronix.system;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's settings, kept in the running activity's shared preferences file "preferences".
 * A missing boolean reads false, a missing int 0 and a missing String null.
 */
public class Preferences {
    private static final String FILE_NAME = "preferences";

    private final SharedPreferences store;

    private Preferences(SharedPreferences store) {
        this.store = store;
    }

    /** The preferences of the running application. */
    public static Preferences getSharedPreferences() {
        ConcreteApplication app = ConcreteApplication.getConcreteApplication();
        return new Preferences(app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key) {
        return store.getBoolean(key, false);
    }

    public int getInt(String key) {
        return store.getInt(key, 0);
    }

    public String getString(String key) {
        return store.getString(key, null);
    }

    public void set(String key, boolean value) {
        store.edit().putBoolean(key, value).apply();
    }

    public void set(String key, int value) {
        store.edit().putInt(key, value).apply();
    }

    public void set(String key, String value) {
        store.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        store.edit().remove(key).apply();
    }

    /** Stores the value (as a float) only when the key has none yet. */
    public void setDefault(String key, double value) {
        if (!store.contains(key)) {
            store.edit().putFloat(key, (float) value).apply();
        }
    }

    /** Stores the value only when the key has none yet. */
    public void setDefault(String key, int value) {
        if (!store.contains(key)) {
            store.edit().putInt(key, value).apply();
        }
    }
}
