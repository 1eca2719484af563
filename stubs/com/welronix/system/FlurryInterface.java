// Stand-in for the maker's engine: starts and ends the analytics session, writing to the log.
package com.welronix.system;

import android.util.Log;

/** The analytics session. Events go through com.flurry.android.FlurryAgent. */
public class FlurryInterface {
    private static final String TAG = "FlurryInterface";

    public static void startFlurry(String appId) {
        Log.i(TAG, "Analytics session started");
    }

    public static void destroyFlurry() {
        Log.i(TAG, "Analytics session ended");
    }
}
