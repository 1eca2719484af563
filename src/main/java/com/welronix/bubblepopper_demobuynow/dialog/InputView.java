/*
 * Shows a length-limited, single-line text field in an Android alert dialog, built on the UI
 * thread, while the calling engine thread runs the Director's input loop. The dialog's dismissal
 * ends that loop, and the text stored by OK is then returned to the caller.
 */
package com.welronix.bubblepopper_demobuynow.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;

import com.welronix.system.ConcreteApplication;
import com.welronix.ui.Director;

/**
 * Text entry in an Android dialog, shown on the UI thread while the game goes on through the
 * Director's nested loop.
 */
public class InputView {

    /** Blocks until the player answers: the text on OK, null on Cancel or back. */
    public static String input(final String prompt, final String startText, final int maxLength) {
        // A one-element array lets the UI-thread listener hand the text back. It stays null unless
        // OK stores it, which is why Cancel and back give null.
        final String[] result = { null };
        final ConcreteApplication app = ConcreteApplication.getConcreteApplication();
        app.runOnUiThread(new Runnable() {
            public void run() {
                final EditText field = new EditText(app);
                field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
                field.setSingleLine(true);
                field.setText(startText);
                new AlertDialog.Builder(app).setMessage(prompt).setView(field)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result[0] = field.getText().toString();
                            }
                        }).setNegativeButton(android.R.string.cancel, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                // The stop is posted to the engine thread, which is the thread
                                // waiting in the loop started below.
                                Director.runOnMainThread(new Runnable() {
                                    public void run() {
                                        Director.stopRunningInputHandlerThread();
                                    }
                                });
                            }
                        }).show();
            }
        });
        // Input keeps being handled here until the dismiss listener stops the loop. Only then is
        // result read.
        Director.startRunningInputHandlerThead();
        return result[0];
    }
}
