// Stand-in for the maker's engine: image memory management.
package com.welronix.ui;

import com.welronix.system.Image;

public class Texture2D {

    /** Frees the images that no sprite uses any more. */
    public static void deleteUnusedTextures() {
        Image.deleteUnused();
    }
}
