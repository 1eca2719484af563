package com.welronix.bubblepopper_demobuynow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;

import com.welronix.bubblepopper_demobuynow.scene.MainScene;
import com.welronix.ui.Director;
import com.welronix.ui.Node;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.util.Point;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The host's part, which a device does by itself: the screen (800x480, native graphics), the
 * clock stepped frame by frame, each sound's length for MediaPlayer, SoundPool loads completed
 * later, and the end of the splash video. RunApp and the tests run the app through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = { HostSoundPool.class, HostMediaPlayer.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Host {
    private static final long FRAME_MS = 16;
    private static final HashMap<Object, String> soundNames = new HashMap<Object, String>();

    protected ActivityController<? extends Activity> controller;
    protected Activity activity;
    private int logRead;

    /** Starts the activity as the launcher would. */
    protected void start(Class<? extends Activity> activityClass) {
        registerSoundLengths();
        controller = Robolectric.buildActivity(activityClass).setup();
        activity = controller.get();
        step();
    }

    /**
     * Starts the game and steps until the title screen shows. The splash waits for the sounds that
     * load on their own thread, so how many frames that takes depends on the machine.
     */
    protected void startAtTitle() {
        start(ABPApp.class);
        for (int i = 0; i < 2000 && !(Director.getCurrentScene() instanceof MainScene); i++) {
            step();
        }
        waitSeconds(0.5);
    }

    /** The front-most shown node of the type in the current scene, or null. */
    protected static <T> T find(Class<T> type) {
        return find(Director.getCurrentScene(), type, null);
    }

    /** The front-most shown view whose title or text is the text, or that draws the image of that name. */
    protected static com.welronix.ui.View find(String text) {
        return find(Director.getCurrentScene(), com.welronix.ui.View.class, text);
    }

    private static <T> T find(com.welronix.ui.View view, Class<T> type, String text) {
        for (int i = view.getNumberOfChildren() - 1; i >= 0; i--) {
            Node child = view.getChildAt(i);
            if (!child.visible) {
                continue;
            }
            if (child instanceof com.welronix.ui.View) {
                T found = find((com.welronix.ui.View) child, type, text);
                if (found != null) {
                    return found;
                }
            }
            String description = child.toString();
            if (type.isInstance(child)
                    && (text == null || description.contains("\"" + text + "\"") || description.endsWith(" " + text))) {
                return type.cast(child);
            }
        }
        return null;
    }

    /** Taps the middle of the view. */
    protected void tapOn(com.welronix.ui.View view) {
        Point centre = new Point.Float();
        com.welronix.ui.View.convertPoint(view, null, new Point.Float(view.getWidth() / 2f, view.getHeight() / 2f), centre);
        tap(centre.getXf(), centre.getYf());
    }

    /** Taps the middle of what find(text) finds. */
    protected void tapOn(String text) {
        com.welronix.ui.View view = find(text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text + "\n" + dump());
        }
        tapOn(view);
    }

    /**
     * Taps the first bubble drifting over the title screen once it is clear of the buttons (the
     * game pops the first bubble whose wide hit box holds the touch, so this one) and returns it.
     */
    protected AtlasSprite popTitleBubble() {
        com.welronix.ui.View scene = Director.getCurrentScene();
        AtlasSpriteGroup bubbles = null;
        for (int i = 0; i < scene.getNumberOfChildren(); i++) {
            if (scene.getChildAt(i) instanceof AtlasSpriteGroup) {
                bubbles = (AtlasSpriteGroup) scene.getChildAt(i);
            }
        }
        for (int tries = 0; tries < 2000; tries++) {
            step();
            if (bubbles.getNumberOfChildren() == 0 || !bubbles.getChildAt(0).isInteractionEnabled()) {
                continue;
            }
            AtlasSprite bubble = (AtlasSprite) bubbles.getChildAt(0);
            int x = bubble.getX() + bubble.getWidth() / 2, y = bubble.getY() + bubble.getHeight() / 2;
            if (y > 100 && y < 380 && x > 130 && x < 630 && !(x > 280 && x < 520 && y > 190 && y < 310)) {
                tap(x, y);
                return bubble;
            }
        }
        throw new AssertionError("no bubble rose over the title screen");
    }

    @After
    public void stopApp() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        Director.stop();
    }

    /** The logical name of a sound, by raw resource id or MediaPlayer data source. */
    static String soundName(Object key) {
        return soundNames.get(key);
    }

    /** Gives MediaPlayer the length of each raw WAV, read from its header, and notes its logical name. */
    private static void registerSoundLengths() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        JSONObject fileMap;
        try (InputStream in = res.openRawResource(R.raw.fam_en)) {
            fileMap = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        for (Field field : R.raw.class.getFields()) {
            try {
                int id = field.getInt(null);
                TypedValue value = new TypedValue();
                res.getValue(id, value, true);
                if (value.string == null || !value.string.toString().endsWith(".wav")) {
                    continue;
                }
                byte[] bytes;
                try (InputStream in = res.openRawResource(id)) {
                    bytes = in.readAllBytes();
                }
                int byteRate = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(28);
                DataSource source = DataSource.toDataSource("android.resource://" + pkg + "/" + id);
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) ((bytes.length - 44) * 1000L / byteRate), 0));
                String file = value.string.toString().substring("res/raw/".length());
                for (Iterator<String> keys = fileMap.keys(); keys.hasNext();) {
                    String name = keys.next();
                    if (file.equals(fileMap.optString(name))) {
                        soundNames.put(id, name);
                        soundNames.put(source, name);
                    }
                }
            } catch (Resources.NotFoundException | IllegalAccessException | IOException e) {
                // Not a shipped sound.
            }
        }
    }

    /** One frame: the clock moves on, the engine runs it, and what it posted runs. */
    protected void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        long end = System.currentTimeMillis() + 20000;
        while (!Director.isIdle()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the engine did not finish its frame: " + engineStack());
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        endVideos(activity.getWindow().getDecorView());
    }

    private static String engineStack() {
        StringBuilder out = new StringBuilder();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey().getName().equals("engine")) {
                for (StackTraceElement frame : e.getValue()) {
                    out.append("\n  at ").append(frame);
                }
            }
        }
        return out.toString();
    }

    /** Advances the clock by the given seconds, frame by frame. */
    protected void waitSeconds(double seconds) {
        for (long ms = 0; ms < seconds * 1000; ms += FRAME_MS) {
            step();
        }
    }

    /** A video plays for no time here: the host ends it. */
    private void endVideos(View view) {
        if (view instanceof VideoView && view.isShown()) {
            shadowOf((VideoView) view).getOnCompletionListener().onCompletion(null);
            shadowOf(Looper.getMainLooper()).idle();
        } else if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                endVideos(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A tap at layout coordinates: down, a frame, up, a frame. */
    protected void tap(float x, float y) {
        View view = activity.getWindow().getDecorView();
        float px = x * view.getWidth() / 800f, py = y * view.getHeight() / 480f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        step();
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, px, py, 0));
        step();
    }

    /** A drag at layout coordinates, as a finger scrolls a menu: down, ten moves a frame apart, up. */
    protected void drag(float x1, float y1, float x2, float y2) {
        View view = activity.getWindow().getDecorView();
        float sx = view.getWidth() / 800f, sy = view.getHeight() / 480f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1 * sx, y1 * sy, 0));
        step();
        for (int i = 1; i <= 10; i++) {
            float x = x1 + (x2 - x1) * i / 10, y = y1 + (y2 - y1) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x * sx, y * sy, 0));
            step();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2 * sx, y2 * sy, 0));
        step();
    }

    protected void back() {
        activity.onBackPressed();
        step();
    }

    protected void menu() {
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                android.view.KeyEvent.KEYCODE_MENU));
        step();
    }

    /** Types into the open input dialog, then presses OK. */
    protected void type(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no input dialog is open");
        }
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Writes a PNG of the screen. */
    protected void shot(File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The visible scene graph, one node a line. */
    protected static String dump() {
        return Director.dump();
    }

    /** The analytics events and sounds logged since the last call, one a line. */
    protected List<String> newLog() {
        List<String> lines = new ArrayList<String>();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logRead < logs.size(); logRead++) {
            ShadowLog.LogItem item = logs.get(logRead);
            if (item.tag.equals("FlurryAgent") || item.tag.equals("Sound")) {
                lines.add(item.tag + ": " + item.msg);
            }
        }
        return lines;
    }
}
