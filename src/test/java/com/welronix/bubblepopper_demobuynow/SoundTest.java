package com.welronix.bubblepopper_demobuynow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welronix.ui.Director;
import com.welronix.ui.Node;
import com.welronix.ui.View;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;

import org.junit.Test;

import java.util.List;

public class SoundTest extends Host {
    private static final float SOUND_BUTTON_X = 60, SOUND_BUTTON_Y = 435;

    private void startAtTitle() {
        start(ABPApp.class);
        waitSeconds(3);
        newLog();
    }

    /** Taps the first bubble drifting over the middle of the title screen. */
    private void popTitleBubble() {
        View scene = Director.getCurrentScene();
        for (int tries = 0; tries < 600; tries++) {
            for (int i = 0; i < scene.getNumberOfChildren(); i++) {
                Node child = scene.getChildAt(i);
                if (child instanceof AtlasSpriteGroup && ((View) child).getNumberOfChildren() > 0) {
                    AtlasSprite bubble = (AtlasSprite) ((View) child).getChildAt(0);
                    if (bubble.isInteractionEnabled() && bubble.getY() > 100 && bubble.getY() < 380) {
                        tap(bubble.getX() + bubble.getWidth() / 2, bubble.getY() + bubble.getHeight() / 2);
                        return;
                    }
                }
            }
            step();
        }
        throw new AssertionError("no bubble rose over the title screen");
    }

    private static boolean logged(List<String> log, String start) {
        for (String line : log) {
            if (line.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPopPlaysItsMappedEffectUntilSoundIsTurnedOff() {
        startAtTitle();
        popTitleBubble();
        assertTrue(logged(newLog(), "Sound: effect pop"));
        tap(SOUND_BUTTON_X, SOUND_BUTTON_Y);
        assertTrue(logged(newLog(), "Sound: music stop mainz.ogg"));
        popTitleBubble();
        assertFalse(logged(newLog(), "Sound: effect"));
        tap(SOUND_BUTTON_X, SOUND_BUTTON_Y);
        assertTrue(logged(newLog(), "Sound: music start mainz.ogg"));
    }

    @Test
    public void musicPausesWithTheAppAndResumesWithIt() {
        startAtTitle();
        controller.pause();
        step();
        assertTrue(logged(newLog(), "Sound: music pause mainz.ogg"));
        controller.resume();
        step();
        assertTrue(logged(newLog(), "Sound: music start mainz.ogg"));
    }
}
