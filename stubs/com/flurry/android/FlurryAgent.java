// Stand-in for the Flurry analytics SDK: events are written to the log instead of being sent.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

/** Analytics events, logged under the tag "FlurryAgent". */
public class FlurryAgent {
    /** Logs the event and its parameters (which may be null). */
    public static void logEvent(String eventId, Map params) {
        Log.i("FlurryAgent", "Event: " + eventId + (params == null ? "" : " " + params));
    }
}
