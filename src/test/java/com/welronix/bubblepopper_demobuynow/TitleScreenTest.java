/*
 * Starts the app, checks that the title scene is current and pops one title bubble. It then checks
 * that the bubble stops taking input, plays its pop animation, adds one to the title-screen
 * statistic and has left the scene half a second later.
 */
package com.welronix.bubblepopper_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welronix.bubblepopper_demobuynow.game.statistics.Statistics;
import com.welronix.bubblepopper_demobuynow.scene.MainScene;
import com.welronix.ui.Director;
import com.welronix.ui.node.AtlasSprite;

import org.junit.Test;

public class TitleScreenTest extends Host {

    @Test
    public void startReachesTitleAndATapPopsABubble() {
        startAtTitle();
        assertTrue(Director.getCurrentScene() instanceof MainScene);
        AtlasSprite bubble = popTitleBubble();
        assertFalse(bubble.isInteractionEnabled());
        assertTrue(bubble.toString().contains("popanim"));
        // The last row of the overall statistics is the title-screen pop count, held as a label
        // and a string value.
        String[] titleBubbles = Statistics.getStatsForOverall().lastElement();
        assertEquals("Title screen bubbles popped", titleBubbles[0]);
        assertEquals("1", titleBubbles[1]);
        waitSeconds(0.5);
        assertNull(bubble.getParentNode());
    }
}
