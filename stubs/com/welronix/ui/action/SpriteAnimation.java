// Stand-in for the maker's engine: shows a list of images on a sprite, one after another.
package com.welronix.ui.action;

import com.welronix.ui.node.Sprite;

import java.util.Vector;

public class SpriteAnimation extends BezierAction {
    private final Sprite sprite;
    private final Vector<String> frames;
    private int shown = -1;

    public SpriteAnimation(float secondsPerFrame, Sprite sprite, Vector<String> frames) {
        super(secondsPerFrame * frames.size(), new float[][] { { 0, frames.size() } });
        this.sprite = sprite;
        this.frames = new Vector<String>(frames);
    }

    protected void update(float[] values) {
        int frame = Math.min((int) values[0], frames.size() - 1);
        if (frame != shown) {
            shown = frame;
            sprite.setImage(frames.elementAt(frame));
        }
    }
}
