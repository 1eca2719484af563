// Stand-in for the maker's engine: the layout, build and file map data read from JSON raw resources.
package com.welronix.system.layout;

import android.content.res.Resources;

import com.welronix.system.ConcreteApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Static access to the loaded layout data. Each raw resource is parsed once, on first use,
 * by whichever thread asks first.
 */
public class Layout {
    private static LayoutDictionary defaultProperties;
    private static LayoutDictionary build;
    private static LayoutDictionary universalFileMap;

    private Layout() {
    }

    /** The layout tree of raw resource "layout". */
    public static synchronized LayoutDictionary getDefaultProperties() {
        if (defaultProperties == null) {
            defaultProperties = new LayoutDictionary(readRawJson("layout"));
        }
        return defaultProperties;
    }

    /** The build info of raw resource "build". */
    public static synchronized LayoutDictionary getBuild() {
        if (build == null) {
            build = new LayoutDictionary(readRawJson("build"));
        }
        return build;
    }

    /** Logical file name to raw file name: "fam_" plus the device language, else "fam_en". */
    public static synchronized LayoutDictionary getUniversalFileMap() {
        if (universalFileMap == null) {
            String name = "fam_" + Locale.getDefault().getLanguage();
            if (rawId(name) == 0) {
                name = "fam_en";
            }
            universalFileMap = new LayoutDictionary(readRawJson(name));
        }
        return universalFileMap;
    }

    /** The id of raw resource name in the application's package, or 0 when there is none. */
    static int rawId(String name) {
        ConcreteApplication app = ConcreteApplication.getConcreteApplication();
        return app.getResources().getIdentifier(name, "raw", app.getPackage());
    }

    /** Parses raw resource name (without extension) as one JSON object. */
    public static JSONObject readRawJson(String name) {
        int id = rawId(name);
        if (id == 0) {
            throw new IllegalStateException("No raw resource named " + name);
        }
        Resources resources = ConcreteApplication.getConcreteApplication().getResources();
        try (InputStream in = resources.openRawResource(id)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read raw resource " + name, e);
        }
    }
}
