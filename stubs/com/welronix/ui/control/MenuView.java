// Stand-in for the maker's engine: shows the top menu of a stack inside its rectangle, scrolled by dragging.
package com.welronix.ui.control;

import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;

import java.util.Vector;

public class MenuView extends View {
    private static final float DRAG_START = 8;

    private final Vector<Menu> stack = new Vector<Menu>();
    private float touchStartY, lastY;
    private boolean dragging;

    public MenuView() {
        setClippingEnabled(true);
    }

    public void setRect(float x, float y, float width, float height) {
        super.setRect(x, y, width, height);
        setClipRect(0, 0, (int) width, (int) height);
    }

    public void pushMenu(Menu menu, boolean animated) {
        if (!stack.isEmpty()) {
            removeChild(stack.lastElement());
        }
        stack.addElement(menu);
        show(menu);
    }

    public void popMenu(boolean animated) {
        if (stack.isEmpty()) {
            return;
        }
        removeChild(stack.remove(stack.size() - 1));
        if (!stack.isEmpty()) {
            show(stack.lastElement());
        }
    }

    public void replaceMenu(Menu menu, boolean animated) {
        if (!stack.isEmpty()) {
            removeChild(stack.remove(stack.size() - 1));
        }
        stack.addElement(menu);
        show(menu);
    }

    private void show(Menu menu) {
        menu.setPosition(0, 0);
        addChild(menu);
    }

    public Menu getTopMenu() {
        return stack.isEmpty() ? null : stack.lastElement();
    }

    public int getMenuStackSize() {
        return stack.size();
    }

    /** Offers the touch to the menu and keeps it, so a drag can scroll. */
    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
        super.touchDown(touch, event);
        touchStartY = lastY = touch.y;
        dragging = false;
        return true;
    }

    public boolean touchMoved(TouchEvent.Touch touch, TouchEvent event) {
        if (!dragging && Math.abs(touch.y - touchStartY) > DRAG_START) {
            dragging = true;
            super.touchCancelled(touch, event);
        }
        Menu menu = getTopMenu();
        if (dragging && menu != null) {
            float lowest = Math.min(0, getContentHeight() - menu.getHeight());
            menu.setY(Math.max(lowest, Math.min(0, menu.getY() + touch.y - lastY)));
        } else {
            super.touchMoved(touch, event);
        }
        lastY = touch.y;
        return true;
    }

    public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
        if (dragging) {
            dragging = false;
            return true;
        }
        return super.touchUp(touch, event);
    }
}
