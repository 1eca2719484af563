// Stand-in for the maker's engine: an image from its group's atlas; the game, not the engine, hit-tests these.
package com.welronix.ui.node;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.welronix.system.Image;
import com.welronix.ui.Node;

/** Takes input by default; the game turns it off for sprites it should skip when it hit-tests them. */
public class AtlasSprite extends Node {
    private Image image;

    /** Makes the sprite and adds it to the group. */
    public AtlasSprite(String frameName, AtlasSpriteGroup group) {
        setInteractionEnabled(true);
        group.addChild(this);
        setImage(frameName);
    }

    /** A sprite with no image until setImage once it is in a group. */
    protected AtlasSprite() {
        setInteractionEnabled(true);
    }

    /** Shows a frame of the parent group's atlas and takes its size; needs a parent group. */
    public void setImage(String frameName) {
        if (getParentNode() instanceof AtlasSpriteGroup) {
            image = ((AtlasSpriteGroup) getParentNode()).getAtlas().getFrame(frameName);
            setSize(image.getWidth(), image.getHeight());
        }
    }

    protected void drawContent(Canvas canvas, float alpha) {
        if (image != null) {
            canvas.drawBitmap(image.getBitmap(), null, new RectF(0, 0, getContentWidth(), getContentHeight()), paintFor(alpha));
        }
    }

    public String toString() {
        return super.toString() + (image == null ? "" : " " + image.getName());
    }
}
