// Stand-in for the maker's engine: a touch event; type 0 down, 1 up, 2 moved, 3 cancelled.
package com.welronix.ui.event;

import com.welronix.ui.Director;
import com.welronix.ui.Node;
import com.welronix.ui.View;
import com.welronix.util.Point;

import java.util.ArrayList;

public class TouchEvent {

    /** One finger. Its location is in scene coordinates. */
    public static class Touch {
        private final int id;
        public float x, y;

        public Touch(int id, float x, float y) {
            this.id = id;
            this.x = x;
            this.y = y;
        }

        public int getId() {
            return id;
        }

        public Point getLocation() {
            return new Point.Float(x, y);
        }

        /** Fills out with the location in the view's coordinates and returns it. */
        public Point getLocationInView(View view, Point out) {
            out.set(x, y);
            View.convertPoint(null, view, out, out);
            return out;
        }
    }

    private final int type;
    private final Touch[] touches;

    public TouchEvent(int type, Touch[] touches) {
        this.type = type;
        this.touches = touches;
    }

    public int getType() {
        return type;
    }

    /** The touches of this event that lie on the node. */
    public Touch[] getTouchesForNode(Node node) {
        ArrayList<Touch> on = new ArrayList<Touch>();
        for (Touch touch : touches) {
            Point p = new Point.Float(touch.x, touch.y);
            View.convertPoint(null, node instanceof View ? (View) node : null, p, p);
            if (p.getXf() >= 0 && p.getYf() >= 0 && p.getXf() <= node.getWidthf() && p.getYf() <= node.getHeightf()) {
                on.add(touch);
            }
        }
        return on.toArray(new Touch[on.size()]);
    }

    /** Ends every touch now down: the rest of each is ignored until the finger lifts. */
    public static void cancelAllTouches() {
        Director.cancelTouches();
    }
}
