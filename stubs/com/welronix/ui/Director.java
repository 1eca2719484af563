// Stand-in for the maker's engine: runs the scenes on the engine thread, frame by frame, and hands them input.
package com.welronix.ui;

import android.graphics.Canvas;
import android.os.SystemClock;

import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.transition.Transition;
import com.welronix.util.Size;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.opengles.GL10;

/**
 * The engine thread owns the scene graph, as a GL render thread would. Each frame it hands out
 * queued touches, keys and runOnMainThread runnables, then updates the shown scene (or the
 * transition) and runs the actions. Game time is SystemClock.uptimeMillis(). Android's UI thread
 * only queues input and draws, under the engine's lock. startRunningInputHandlerThead runs frames
 * on the calling thread until stopRunningInputHandlerThread: that nested loop is how a modal
 * dialog blocks its caller while the game goes on.
 */
public class Director {

    /** The screen in layout units. */
    public static Size.Int screenSize = new Size.Int(0, 0);

    /** The GL handed to GL hooks: the Canvas renderer draws instead, so every call does nothing. */
    static final GL10 NO_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
                    : method.getReturnType() == int.class ? Integer.valueOf(0) : null);

    static final long FRAME_MS = 16;
    static Canvas canvas;

    private static final ReentrantLock lock = new ReentrantLock();
    private static final Condition wake = lock.newCondition();
    private static final Vector<Scene> scenes = new Vector<Scene>();
    private static final LinkedList<Object> queue = new LinkedList<Object>();
    private static final Vector<Runnable> pauseHooks = new Vector<Runnable>();
    private static final Vector<Runnable> resumeHooks = new Vector<Runnable>();
    private static final ArrayList<boolean[]> modalLoops = new ArrayList<boolean[]>();
    private static final HashMap<Integer, TouchEvent.Touch> touches = new HashMap<Integer, TouchEvent.Touch>();
    private static final ArrayList<Integer> cancelledTouches = new ArrayList<Integer>();
    private static Transition transition;
    private static Thread thread;
    private static volatile boolean running, paused, waiting;
    private static long lastFrameTime;
    private static android.view.View view;
    private static Runnable onUnhandledEscape;

    private static class Input {
        final int type;
        final int id;
        final float x, y;

        Input(int type, int id, float x, float y) {
            this.type = type;
            this.id = id;
            this.x = x;
            this.y = y;
        }
    }

    private static final Object ESCAPE = new Object();
    private static final Object MENU = new Object();

    // ---- scenes ----

    public static Scene getCurrentScene() {
        return scenes.isEmpty() ? null : scenes.lastElement();
    }

    public static void pushScene(Scene scene) {
        pushScene(scene, null);
    }

    public static void pushScene(Scene scene, Transition t) {
        endTransition();
        Scene out = getCurrentScene();
        scenes.addElement(scene);
        change(out, scene, t);
    }

    public static void popScene() {
        popScene(null);
    }

    /** The scene underneath is current at once; the transition only shows the change. */
    public static void popScene(Transition t) {
        endTransition();
        if (scenes.isEmpty()) {
            return;
        }
        Scene out = scenes.remove(scenes.size() - 1);
        change(out, getCurrentScene(), t);
    }

    /** Replaces the shown scene; replacing it with itself changes nothing. */
    public static void replaceScene(Scene scene) {
        endTransition();
        Scene out = getCurrentScene();
        if (out == scene) {
            return;
        }
        if (out != null) {
            scenes.remove(scenes.size() - 1);
        }
        scenes.addElement(scene);
        change(out, scene, null);
    }

    private static void change(Scene out, Scene in, Transition t) {
        if (out != null) {
            out.sceneWillDisappear(t != null);
        }
        if (in != null) {
            in.sceneWillAppear(t != null);
        }
        if (t != null && out != null && in != null) {
            t.setOutScene(out);
            t.setInScene(in);
            transition = t;
            return;
        }
        if (out != null) {
            out.sceneDidDisappear(false);
        }
        if (in != null) {
            in.sceneDidAppear(false);
        }
    }

    private static void endTransition() {
        Transition t = transition;
        if (t != null) {
            transition = null;
            t.end();
            t.isDone();
            t.getOutScene().sceneDidDisappear(true);
            t.getInScene().sceneDidAppear(true);
        }
    }

    /** What a scene does with a back press it leaves to the engine: the application closes. */
    static void leave() {
        if (onUnhandledEscape != null) {
            onUnhandledEscape.run();
        }
    }

    // ---- threads ----

    /** Queues a runnable for the engine thread, which runs it at its next step. */
    public static void runOnMainThread(Runnable runnable) {
        enqueue(runnable);
    }

    /** Runs when the application pauses, before drawing stops. */
    public static void runBeforeRenderPause(Runnable runnable) {
        pauseHooks.addElement(runnable);
    }

    /** Runs when the application resumes, before drawing starts again. */
    public static void runBeforeRenderResume(Runnable runnable) {
        resumeHooks.addElement(runnable);
    }

    /** Runs frames on this thread until stopRunningInputHandlerThread. */
    public static void startRunningInputHandlerThead() {
        boolean[] stop = { false };
        synchronized (modalLoops) {
            modalLoops.add(stop);
        }
        lock.lock();
        try {
            while (running && !stopped(stop)) {
                step();
            }
        } finally {
            lock.unlock();
            synchronized (modalLoops) {
                modalLoops.remove(stop);
            }
        }
    }

    /** Ends the innermost startRunningInputHandlerThead loop. */
    public static void stopRunningInputHandlerThread() {
        synchronized (modalLoops) {
            if (!modalLoops.isEmpty()) {
                modalLoops.get(modalLoops.size() - 1)[0] = true;
            }
        }
    }

    private static boolean stopped(boolean[] stop) {
        synchronized (modalLoops) {
            return stop[0];
        }
    }

    /** Starts the engine thread afresh for a new activity. */
    public static void start(android.view.View engineView, Runnable unhandledEscape) {
        stop();
        lock.lock();
        try {
            view = engineView;
            onUnhandledEscape = unhandledEscape;
            scenes.removeAllElements();
            synchronized (queue) {
                queue.clear();
            }
            touches.clear();
            cancelledTouches.clear();
            transition = null;
            paused = false;
            running = true;
            lastFrameTime = SystemClock.uptimeMillis();
        } finally {
            lock.unlock();
        }
        thread = new Thread(new Runnable() {
            public void run() {
                lock.lock();
                try {
                    while (running) {
                        step();
                    }
                } finally {
                    lock.unlock();
                }
            }
        }, "engine");
        thread.start();
    }

    /** Stops the engine thread. */
    public static void stop() {
        running = false;
        Thread t = thread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
    }

    /** The application paused: the pause hooks run and frames stop until resume. */
    public static void pause() {
        enqueue(new Runnable() {
            public void run() {
                Scene scene = getCurrentScene();
                if (scene != null) {
                    scene.pause();
                }
                for (Runnable r : new ArrayList<Runnable>(pauseHooks)) {
                    r.run();
                }
                paused = true;
            }
        });
        waitUntilIdle(2000);
    }

    /** The application resumed: the resume hooks run and frames start again. */
    public static void resume() {
        enqueue(new Runnable() {
            public void run() {
                paused = false;
                lastFrameTime = SystemClock.uptimeMillis();
                for (Runnable r : new ArrayList<Runnable>(resumeHooks)) {
                    r.run();
                }
                Scene scene = getCurrentScene();
                if (scene != null) {
                    scene.resume();
                }
            }
        });
    }

    /**
     * True when the engine has nothing to do until the clock moves: no queued work and the frame
     * for the current time is done. The host waits for this after each step of the clock.
     */
    public static boolean isIdle() {
        return !running || (waiting && queueEmpty() && (paused || SystemClock.uptimeMillis() - lastFrameTime < FRAME_MS));
    }

    private static void waitUntilIdle(long timeoutMs) {
        if (Thread.currentThread() == thread || lock.isHeldByCurrentThread()) {
            return;
        }
        long end = System.currentTimeMillis() + timeoutMs;
        while (!isIdle() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void enqueue(Object item) {
        synchronized (queue) {
            queue.addLast(item);
        }
    }

    private static boolean queueEmpty() {
        synchronized (queue) {
            return queue.isEmpty();
        }
    }

    /** Waits for queued work or the next frame, then does it. Called with the lock held. */
    private static void step() {
        while (running && queueEmpty() && (paused || SystemClock.uptimeMillis() - lastFrameTime < FRAME_MS)) {
            waiting = true;
            try {
                wake.await(1, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Keep waiting.
            } finally {
                waiting = false;
            }
        }
        if (!running) {
            return;
        }
        while (true) {
            Object item;
            synchronized (queue) {
                item = queue.pollFirst();
            }
            if (item == null) {
                break;
            }
            handle(item);
        }
        long now = SystemClock.uptimeMillis();
        if (!paused && now - lastFrameTime >= FRAME_MS) {
            float dt = Math.min((now - lastFrameTime) / 1000f, 0.1f);
            lastFrameTime = now;
            frame(dt);
            if (view != null) {
                view.postInvalidate();
            }
        }
    }

    private static void frame(float dt) {
        Transition t = transition;
        if (t != null) {
            Scene out = t.getOutScene(), in = t.getInScene();
            if (t.shouldUpdateOutScene()) {
                update(out, dt);
            }
            if (t.shouldUpdateInScene()) {
                update(in, dt);
            }
            t.advance(dt);
            if (t.isDone() && transition == t) {
                transition = null;
                out.sceneDidDisappear(true);
                in.sceneDidAppear(true);
            }
        } else {
            Scene scene = getCurrentScene();
            if (scene != null) {
                update(scene, dt);
            }
        }
    }

    private static void update(Scene scene, float dt) {
        if (!scene.updating) {
            scene.updating = true;
            try {
                scene.update(dt);
            } finally {
                scene.updating = false;
            }
        }
        scene.runTreeActions(dt);
    }

    // ---- input ----

    /** Queues a touch from Android, in layout units. */
    public static void queueTouch(int type, int id, float x, float y) {
        enqueue(new Input(type, id, x, y));
    }

    /** Queues the back key. */
    public static void queueEscape() {
        enqueue(ESCAPE);
    }

    /** Queues the menu key. */
    public static void queueMenu() {
        enqueue(MENU);
    }

    public static void cancelTouches() {
        cancelledTouches.addAll(touches.keySet());
        Scene scene = getCurrentScene();
        for (TouchEvent.Touch touch : new ArrayList<TouchEvent.Touch>(touches.values())) {
            if (scene != null) {
                scene.touchCancelled(touch, new TouchEvent(3, new TouchEvent.Touch[] { touch }));
            }
        }
        touches.clear();
    }

    private static void handle(Object item) {
        if (item instanceof Runnable) {
            ((Runnable) item).run();
            return;
        }
        Scene scene = getCurrentScene();
        if (scene == null || transition != null) {
            return;
        }
        // A scene turns its interaction off to take no touches or keys, as during its animations.
        if (item == ESCAPE || item == MENU) {
            if (!scene.isInteractionEnabled()) {
                return;
            }
            KeyEvent key = new KeyEvent();
            boolean handled = false;
            for (int i = scene.getNumberOfChildren() - 1; i >= 0 && !handled; i--) {
                Node child = scene.getChildAt(i);
                if (child instanceof View && child.visible) {
                    handled = item == ESCAPE ? ((View) child).escapePressed(key) : ((View) child).menuPressed(key);
                }
            }
            if (!handled) {
                if (item == ESCAPE) {
                    scene.escapePressed(key);
                } else {
                    scene.menuPressed(key);
                }
            }
            return;
        }
        Input input = (Input) item;
        if (cancelledTouches.contains(input.id)) {
            if (input.type == 1 || input.type == 3) {
                cancelledTouches.remove((Integer) input.id);
            }
            return;
        }
        TouchEvent.Touch touch = touches.get(input.id);
        if (touch == null) {
            if (input.type != 0) {
                return;
            }
            touch = new TouchEvent.Touch(input.id, input.x, input.y);
            touches.put(input.id, touch);
        }
        touch.x = input.x;
        touch.y = input.y;
        if (input.type == 1 || input.type == 3) {
            touches.remove(input.id);
        }
        TouchEvent.Touch[] changed = { touch };
        if (scene.isInteractionEnabled()) {
            scene.touchEvent(changed, new TouchEvent(input.type, changed));
        }
    }

    // ---- drawing ----

    /**
     * Draws the shown scene, or the transition, scaled to the canvas. Waits up to a frame for the
     * engine, which takes its lock now and then even while idle, and skips the frame if it is busy.
     */
    public static void draw(Canvas target, int pixelWidth, int pixelHeight) {
        try {
            if (screenSize.width == 0 || !lock.tryLock(FRAME_MS, TimeUnit.MILLISECONDS)) {
                return;
            }
        } catch (InterruptedException e) {
            return;
        }
        try {
            target.save();
            target.scale(pixelWidth / (float) screenSize.width, pixelHeight / (float) screenSize.height);
            canvas = target;
            if (transition != null) {
                transition.render(NO_GL);
            } else if (getCurrentScene() != null) {
                getCurrentScene().render(NO_GL);
            }
        } finally {
            canvas = null;
            target.restore();
            lock.unlock();
        }
    }

    /** The shown scene's visible nodes, one a line, for the host's dump. */
    public static String dump() {
        lock.lock();
        try {
            StringBuilder out = new StringBuilder();
            Scene scene = getCurrentScene();
            if (scene != null) {
                scene.dump(out, "");
            }
            return out.toString();
        } finally {
            lock.unlock();
        }
    }
}
