// Stand-in for the maker's engine: runs two actions side by side.
package com.welronix.ui.action;

/** Done when both are done. */
public class CompositeAction extends Action {
    private final Action first, second;

    public CompositeAction(Action first, Action second) {
        this.first = first;
        this.second = second;
    }

    public void update(float dt) {
        first.step(dt);
        second.step(dt);
        isDone = first.isDone() && second.isDone();
    }

    public void cancel() {
        first.cancel();
        second.cancel();
        isDone = true;
    }

    public void finish() {
        first.finish();
        second.finish();
        isDone = true;
    }

    public float getDuration() {
        return Math.max(first.getDuration(), second.getDuration());
    }

    public float getElapsed() {
        return Math.max(first.getElapsed(), second.getElapsed());
    }
}
