// Stand-in for the maker's engine: a list of items stacked top to bottom, as wide as its MenuView.
package com.welronix.ui.control;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.View;
import com.welronix.ui.node.Label;
import com.welronix.util.Point;

import java.util.Vector;

/**
 * Alignment 2 centres an item across the menu; otherwise it sits at the left. Buttons added with
 * addButton report their clicks to clickedMenuButton.
 */
public class Menu extends View implements Button.Listener {
    protected MenuView parent;

    private final Vector<View> items = new Vector<View>();
    private final int padding;
    private final String labelStyle;
    private int bottom;

    /** The title names the menu for a navigation bar, which the containers here draw themselves. */
    public Menu(MenuView parent, String title, boolean flag) {
        this.parent = parent;
        LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("ui.Menu", true);
        padding = dict.getInt("padding");
        labelStyle = "ui.Label";
        bottom = padding;
        setSize(parent.getWidth(), bottom);
    }

    public void addLabel(String text) {
        addLabel(text, 0);
    }

    public void addLabel(String text, int align) {
        addLabel(text, align, labelStyle);
    }

    public void addLabel(String text, int align, String style) {
        Label label = new Label(text, style);
        addMenuItem(label, align);
    }

    public void addTextArea(String text) {
        addTextArea(text, 0);
    }

    /** Text wrapped at the menu's width. */
    public void addTextArea(String text, int align) {
        Label label = new Label(text, labelStyle);
        label.setWraps(true);
        label.setAlignment(align);
        label.setWidth(getWidth());
        label.sizeToFit();
        addMenuItem(label, align);
    }

    public void addMenuItem(View item) {
        addMenuItem(item, 0);
    }

    public void addMenuItem(View item, int align) {
        float left = align == 2 ? (getWidth() - item.getWidthf()) / 2 : 0;
        item.setPosition(left + item.getAnchorX() * item.getWidthf(), bottom + item.getAnchorY() * item.getHeightf());
        addMenuItem(item, null, true);
    }

    /** Adds an item at position, or where it already is when position is null; a stacked item moves the next one down. */
    public void addMenuItem(View item, Point position, boolean stack) {
        if (position != null) {
            item.setPosition(position);
        }
        items.addElement(item);
        addChild(item);
        if (stack) {
            bottom = item.getRect().bottomEdge() + padding;
        }
        setSize(getWidth(), Math.max(bottom, item.getRect().bottomEdge()));
    }

    /** Adds a button whose clicks go to clickedMenuButton; its tag is its item index. */
    public void addButton(String text, String style) {
        Button button = new Button(text, style);
        button.tag = items.size();
        button.addListener(this);
        addMenuItem(button, 2);
    }

    public void buttonClicked(Button button) {
        clickedMenuButton(button.tag, button);
    }

    protected void clickedMenuButton(int tag, Button button) {
    }

    public int getItemCount() {
        return items.size();
    }

    public Object getItem(int index) {
        return items.elementAt(index);
    }

    public int indexOfItem(View item) {
        return items.indexOf(item);
    }

    /** Swaps two items in the list and in drawing order. */
    public void switchItems(int first, int second) {
        View a = items.elementAt(first), b = items.elementAt(second);
        items.setElementAt(b, first);
        items.setElementAt(a, second);
        int indexA = -1, indexB = -1;
        for (int i = 0; i < getNumberOfChildren(); i++) {
            if (getChildAt(i) == a) {
                indexA = i;
            } else if (getChildAt(i) == b) {
                indexB = i;
            }
        }
        Vector<View> after = new Vector<View>();
        for (int i = 0; i < getNumberOfChildren(); i++) {
            after.addElement(i == indexA ? b : i == indexB ? a : (View) getChildAt(i));
        }
        removeAllChildren();
        for (View child : after) {
            addChild(child);
        }
    }

    public int getPadding() {
        return padding;
    }
}
