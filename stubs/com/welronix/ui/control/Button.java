// Stand-in for the maker's engine: a button drawn from a layout style, with normal, pressed, selected and disabled looks.
package com.welronix.ui.control;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.welronix.system.ConcreteFont;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Node;
import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.Point;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * States: 0 normal, 1 disabled, 2 pressed, 3 selected. A click is a touch that goes down and up
 * on the button (its click-area padding included) while it takes input. With behaviour 2 the
 * button is a radio button: a click selects it and deselects the radio buttons beside it.
 */
public class Button extends View {

    public interface Listener {
        void buttonClicked(Button button);
    }

    public static final int STATE_NORMAL = 0, STATE_DISABLED = 1, STATE_PRESSED = 2, STATE_SELECTED = 3;
    private static final String[] STATE_IMAGE_KEYS = { "image", "disabledImage", "pressedImage", "selectedImage" };

    public int tag;
    protected Sprite buttonImage;

    private final LayoutDictionary style;
    private final LayoutDictionary defaults;
    private final ArrayList<Listener> listeners = new ArrayList<Listener>();
    private final HashMap<Integer, Insets> backgroundInsets = new HashMap<Integer, Insets>();
    private String title;
    private ConcreteFont font;
    private int state = -1;
    private int behavior;
    private boolean pressed, selected;
    private boolean alterImageOnDisabled = true;
    private int padTop, padBottom, padLeft, padRight;

    public Button(String text, String style) {
        this(text, style, true);
    }

    public Button(String style, boolean extendsDefaultStyle) {
        this(null, style, extendsDefaultStyle);
    }

    private Button(String text, String styleName, boolean extendsDefaultStyle) {
        style = Layout.getDefaultProperties().getChildDictionary(styleName, true);
        defaults = extendsDefaultStyle ? Layout.getDefaultProperties().getChildDictionary("ui.Button", true) : style;
        title = text == null || text.isEmpty() ? styleString("title") : text;
        String fontName = styleString("font");
        font = ConcreteFont.getFont(fontName == null ? "button_font" : fontName);
        buttonImage = new Sprite(styleString("image"));
        addChild(buttonImage);
        Point size = style.getPoint("size", -1, -1);
        if (size.getX() < 0) {
            size = defaults.getPoint("size", buttonImage.getWidth(), buttonImage.getHeight());
        }
        setSize(size.getX(), size.getY());
        refreshState();
    }

    private String styleString(String key) {
        String value = style.getString(key, null);
        return value != null ? value : defaults.getString(key, null);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** 2 makes a radio button, which stays selected after a click. */
    public void setBehavior(int behavior) {
        this.behavior = behavior;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        refreshState();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Space between the button's edges and its background image, in one state. */
    public void setBackgroundInsetsForState(int state, Insets insets) {
        backgroundInsets.put(state, insets);
        layoutImage();
    }

    /** Grows the area that takes touches beyond the button's edges. */
    public void setClickAreaPadding(int top, int bottom, int left, int right) {
        padTop = top;
        padBottom = bottom;
        padLeft = left;
        padRight = right;
    }

    /** Whether the disabled image shows while the button takes no input. */
    public void setAlterImageOnDisabled(boolean alter) {
        alterImageOnDisabled = alter;
        refreshState();
    }

    /** Called when the look changes. */
    protected void stateChanged(int newState) {
        String image = styleString(STATE_IMAGE_KEYS[newState]);
        buttonImage.setImage(image != null ? image : styleString("image"));
        layoutImage();
    }

    private void refreshState() {
        int newState = pressed ? STATE_PRESSED
                : selected ? STATE_SELECTED : !isInteractionEnabled() && alterImageOnDisabled ? STATE_DISABLED : STATE_NORMAL;
        if (newState != state) {
            state = newState;
            stateChanged(newState);
        }
    }

    private void layoutImage() {
        if (buttonImage == null) {
            return;
        }
        Insets insets = backgroundInsets.get(state);
        int top = insets == null ? 0 : insets.getTop(), left = insets == null ? 0 : insets.getLeft();
        int bottom = insets == null ? 0 : insets.getBottom(), right = insets == null ? 0 : insets.getRight();
        buttonImage.setRect(left, top, getContentWidth() - left - right, getContentHeight() - top - bottom);
    }

    public void setRect(float x, float y, float width, float height) {
        super.setRect(x, y, width, height);
        layoutImage();
    }

    public void setInteractionEnabled(boolean enabled) {
        super.setInteractionEnabled(enabled);
        if (!enabled) {
            pressed = false;
        }
        if (style != null) {
            refreshState();
        }
    }

    protected boolean inside(float localX, float localY) {
        return localX >= -padLeft && localY >= -padTop && localX <= getContentWidth() + padRight
                && localY <= getContentHeight() + padBottom;
    }

    private boolean touchInside(TouchEvent.Touch touch) {
        Point p = touch.getLocationInView(this, new Point.Float());
        return inside(p.getXf(), p.getYf());
    }

    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
        pressed = true;
        refreshState();
        return true;
    }

    public boolean touchMoved(TouchEvent.Touch touch, TouchEvent event) {
        pressed = touchInside(touch);
        refreshState();
        return true;
    }

    public void touchCancelled(TouchEvent.Touch touch, TouchEvent event) {
        pressed = false;
        refreshState();
    }

    public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
        boolean wasPressed = pressed;
        pressed = false;
        refreshState();
        if (wasPressed && isInteractionEnabled() && touchInside(touch)) {
            click();
        }
        return wasPressed;
    }

    private void click() {
        if (behavior == 2) {
            View parent = getSuperView();
            for (int i = 0; parent != null && i < parent.getNumberOfChildren(); i++) {
                Node sibling = parent.getChildAt(i);
                if (sibling != this && sibling instanceof Button && ((Button) sibling).behavior == 2) {
                    ((Button) sibling).setSelected(false);
                }
            }
            setSelected(true);
        }
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.buttonClicked(this);
        }
    }

    protected void drawContent(Canvas canvas, float alpha) {
        super.drawContent(canvas, alpha);
        if (title == null || title.isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(font.getTypeface());
        paint.setTextSize(font.getSize());
        paint.setColor(font.getColor());
        paint.setAlpha(Math.round(alpha * paint.getAlpha()));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float x = (getContentWidth() - paint.measureText(title)) / 2;
        float y = (getContentHeight() - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;
        canvas.drawText(title, x, y, paint);
    }

    public String toString() {
        return super.toString() + " \"" + (title == null ? "" : title) + "\"" + (state == STATE_SELECTED ? " selected" : "")
                + (isInteractionEnabled() ? "" : " disabled");
    }
}
