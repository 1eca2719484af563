// Stand-in for the maker's engine: localised string tables, JSON raw resources found through the file map.
package com.welronix.system;

import com.welronix.system.layout.Layout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One string table: a JSON object of key to text. The table's raw file is the universal file
 * map's entry for the table name; it is read on first use.
 */
public class StringFetcher {
    private final String tableName;
    private JSONObject strings;

    private StringFetcher(String tableName) {
        this.tableName = tableName;
    }

    public static StringFetcher getStringFetcher(String tableName) {
        return new StringFetcher(tableName);
    }

    /** The text for key, or the key itself when the table has none. */
    public String getString(String key) {
        Object value = getStrings().opt(key);
        return value instanceof String ? (String) value : key;
    }

    /** The array value for key as strings, or null when the table has none. */
    public String[] getStringArray(String key) {
        JSONArray array = getStrings().optJSONArray(key);
        if (array == null) {
            return null;
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    private synchronized JSONObject getStrings() {
        if (strings == null) {
            strings = load();
        }
        return strings;
    }

    private JSONObject load() {
        Object fileName = Layout.getUniversalFileMap().get(tableName);
        if (!(fileName instanceof String)) {
            throw new IllegalStateException("No file map entry for string table " + tableName);
        }
        String file = (String) fileName;
        int dot = file.lastIndexOf('.');
        return Layout.readRawJson(dot < 0 ? file : file.substring(0, dot));
    }
}
