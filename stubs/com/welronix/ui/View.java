// Stand-in for the maker's engine: a node that holds children, draws a background and routes touches to them.
package com.welronix.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Children are drawn in order, so the last child is in front. A touch goes to the front-most
 * visible, interaction-enabled child that it hits and that takes it, but not past one with a
 * background colour; the child that took a touch down gets the rest of that touch.
 */
public class View extends Node {

    private static int nextUID = 1;
    /** Every view has its own uid; lastUID is never a view's uid, as no GL state is kept between views. */
    protected static int lastUID = 0;
    protected int uid = nextUID++;

    private final Vector<Node> children = new Vector<Node>();
    private final HashMap<Integer, Node> touchOwners = new HashMap<Integer, Node>();
    private RGBAColor backgroundColor;
    private boolean clippingEnabled;
    private int clipX, clipY, clipWidth, clipHeight;

    /** A view the size of the screen. */
    public View() {
        setInteractionEnabled(true);
        setSize(Director.screenSize.width, Director.screenSize.height);
    }

    public View(Rect frame) {
        setInteractionEnabled(true);
        setRect(frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight());
    }

    // ---- hierarchy ----

    /** Adding a child that is already here does nothing; a child of another view moves here. */
    public void addChild(Node child) {
        if (child.parent == this) {
            return;
        }
        if (child.parent != null) {
            child.parent.removeChild(child);
        }
        children.addElement(child);
        child.parent = this;
    }

    /** Removing what is not a child does nothing. */
    public void removeChild(Node child) {
        if (child != null && children.removeElement(child)) {
            child.parent = null;
        }
    }

    public void removeChildAt(int index) {
        removeChild(children.elementAt(index));
    }

    public void removeAllChildren() {
        for (Node child : new ArrayList<Node>(children)) {
            removeChild(child);
        }
    }

    public Node getChildAt(int index) {
        return children.elementAt(index);
    }

    public int getNumberOfChildren() {
        return children.size();
    }

    /** Puts the child first, behind the others. */
    public void sendChildToBack(Object child) {
        if (child != null && children.removeElement(child)) {
            children.insertElementAt((Node) child, 0);
        }
    }

    /** Puts the child last, in front of the others. */
    public void bringChildToFront(Object child) {
        if (child != null && children.removeElement(child)) {
            children.addElement((Node) child);
        }
    }

    /** Visits each child in order until the iterator returns -1. */
    public void iterateNodes(Node.NodeIterator iterator) {
        for (Node child : new ArrayList<Node>(children)) {
            if (iterator.iterateNode(child) == -1) {
                return;
            }
        }
    }

    public View getSuperView() {
        return parent;
    }

    /** Resizes the view to enclose its children. */
    public void sizeToFit() {
        float right = 0, bottom = 0;
        for (Node child : children) {
            right = Math.max(right, child.getLeft() + child.getWidthf());
            bottom = Math.max(bottom, child.getTop() + child.getHeightf());
        }
        setSize((int) Math.ceil(right), (int) Math.ceil(bottom));
    }

    // ---- looks ----

    public void setBackgroundColor(RGBAColor color) {
        backgroundColor = color;
    }

    public void setClippingEnabled(boolean enabled) {
        clippingEnabled = enabled;
    }

    /** The area, in the view's own coordinates, that children are clipped to. */
    public void setClipRect(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    /** The GL hook of the original renderer. The stand-in draws with Canvas and hands a GL that does nothing. */
    protected void doRender(GL10 gl) {
    }

    protected void drawContent(Canvas canvas, float alpha) {
        if (backgroundColor != null) {
            Paint paint = new Paint();
            paint.setColor(backgroundColor.toArgb(alpha));
            canvas.drawRect(0, 0, getContentWidth(), getContentHeight(), paint);
        }
        doRender(Director.NO_GL);
        if (clippingEnabled) {
            canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight);
        }
        for (Node child : new ArrayList<Node>(children)) {
            child.draw(canvas, alpha);
        }
    }

    // ---- coordinates ----

    /** Converts a point from one view's coordinates to another's; a null view means the scene. */
    public static void convertPoint(View from, View to, Point in, Point out) {
        float[] p = { in.getXf(), in.getYf() };
        if (from != null) {
            from.localToScene(p);
        }
        if (to != null) {
            to.sceneToLocal(p);
        }
        out.set(p[0], p[1]);
    }

    // ---- input ----

    /** Returns this view when the point, in the parent's coordinates, is inside it. */
    public View hitTest(float x, float y) {
        if (!visible || !isInteractionEnabled()) {
            return null;
        }
        float[] p = { x, y };
        if (!parentToLocal(p)) {
            return null;
        }
        return inside(p[0], p[1]) ? this : null;
    }

    /** Whether a point in the view's own coordinates counts as on it. */
    protected boolean inside(float localX, float localY) {
        return localX >= 0 && localY >= 0 && localX <= getContentWidth() && localY <= getContentHeight();
    }

    /** The front-most child hit at a point in this view's coordinates that answers the test. */
    private Node dispatch(TouchEvent.Touch touch, TouchEvent event, int type) {
        float[] p = { touch.x, touch.y };
        if (!sceneToLocal(p)) {
            return null;
        }
        for (int i = children.size() - 1; i >= 0; i--) {
            if (i >= children.size()) {
                continue;
            }
            Node child = children.elementAt(i);
            if (!(child instanceof View) || !child.visible || !child.isInteractionEnabled()) {
                continue;
            }
            View hit = ((View) child).hitTest(p[0], p[1]);
            if (hit == null) {
                continue;
            }
            boolean handled = type == 0 ? hit.touchDown(touch, event) : hit.touchUp(new TouchEvent.Touch[] { touch }, event);
            if (handled) {
                return hit;
            }
            if (hit.backgroundColor != null) {
                return null;
            }
        }
        return null;
    }

    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
        Node owner = dispatch(touch, event, 0);
        if (owner != null) {
            touchOwners.put(touch.getId(), owner);
            return true;
        }
        return false;
    }

    public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
        Node owner = touchOwners.remove(touch.getId());
        if (owner != null) {
            return owner.touchUp(new TouchEvent.Touch[] { touch }, event);
        }
        return dispatch(touch, event, 1) != null;
    }

    public boolean touchMoved(TouchEvent.Touch touch, TouchEvent event) {
        Node owner = touchOwners.get(touch.getId());
        return owner != null && owner.touchMoved(touch, event);
    }

    public void touchCancelled(TouchEvent.Touch touch, TouchEvent event) {
        Node owner = touchOwners.remove(touch.getId());
        if (owner != null) {
            owner.touchCancelled(touch, event);
        }
    }

    /** The back key; a view that does not use it returns false. */
    public boolean escapePressed(KeyEvent event) {
        return false;
    }

    /** The menu key; a view that does not use it returns false. */
    public boolean menuPressed(KeyEvent event) {
        return false;
    }

    /** Runs the actions of this view and everything it holds. */
    void runTreeActions(float dt) {
        runActions(dt);
        for (Node child : new ArrayList<Node>(children)) {
            if (child instanceof View) {
                ((View) child).runTreeActions(dt);
            } else {
                child.runActions(dt);
            }
        }
    }

    /** Lists the visible nodes, one a line, indented by depth, for the host's dump. */
    void dump(StringBuilder out, String indent) {
        if (!visible) {
            return;
        }
        out.append(indent).append(this).append('\n');
        for (Node child : new ArrayList<Node>(children)) {
            if (child instanceof View) {
                ((View) child).dump(out, indent + "  ");
            } else if (child.visible) {
                out.append(indent).append("  ").append(child).append('\n');
            }
        }
    }
}
