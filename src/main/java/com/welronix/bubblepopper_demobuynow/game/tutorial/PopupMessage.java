package com.welronix.bubblepopper_demobuynow.game.tutorial;

import com.welronix.bubblepopper_demobuynow.scene.GameScene;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.Label;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

/**
 * A tutorial callout: a box with the message, to the right of the rectangle it points at, with
 * a pointer at that rectangle's middle. The rectangle is in the scene's coordinates. Hiding it
 * fades it out, removes it and then tells the scene, once.
 */
public class PopupMessage extends View {
    private static final float HIDE_TIME = 0.2f;
    private static final int POINTER_SIZE = 16;
    private static final RGBAColor BOX_COLOR = new RGBAColor(0xfff4c2);

    private GameScene scene;
    private boolean dismissOnTap;
    private boolean hiding;

    /**
     * @param style The layout dictionary with the message "font" and the box "width".
     * @param margin The space around the message inside the box, and between the box and the
     *            screen's edge.
     * @param unused Not used.
     */
    public PopupMessage(String message, GameScene scene, Rect pointingAt, String style, int margin, Object unused) {
        this.scene = scene;
        LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary(style, true);
        int width = dict.getInt("width", 300);
        setBackgroundColor(BOX_COLOR);
        Label label = new Label(message, style);
        label.setWidth(width - 2 * margin);
        label.setWraps(true);
        label.sizeToFit();
        label.setPosition(margin, margin);
        addChild(label);
        int pointAtY = pointingAt.getY() + pointingAt.getHeight() / 2;
        int y = Math.max(margin, Math.min(Director.screenSize.height - margin - (label.getHeight() + 2 * margin), pointAtY - label.getHeight() / 2 - margin));
        setRect(pointingAt.getX() + pointingAt.getWidth() + POINTER_SIZE, y, width, label.getHeight() + 2 * margin);
        View pointer = new View(new Rect.Int(0, 0, POINTER_SIZE, POINTER_SIZE));
        pointer.setBackgroundColor(BOX_COLOR);
        pointer.setInteractionEnabled(false);
        pointer.setAnchorPoint(0.5f, 0.5f);
        pointer.setPosition(0, pointAtY - y);
        pointer.setRotation((float) Math.PI / 4);
        addChild(pointer);
        visible = false;
    }

    public void setAutoDismissOnTap() {
        dismissOnTap = true;
    }

    /** This host has no trackball. */
    public void setAutoDismissOnTrackballClick() {
    }

    /** Fades the callout in over the given seconds. */
    public void show(float seconds) {
        visible = true;
        setOpacity(0);
        addAction(new FadeToAction(seconds, this, 1));
    }

    /** Fades out and removes the callout, then lets the scene go on. Later calls do nothing. */
    public void hide() {
        if (hiding) {
            return;
        }
        hiding = true;
        removeAllActions();
        addAction(new SequenceAction(new FadeToAction(HIDE_TIME, this, 0), new CommonAction.RemoveFromParentAction(this),
                new CallFunctionAction(new Runnable() {
                    public void run() {
                        scene.resumeForTutorial();
                    }
                })));
    }

    /** A touch on the box is the box's, so it goes no further. */
    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
        return true;
    }

    public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
        if (dismissOnTap) {
            hide();
        }
        return true;
    }
}
