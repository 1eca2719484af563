// Stand-in for the maker's engine: runs a Runnable once when reached.
package com.welronix.ui.action;

/** Done before its Runnable runs, so a Runnable that blocks in a modal prompt is not run twice. */
public class CallFunctionAction extends Action {
    private final Runnable runnable;

    public CallFunctionAction(Runnable runnable) {
        this.runnable = runnable;
    }

    public void update(float dt) {
        if (!isDone) {
            isDone = true;
            runnable.run();
        }
    }

    public void finish() {
        update(0);
    }
}
