// Stand-in for the maker's engine: a named font; its typeface file comes from the file map, its size and colour from the layout's fonts dictionary.
package com.welronix.system;

import android.graphics.Color;
import android.graphics.Typeface;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Builds each named font on first request and keeps it for later calls: size and colour come from
 * the layout's fonts entry (20 and white when missing), and each file-map entry's typeface is
 * loaded once, after being copied to the cache folder if absent.
 */
public class ConcreteFont {
    private static final HashMap<String, ConcreteFont> fonts = new HashMap<String, ConcreteFont>();
    private static final HashMap<Object, Typeface> typefaces = new HashMap<Object, Typeface>();

    private final Typeface typeface;
    private final float size;
    private final int color;

    private ConcreteFont(Typeface typeface, float size, int color) {
        this.typeface = typeface;
        this.size = size;
        this.color = color;
    }

    public static synchronized ConcreteFont getFont(String name) {
        ConcreteFont font = fonts.get(name);
        if (font == null) {
            LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("fonts." + name, true);
            String color = dict.getString("color", "#FFFFFF");
            font = new ConcreteFont(loadTypeface(name), dict.getFloat("size", 20), Color.parseColor(color));
            fonts.put(name, font);
        }
        return font;
    }

    /** Copies the font file to the cache folder, as Android loads typefaces from files; fonts that share a file share it. */
    private static Typeface loadTypeface(String name) {
        Object mapped = Layout.getUniversalFileMap().get(name);
        Typeface typeface = typefaces.get(mapped);
        if (typeface != null) {
            return typeface;
        }
        File file = new File(ConcreteApplication.getConcreteApplication().getCacheDir(), "font-" + mapped);
        if (!file.exists()) {
            try (InputStream in = Image.openFile(name); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read font " + name, e);
            }
        }
        typeface = Typeface.createFromFile(file);
        typefaces.put(mapped, typeface);
        return typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public float getSize() {
        return size;
    }

    public int getColor() {
        return color;
    }
}
