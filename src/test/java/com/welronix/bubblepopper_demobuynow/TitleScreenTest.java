package com.welronix.bubblepopper_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welronix.bubblepopper_demobuynow.scene.MainScene;
import com.welronix.ui.Director;
import com.welronix.ui.Node;
import com.welronix.ui.View;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;

import org.junit.Test;

public class TitleScreenTest extends Host {

    /** A bubble drifting over the title screen, once one is on screen. */
    private AtlasSprite driftingBubble() {
        View scene = Director.getCurrentScene();
        for (int tries = 0; tries < 600; tries++) {
            for (int i = 0; i < scene.getNumberOfChildren(); i++) {
                Node child = scene.getChildAt(i);
                if (child instanceof AtlasSpriteGroup && ((View) child).getNumberOfChildren() > 0) {
                    AtlasSprite bubble = (AtlasSprite) ((View) child).getChildAt(0);
                    if (bubble.getY() > 100 && bubble.getY() < 380) {
                        return bubble;
                    }
                }
            }
            step();
        }
        throw new AssertionError("no bubble rose over the title screen");
    }

    @Test
    public void startReachesTitleAndATapPopsABubble() {
        start(ABPApp.class);
        waitSeconds(3);
        assertTrue(Director.getCurrentScene() instanceof MainScene);
        AtlasSprite bubble = driftingBubble();
        tap(bubble.getX() + bubble.getWidth() / 2, bubble.getY() + bubble.getHeight() / 2);
        assertFalse(bubble.isInteractionEnabled());
        assertTrue(bubble.toString().contains("popanim"));
        waitSeconds(0.5);
        assertNull(bubble.getParentNode());
    }
}
