// Stand-in for the maker's engine: an image file, found through the universal file map and decoded to a bitmap.
package com.welronix.system;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welronix.system.layout.Layout;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

/** Images are shared while anything uses them; deleteUnused forgets those no longer used. */
public class Image {
    private static final HashMap<String, WeakReference<Image>> loaded = new HashMap<String, WeakReference<Image>>();

    private final String name;
    private final Bitmap bitmap;

    private Image(String name, Bitmap bitmap) {
        this.name = name;
        this.bitmap = bitmap;
    }

    public static synchronized Image getImage(String fileName) {
        WeakReference<Image> ref = loaded.get(fileName);
        Image image = ref == null ? null : ref.get();
        if (image == null) {
            try (InputStream in = openFile(fileName)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IllegalStateException("Cannot decode image " + fileName);
                }
                image = new Image(fileName, bitmap);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read image " + fileName, e);
            }
            loaded.put(fileName, new WeakReference<Image>(image));
        }
        return image;
    }

    /** Forgets the images that nothing uses any more. */
    public static synchronized void deleteUnused() {
        for (Iterator<WeakReference<Image>> i = loaded.values().iterator(); i.hasNext();) {
            if (i.next().get() == null) {
                i.remove();
            }
        }
    }

    /** Opens the raw resource that the file map gives for a logical file name. */
    static InputStream openFile(String fileName) {
        ConcreteApplication app = ConcreteApplication.getConcreteApplication();
        Object mapped = Layout.getUniversalFileMap().get(fileName);
        if (!(mapped instanceof String)) {
            throw new IllegalStateException("No file map entry for " + fileName);
        }
        String file = (String) mapped;
        int id = app.getResources().getIdentifier(file.substring(0, file.lastIndexOf('.')), "raw", app.getPackage());
        if (id == 0) {
            throw new IllegalStateException("No raw resource " + file + " for " + fileName);
        }
        return app.getResources().openRawResource(id);
    }

    public String getName() {
        return name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
