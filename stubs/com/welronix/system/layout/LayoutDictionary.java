// Stand-in for the maker's engine: one dictionary of the layout data, over a parsed JSON object.
package com.welronix.system.layout;

import com.welronix.util.Insets;
import com.welronix.util.Point;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read-only view of a JSON object. Points are [x, y] and insets [top, left, bottom, right];
 * a missing value reads as the given default, or 0.
 */
public class LayoutDictionary {
    private final JSONObject values;

    LayoutDictionary(JSONObject values) {
        this.values = values;
    }

    /**
     * The dictionary at a dotted path such as "ui.MainScene". When it is missing: null, or an
     * empty dictionary if createIfMissing.
     */
    public LayoutDictionary getChildDictionary(String dottedPath, boolean createIfMissing) {
        JSONObject child = values;
        for (String part : dottedPath.split("\\.")) {
            child = child.optJSONObject(part);
            if (child == null) {
                return createIfMissing ? new LayoutDictionary(new JSONObject()) : null;
            }
        }
        return new LayoutDictionary(child);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return values.optInt(key, defaultValue);
    }

    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    public float getFloat(String key, float defaultValue) {
        return (float) values.optDouble(key, defaultValue);
    }

    /** A new point from [x, y]; (0, 0) when missing. */
    public Point getPoint(String key) {
        return getPoint(key, 0, 0);
    }

    /** A new point from [x, y]; (defaultX, defaultY) when missing. */
    public Point getPoint(String key, int defaultX, int defaultY) {
        JSONArray array = values.optJSONArray(key);
        if (array == null) {
            return new Point.Int(defaultX, defaultY);
        }
        return new Point.Int(array.optInt(0), array.optInt(1));
    }

    public String getString(String key, String defaultValue) {
        return values.optString(key, defaultValue);
    }

    /** Insets from [top, left, bottom, right]; all 0 when missing. */
    public Insets getInsets(String key) {
        JSONArray array = values.optJSONArray(key);
        if (array == null) {
            return new Insets.Int(0, 0, 0, 0);
        }
        return new Insets.Int(array.optInt(0), array.optInt(1), array.optInt(2), array.optInt(3));
    }

    /** The raw value (a String for a file map entry), or null when missing. */
    public Object get(String key) {
        Object value = values.opt(key);
        return value == JSONObject.NULL ? null : value;
    }
}
