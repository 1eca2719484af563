// Stand-in for the maker's engine: an atlas of named frames; each frame name is an image in the universal file map.
package com.welronix.ui;

import com.welronix.system.Image;

import java.util.HashMap;

public class TextureAtlas {
    private static final HashMap<String, TextureAtlas> atlases = new HashMap<String, TextureAtlas>();

    private final String name;

    private TextureAtlas(String name) {
        this.name = name;
    }

    public static synchronized TextureAtlas getAtlasNamed(String name) {
        TextureAtlas atlas = atlases.get(name);
        if (atlas == null) {
            atlas = new TextureAtlas(name);
            atlases.put(name, atlas);
        }
        return atlas;
    }

    public Image getFrame(String frameName) {
        return Image.getImage(frameName);
    }

    public String getName() {
        return name;
    }
}
