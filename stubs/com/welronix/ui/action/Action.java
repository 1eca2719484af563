// Stand-in for the maker's engine: something a node does over time.
package com.welronix.ui.action;

/**
 * A node runs its actions each frame through step until isDone is set. An action already in its
 * update (a callback that blocks in a modal prompt, while the nested loop runs more frames) is not
 * stepped again until that update returns.
 */
public abstract class Action {
    protected boolean isDone;
    private boolean stepping;

    /** One frame: dt seconds more. */
    public void update(float dt) {
    }

    /** Stops where it is. */
    public void cancel() {
        isDone = true;
    }

    /** Jumps to the end. */
    public void finish() {
        isDone = true;
    }

    public Action deepCopy() {
        throw new UnsupportedOperationException(getClass().getName() + " cannot be copied");
    }

    public void rewind() {
        isDone = false;
    }

    public float getDuration() {
        return 0;
    }

    public float getElapsed() {
        return 0;
    }

    public void stop() {
        isDone = true;
    }

    public boolean isDone() {
        return isDone;
    }

    /** Runs update unless this action is already inside it. */
    public final void step(float dt) {
        if (stepping || isDone) {
            return;
        }
        stepping = true;
        try {
            update(dt);
        } finally {
            stepping = false;
        }
    }

    /** Updates the action and returns the part of dt it did not use because it ended. */
    static float updateForLeftover(Action action, float dt) {
        float before = action.getElapsed();
        action.step(dt);
        if (!action.isDone()) {
            return 0;
        }
        return Math.max(0, dt - (action.getElapsed() - before));
    }
}
