/*
 * Checks two app-level behaviours through Host: a start-up activity that fails to connect offers
 * to mail error details and then exits, and a title-screen tap reaches the analytics log. That
 * activity shows ordinary Android widgets, so its buttons are found in the view tree.
 */
package com.welronix.bubblepopper_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;

public class GateAndServicesTest extends Host {

    /**
     * Depth-first search for the first Button whose trimmed label equals the text. It returns null
     * when nothing matches, which the polling loop below relies on.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().trim().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theLicenceGateRefusesWithoutItsLibraryServer() {
        start(MobirooActivity.class);
        View root = activity.getWindow().getDecorView();
        // The error dialog shows only after the connection attempt fails, so the test steps up to
        // 300 frames (about 4.8 s at 16 ms) until its button exists.
        for (int i = 0; i < 300 && button(root, "Send Error Details") == null; i++) {
            step();
        }
        button(root, "Send Error Details").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Could not connect"));
        button(root, "Exit").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMenuEventReachesTheAnalyticsLog() {
        startAtTitle();
        // Drains what has been logged so far, so the check below sees only what the tap logs.
        newLog();
        tap(60, 235);
        assertTrue(newLog().contains("FlurryAgent: Event: Main Menu - Info"));
    }
}
