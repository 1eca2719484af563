// Stand-in for the maker's engine: a timed change from one scene to another.
package com.welronix.ui.transition;

import com.welronix.ui.Scene;

import javax.microedition.khronos.opengles.GL10;

/**
 * The Director hands over both scenes through setOutScene and setInScene, advances elapsed each
 * frame, sets done when the duration is reached and polls isDone.
 */
public class Transition {
    protected float elapsed;
    protected float duration;
    protected Scene outScene;
    protected Scene inScene;
    protected boolean done;

    public Transition(float duration) {
        this.duration = duration;
    }

    public boolean shouldUpdateOutScene() {
        return true;
    }

    public boolean shouldUpdateInScene() {
        return true;
    }

    public void setOutScene(Scene scene) {
        outScene = scene;
    }

    public void setInScene(Scene scene) {
        inScene = scene;
    }

    public Scene getOutScene() {
        return outScene;
    }

    public Scene getInScene() {
        return inScene;
    }

    /** Draws the scene coming in. */
    public void render(GL10 gl) {
        inScene.render(gl);
    }

    public boolean isDone() {
        return done;
    }

    /** One frame of the transition. */
    public void advance(float dt) {
        elapsed = Math.min(elapsed + dt, duration);
        if (elapsed >= duration) {
            done = true;
        }
    }

    /** Jumps to the end. */
    public void end() {
        elapsed = duration;
        done = true;
    }
}
