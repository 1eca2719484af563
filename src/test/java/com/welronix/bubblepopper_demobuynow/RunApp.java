package com.welronix.bubblepopper_demobuynow;

import android.app.Activity;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts the app as a user would, then reads a script, one command a line:
 * wait S, tap X Y, drag X1 Y1 X2 Y2, back, menu, type TEXT, restart, shot FILE, dump. After each command it prints
 * the analytics events and sounds logged meanwhile.
 * mvn -q test -Dtest=RunApp -Dscript=FILE [-Dactivity=MobirooActivity]
 */
public class RunApp extends Host {

    @Test
    public void run() throws Exception {
        String name = System.getProperty("activity");
        Class<? extends Activity> activityClass = name == null || name.isEmpty() ? ABPApp.class
                : Class.forName("com.welronix.bubblepopper_demobuynow." + name).asSubclass(Activity.class);
        start(activityClass);
        String script = System.getProperty("script");
        // Read a line at a time, so the script may also be a pipe that someone writes to as the game runs.
        BufferedReader lines = new BufferedReader(script == null || script.isEmpty()
                ? new StringReader("wait 10\nshot target/screen.png\ndump\n")
                : new InputStreamReader(new FileInputStream(script), StandardCharsets.UTF_8));
        for (String line = lines.readLine(); line != null; line = lines.readLine()) {
            System.out.println("> " + line.trim());
            String[] words = line.trim().split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "wait":
                    waitSeconds(Double.parseDouble(arg));
                    break;
                case "tap":
                    String[] xy = arg.split("\\s+");
                    tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                    break;
                case "drag":
                    String[] p = arg.split("\\s+");
                    drag(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3]));
                    break;
                case "back":
                    back();
                    break;
                case "restart":
                    controller.pause().stop().destroy();
                    start(activityClass);
                    break;
                case "menu":
                    menu();
                    break;
                case "type":
                    type(arg);
                    break;
                case "shot":
                    shot(new File(arg));
                    break;
                case "dump":
                    System.out.println(dump());
                    break;
                default:
                    continue;
            }
            for (String logLine : newLog()) {
                System.out.println("  " + logLine);
            }
        }
    }
}
