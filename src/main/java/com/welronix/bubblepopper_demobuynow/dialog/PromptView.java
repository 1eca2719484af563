package com.welronix.bubblepopper_demobuynow.dialog;

import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.Label;
import com.welronix.util.RGBAColor;

import java.util.Vector;

/**
 * A message with its buttons: type 0 an OK button, type 1 OK and Cancel, type 2 only Cancel (a
 * wait that can be cancelled). The selected button is its index from the left; -1 means the
 * dialog was dismissed with back, -2 that the code dismissed it with setResponseAsDismissed.
 */
public class PromptView extends View implements Button.Listener {
    private static final int WIDTH = 440, MARGIN = 20;

    private final Vector<Button.Listener> listeners = new Vector<Button.Listener>();
    DialogView dialogView;
    private int selectedButton = -1;

    public PromptView(String message, int type, Button.Listener listener) {
        super();
        setBackgroundColor(new RGBAColor(0.95f, 0.97f, 1, 1));
        Label label = new Label(message);
        label.setWraps(true);
        label.setAlignment(2);
        label.setWidth(WIDTH - 2 * MARGIN);
        label.sizeToFit();
        label.setPosition(MARGIN, MARGIN);
        addChild(label);
        String[] titles = type == 0 ? new String[] { "OK" } : type == 1 ? new String[] { "OK", "Cancel" } : new String[] { "Cancel" };
        int y = label.getRect().bottomEdge() + MARGIN;
        int height = y;
        for (int i = 0; i < titles.length; i++) {
            Button button = new Button(titles[i], "ui.Button");
            button.tag = i;
            button.addListener(this);
            int slot = WIDTH / titles.length;
            button.setPosition(slot * i + (slot - button.getWidth()) / 2, y);
            addChild(button);
            height = y + button.getHeight() + MARGIN;
        }
        setSize(WIDTH, height);
        if (listener != null) {
            listeners.addElement(listener);
        }
    }

    /** Shows the prompt in a modal dialog and returns the selected button once it closes. */
    public static int prompt(String message, int type) {
        final PromptView prompt = new PromptView(message, type, null);
        final DialogView dialog = new DialogView();
        prompt.addListener(new Button.Listener() {
            public void buttonClicked(Button button) {
                dialog.endModal();
            }
        });
        dialog.setContentView(prompt);
        dialog.showModal();
        return prompt.getSelectedButton();
    }

    public void addListener(Button.Listener listener) {
        listeners.addElement(listener);
    }

    public void buttonClicked(Button button) {
        selectedButton = button.tag;
        for (Button.Listener listener : new Vector<Button.Listener>(listeners)) {
            listener.buttonClicked(button);
        }
    }

    public int getSelectedButton() {
        return selectedButton;
    }

    /** The result becomes -2, as when the code closes the prompt itself. */
    public void setResponseAsDismissed() {
        selectedButton = -2;
    }

    /** The dialog the prompt is shown in, or null. */
    public DialogView getDialogView() {
        return dialogView;
    }
}
