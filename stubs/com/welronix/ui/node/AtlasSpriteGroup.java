// Stand-in for the maker's engine: a view holding AtlasSprites of one atlas; touches are not passed to them.
package com.welronix.ui.node;

import com.welronix.ui.TextureAtlas;
import com.welronix.ui.View;

public class AtlasSpriteGroup extends View {
    private final TextureAtlas atlas;

    public AtlasSpriteGroup(String atlasFileName) {
        this(TextureAtlas.getAtlasNamed(atlasFileName));
    }

    public AtlasSpriteGroup(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public TextureAtlas getAtlas() {
        return atlas;
    }
}
