// Stand-in for the maker's engine: runs actions one after another.
package com.welronix.ui.action;

import java.util.Vector;

/** Time left over when a step ends carries into the next step, so instant steps run at once. */
public class SequenceAction extends Action {
    private final Vector<Action> actions;
    private int current;

    public SequenceAction(Action... actions) {
        this.actions = new Vector<Action>();
        for (Action action : actions) {
            this.actions.addElement(action);
        }
    }

    public SequenceAction(Vector<Action> actions) {
        this.actions = new Vector<Action>(actions);
    }

    public void update(float dt) {
        float left = dt;
        while (!isDone && current < actions.size()) {
            Action action = actions.elementAt(current);
            left = updateForLeftover(action, left);
            if (!action.isDone()) {
                return;
            }
            current++;
        }
        isDone = true;
    }

    public void cancel() {
        if (current < actions.size()) {
            actions.elementAt(current).cancel();
        }
        isDone = true;
    }

    public void finish() {
        while (!isDone && current < actions.size()) {
            actions.elementAt(current++).finish();
        }
        isDone = true;
    }

    public float getDuration() {
        float total = 0;
        for (Action action : actions) {
            total += action.getDuration();
        }
        return total;
    }

    public float getElapsed() {
        float total = 0;
        for (int i = 0; i < current && i < actions.size(); i++) {
            total += actions.elementAt(i).getDuration();
        }
        if (current < actions.size()) {
            total += actions.elementAt(current).getElapsed();
        }
        return total;
    }
}
