package com.welronix.bubblepopper_demobuynow.dialog;

import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.RGBAColor;

import java.util.Vector;

/**
 * A modal window over the current scene. showModal blocks its caller, while the game goes on
 * drawing and taking input, until endModal. The dialog then fades out, and dialogDidHide comes
 * after that, in a later frame. Touches outside the content go nowhere else.
 */
public class DialogView extends View {
    private static final float HIDE_TIME = 0.15f;

    public interface DialogListener {
        void dialogWillShow(DialogView dialog, boolean animated);

        void dialogDidShow(DialogView dialog, boolean animated);

        void dialogWillHide(DialogView dialog, boolean animated);

        void dialogDidHide(DialogView dialog, boolean animated);
    }

    private final Vector<DialogListener> listeners = new Vector<DialogListener>();
    private View contentView;
    private boolean modal;

    public DialogView() {
        setBackgroundColor(new RGBAColor(0, 0, 0, 0.6f));
    }

    public void addListener(DialogListener listener) {
        listeners.addElement(listener);
    }

    /** Puts the view in the middle of the dialog. */
    public void setContentView(View view) {
        if (contentView != null) {
            removeChild(contentView);
        }
        contentView = view;
        if (view instanceof PromptView) {
            ((PromptView) view).dialogView = this;
        }
        view.setPosition((getWidth() - view.getWidth()) / 2, (getHeight() - view.getHeight()) / 2);
        addChild(view);
    }

    /** Shows the dialog over the current scene and returns once endModal is called. */
    public void showModal() {
        for (DialogListener listener : new Vector<DialogListener>(listeners)) {
            listener.dialogWillShow(this, false);
        }
        Director.getCurrentScene().addChild(this);
        modal = true;
        for (DialogListener listener : new Vector<DialogListener>(listeners)) {
            listener.dialogDidShow(this, false);
        }
        Director.startRunningInputHandlerThead();
    }

    /** Ends the modal loop and hides the dialog. */
    public void endModal() {
        if (!modal) {
            return;
        }
        modal = false;
        Director.stopRunningInputHandlerThread();
        for (DialogListener listener : new Vector<DialogListener>(listeners)) {
            listener.dialogWillHide(this, true);
        }
        setInteractionEnabled(false);
        addAction(new SequenceAction(new FadeToAction(HIDE_TIME, this, 0), new CallFunctionAction(new Runnable() {
            public void run() {
                removeFromParent();
                for (DialogListener listener : new Vector<DialogListener>(listeners)) {
                    listener.dialogDidHide(DialogView.this, true);
                }
            }
        })));
    }

    /** Back dismisses the dialog. */
    public boolean escapePressed(KeyEvent event) {
        endModal();
        return true;
    }

    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
        super.touchDown(touch, event);
        return true;
    }

    public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
        super.touchUp(touch, event);
        return true;
    }
}
