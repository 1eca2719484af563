// Stand-in for the maker's engine: the base of everything in the scene graph (geometry, actions, touch hooks, drawing).
package com.welronix.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.welronix.ui.action.Action;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.interfaces.Scalable;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.RGBAColor;
import com.welronix.util.Size;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Coordinates are layout units, y down. getX/getY are the anchor point's position in the parent;
 * the anchor is a fraction of the node's size, (0,0) by default. Scale and rotation turn about the
 * anchor. Every position and size change goes through the overridable setRect, every scale change
 * through setScale(float, float).
 */
public class Node implements Scalable {

    /** Visits nodes; return -1 to stop, 0 to go on. */
    public interface NodeIterator {
        int iterateNode(Node node);
    }

    /** Invisible nodes are neither drawn nor touched. */
    public boolean visible = true;

    View parent;
    private float x, y, width, height;
    private float anchorX, anchorY;
    private float scaleX = 1, scaleY = 1;
    private float rotation;
    private float opacity = 1;
    private RGBAColor color;
    private boolean interactionEnabled;
    private final Vector<Action> actions = new Vector<Action>();

    public Node getParentNode() {
        return parent;
    }

    public void removeFromParent() {
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    // ---- geometry ----

    public int getX() {
        return (int) x;
    }

    public int getY() {
        return (int) y;
    }

    public int getWidth() {
        return (int) getWidthf();
    }

    public int getHeight() {
        return (int) getHeightf();
    }

    public float getWidthf() {
        return width * Math.abs(scaleX);
    }

    public float getHeightf() {
        return height * Math.abs(scaleY);
    }

    /** The unscaled size of the node's content. */
    protected float getContentWidth() {
        return width;
    }

    protected float getContentHeight() {
        return height;
    }

    /** Places the anchor point at (x, y) and sets the unscaled size. */
    public void setRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setPosition(float x, float y) {
        setRect(x, y, width, height);
    }

    public void setPosition(Point p) {
        setPosition(p.getXf(), p.getYf());
    }

    /** A copy of the anchor's position. */
    public Point getPosition() {
        return new Point.Int(getX(), getY());
    }

    public void setX(float x) {
        setRect(x, y, width, height);
    }

    public void setY(float y) {
        setRect(x, y, width, height);
    }

    public void setSize(int width, int height) {
        setRect(x, y, width, height);
    }

    public void setSize(Size size) {
        setSize(size.getWidth(), size.getHeight());
    }

    public Size getSize() {
        return new Size.Int(getWidth(), getHeight());
    }

    public void setWidth(int width) {
        setRect(x, y, width, height);
    }

    public void setHeight(int height) {
        setRect(x, y, width, height);
    }

    /** The frame in the parent's coordinates. */
    public Rect getRect() {
        return new Rect.Int((int) getLeft(), (int) getTop(), getWidth(), getHeight());
    }

    float getLeft() {
        return x - anchorX * width * scaleX;
    }

    float getTop() {
        return y - anchorY * height * scaleY;
    }

    /** Moves the anchor without moving the node. */
    public void setAnchorPoint(float anchorX, float anchorY) {
        float left = getLeft();
        float top = getTop();
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        setRect(left + anchorX * width * scaleX, top + anchorY * height * scaleY, width, height);
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public void setScale(float scale) {
        setScale(scale, scale);
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setScaleX(float scaleX) {
        setScale(scaleX, scaleY);
    }

    public void setScaleY(float scaleY) {
        setScale(scaleX, scaleY);
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /** Rotation about the anchor, in radians. */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** A tint multiplied into the node's image; white or null leaves it as it is. */
    public void setColor(RGBAColor color) {
        this.color = color;
    }

    // ---- coordinates ----

    /** Converts a point in the parent's coordinates to this node's own (unscaled) coordinates. */
    boolean parentToLocal(float[] p) {
        if (scaleX == 0 || scaleY == 0) {
            return false;
        }
        float dx = p[0] - x;
        float dy = p[1] - y;
        if (rotation != 0) {
            double c = Math.cos(-rotation), s = Math.sin(-rotation);
            float rx = (float) (dx * c - dy * s);
            dy = (float) (dx * s + dy * c);
            dx = rx;
        }
        p[0] = dx / scaleX + anchorX * width;
        p[1] = dy / scaleY + anchorY * height;
        return true;
    }

    /** Converts a point in scene coordinates to this node's coordinates. */
    boolean sceneToLocal(float[] p) {
        ArrayList<Node> chain = new ArrayList<Node>();
        for (Node n = this; n != null; n = n.parent) {
            chain.add(0, n);
        }
        for (Node n : chain) {
            if (!n.parentToLocal(p)) {
                return false;
            }
        }
        return true;
    }

    /** Converts a point in this node's coordinates to scene coordinates. */
    void localToScene(float[] p) {
        for (Node n = this; n != null; n = n.parent) {
            float dx = (p[0] - n.anchorX * n.width) * n.scaleX;
            float dy = (p[1] - n.anchorY * n.height) * n.scaleY;
            if (n.rotation != 0) {
                double c = Math.cos(n.rotation), s = Math.sin(n.rotation);
                float rx = (float) (dx * c - dy * s);
                dy = (float) (dx * s + dy * c);
                dx = rx;
            }
            p[0] = n.x + dx;
            p[1] = n.y + dy;
        }
    }

    // ---- actions ----

    /** Starts the action; a node runs all its actions side by side. */
    public void addAction(Action action) {
        actions.addElement(action);
    }

    /** Stops every action where it is. */
    public void cancelAllActions() {
        for (Action a : new ArrayList<Action>(actions)) {
            a.cancel();
        }
        actions.removeAllElements();
    }

    /** Jumps every action to its end. */
    public void finishAllActions() {
        ArrayList<Action> running = new ArrayList<Action>(actions);
        actions.removeAllElements();
        for (Action a : running) {
            a.finish();
        }
    }

    /** Drops every action without finishing it. */
    public void removeAllActions() {
        actions.removeAllElements();
    }

    public float getLongestRemainingActionTime() {
        float longest = 0;
        for (Action a : new ArrayList<Action>(actions)) {
            longest = Math.max(longest, a.getDuration() - a.getElapsed());
        }
        return longest;
    }

    /** Runs one frame of this node's actions. Actions already inside an update are skipped. */
    void runActions(float dt) {
        if (actions.isEmpty()) {
            return;
        }
        for (Action a : new ArrayList<Action>(actions)) {
            if (!actions.contains(a)) {
                continue;
            }
            a.step(dt);
            if (a.isDone()) {
                actions.removeElement(a);
            }
        }
    }

    // ---- interaction ----

    public void setInteractionEnabled(boolean enabled) {
        interactionEnabled = enabled;
    }

    public boolean isInteractionEnabled() {
        return interactionEnabled;
    }

    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
        return false;
    }

    public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
        return false;
    }

    /** The form the engine calls; it hands each touch to touchUp(Touch, TouchEvent). */
    public boolean touchUp(TouchEvent.Touch[] touches, TouchEvent event) {
        boolean handled = false;
        for (TouchEvent.Touch touch : touches) {
            handled |= touchUp(touch, event);
        }
        return handled;
    }

    public boolean touchMoved(TouchEvent.Touch touch, TouchEvent event) {
        return false;
    }

    public void touchCancelled(TouchEvent.Touch touch, TouchEvent event) {
    }

    // ---- drawing ----

    /** Draws this node and what it holds, in its parent's coordinates. */
    void draw(Canvas canvas, float parentOpacity) {
        if (!visible) {
            return;
        }
        float alpha = parentOpacity * opacity;
        canvas.save();
        canvas.translate(x, y);
        if (rotation != 0) {
            canvas.rotate((float) Math.toDegrees(rotation));
        }
        canvas.scale(scaleX, scaleY);
        canvas.translate(-anchorX * width, -anchorY * height);
        drawContent(canvas, alpha);
        canvas.restore();
    }

    /** Draws the node in its own coordinates, from (0,0) to its unscaled size. */
    protected void drawContent(Canvas canvas, float alpha) {
    }

    /** A paint with the node's opacity and tint. */
    protected Paint paintFor(float alpha) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setAlpha(Math.max(0, Math.min(255, Math.round(alpha * 255))));
        if (color != null && (color.getRed() < 1 || color.getGreen() < 1 || color.getBlue() < 1)) {
            paint.setColorFilter(new PorterDuffColorFilter(color.toArgb(1), PorterDuff.Mode.MULTIPLY));
        }
        return paint;
    }

    /** A short description for the host's dump of the scene graph: class and frame on the screen. */
    public String toString() {
        float[] topLeft = { 0, 0 }, bottomRight = { width, height };
        localToScene(topLeft);
        localToScene(bottomRight);
        return getClass().getSimpleName() + " [" + Math.round(Math.min(topLeft[0], bottomRight[0])) + ","
                + Math.round(Math.min(topLeft[1], bottomRight[1])) + " " + Math.round(Math.abs(bottomRight[0] - topLeft[0])) + "x"
                + Math.round(Math.abs(bottomRight[1] - topLeft[1])) + "]";
    }
}
