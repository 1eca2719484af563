// Stand-in for the maker's engine: a full-screen root view that the Director shows, updates and sends input to.
package com.welronix.ui;

import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;

import javax.microedition.khronos.opengles.GL10;

public class Scene extends View {

    /** The layout dictionary path the scene was made with, or null. */
    protected String style;
    boolean updating;

    public Scene() {
    }

    public Scene(String style) {
        this.style = style;
    }

    /** Called each frame while the scene is shown, before its actions run. */
    protected void update(float dt) {
    }

    /** Lays the scene out again; the engine calls it when the screen changes, which never happens here. */
    protected void layout() {
    }

    public void sceneWillAppear(boolean animated) {
    }

    public void sceneDidAppear(boolean animated) {
    }

    public void sceneWillDisappear(boolean animated) {
    }

    public void sceneDidDisappear(boolean animated) {
    }

    /** Called when the application pauses. */
    public void pause() {
    }

    /** Called when the application resumes. */
    public void resume() {
    }

    /** The back key, when no child took it: the application closes. A scene that returns false ignores it. */
    public boolean escapePressed(KeyEvent event) {
        Director.leave();
        return true;
    }

    public boolean trackballEvent(TrackballEvent event) {
        return false;
    }

    /** Hands each touch to touchDown, touchUp, touchMoved or touchCancelled; true if one was used. */
    public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event) {
        boolean handled = false;
        for (TouchEvent.Touch touch : touches) {
            switch (event.getType()) {
                case 0:
                    handled |= touchDown(touch, event);
                    break;
                case 1:
                    handled |= touchUp(touch, event);
                    break;
                case 2:
                    handled |= touchMoved(touch, event);
                    break;
                default:
                    touchCancelled(touch, event);
            }
        }
        return handled;
    }

    /** Draws the scene where it stands. The GL given is not used: drawing goes to the engine's canvas. */
    public void render(GL10 gl) {
        if (Director.canvas != null) {
            draw(Director.canvas, 1);
        }
    }
}
