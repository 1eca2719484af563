// Stand-in for the maker's engine: the engine's own sound switch.
package com.welronix.system;

/** Whether the engine may play its own sounds. The engine stand-in plays none of its own. */
public class Sound {
    private static volatile boolean soundsEnabled = true;

    public static void setSoundsEnabled(boolean enabled) {
        soundsEnabled = enabled;
    }
}
