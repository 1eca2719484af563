// Stand-in for the maker's engine: the Activity base that holds the engine's view and hands lifecycle, touches and keys to the Director.
package com.welronix.system;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.welronix.ui.Director;

/**
 * The engine's view fills the activity and is scaled from the layout (Director.screenSize) to its
 * pixels, for drawing and for touches. Subclasses set Director.screenSize before calling onCreate.
 */
public class ConcreteApplication extends Activity {
    private static ConcreteApplication application;
    private FrameLayout frame;

    public static ConcreteApplication getConcreteApplication() {
        return application;
    }

    /** The package that holds the resources. */
    public String getPackage() {
        return getPackageName();
    }

    /** The layout that holds the engine's view; Android views may be laid over it. */
    public FrameLayout getFrame() {
        return frame;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = this;
        frame = new FrameLayout(this);
        EngineView view = new EngineView(this);
        frame.addView(view);
        setContentView(frame);
        Director.start(view, new Runnable() {
            public void run() {
                terminate();
            }
        });
    }

    protected void onPause() {
        Director.pause();
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        Director.resume();
    }

    protected void onDestroy() {
        Director.stop();
        super.onDestroy();
    }

    /** Quits the application. */
    public void terminate() {
        runOnUiThread(new Runnable() {
            public void run() {
                finish();
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Director.queueEscape();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Director.queueMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onBackPressed() {
        Director.queueEscape();
    }

    /** Draws the scene graph and turns touches into layout units. */
    private static class EngineView extends android.view.View {
        private static final int BACKGROUND = 0xFF6EB4DC;

        EngineView(Context context) {
            super(context);
        }

        protected void onDraw(Canvas canvas) {
            canvas.drawColor(BACKGROUND);
            Director.draw(canvas, getWidth(), getHeight());
        }

        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            int type = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN ? 0
                    : action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP ? 1
                    : action == MotionEvent.ACTION_MOVE ? 2 : 3;
            float scaleX = Director.screenSize.width / (float) Math.max(1, getWidth());
            float scaleY = Director.screenSize.height / (float) Math.max(1, getHeight());
            for (int i = 0; i < event.getPointerCount(); i++) {
                boolean changed = type == 2 || type == 3 || i == event.getActionIndex();
                if (changed) {
                    Director.queueTouch(type, event.getPointerId(i), event.getX(i) * scaleX, event.getY(i) * scaleY);
                }
            }
            return true;
        }
    }
}
