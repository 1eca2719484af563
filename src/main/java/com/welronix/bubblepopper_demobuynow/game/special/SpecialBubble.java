package com.welronix.bubblepopper_demobuynow.game.special;

import com.welronix.bubblepopper_demobuynow.game.Bubble;
import com.welronix.bubblepopper_demobuynow.scene.GameScene;
import com.welronix.ui.Director;
import com.welronix.ui.node.AtlasSpriteGroup;

/**
 * A power-up bubble: its own image in a grid slot, at the size of the grid's plain bubbles (the
 * power-up art is drawn for the large grid). Subclasses give the image and the type codes.
 */
abstract class SpecialBubble extends Bubble {
    private final String imageName;

    /**
     * For loading: the image and size come with postLoadSetImageName.
     */
    SpecialBubble(String imageName) {
        this.imageName = imageName;
    }

    /**
     * Puts the special in its slot, since nothing else places a special whose cell does not move.
     * One that appears in a game glows there.
     */
    SpecialBubble(String imageName, int row, int column, boolean smaller, AtlasSpriteGroup group, boolean inGame) {
        super(imageName, smaller, group);
        this.imageName = imageName;
        this.row = row;
        this.column = column;
        fitToGrid();
        updatePosition();
        if (inGame) {
            // The glow is placed by its corner, so the slot's corner centres it on the slot.
            ((GameScene) Director.getCurrentScene()).newSpecialGlow(column * unscaledWidth, row * unscaledHeight);
        }
    }

    /**
     * Measures a plain bubble of the same grid, then shows the own image stretched to that size.
     */
    private void fitToGrid() {
        setImage(isSmallerBubble ? SMALLER_IMAGE_NAMES[0] : IMAGE_NAMES[0]);
        unscaledWidth = getWidth();
        unscaledHeight = getHeight();
        setImage(imageName);
        setSize(unscaledWidth, unscaledHeight);
    }

    @Override
    public void postLoadSetImageName() {
        if (getParentNode() != null) {
            fitToGrid();
        }
    }
}
