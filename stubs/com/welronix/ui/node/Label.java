// Stand-in for the maker's engine: a view that draws text in a font from its style.
package com.welronix.ui.node;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.welronix.system.ConcreteFont;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.View;

import java.util.ArrayList;

/**
 * Alignment: 2 centres the text across the label; 32 centres it from top to bottom (34 both).
 * A label made with text is sized to it; later text keeps the size until sizeToFit. Text is
 * clipped to the label's width.
 */
public class Label extends View {
    private String text;
    private ConcreteFont font;
    private int alignment;
    private boolean wraps;

    public Label(String text) {
        this(text, "ui.Label");
    }

    public Label(String text, String style) {
        setInteractionEnabled(false);
        LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary(style, true);
        String fontName = dict.getString("font", null);
        if (fontName == null) {
            fontName = Layout.getDefaultProperties().getChildDictionary("ui.Label", true).getString("font", "label_font");
        }
        font = ConcreteFont.getFont(fontName);
        this.text = text == null ? "" : text;
        sizeToFit();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public void setFont(ConcreteFont font) {
        this.font = font;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /** Wrapped text breaks into lines at the label's width. */
    public void setWraps(boolean wraps) {
        this.wraps = wraps;
    }

    private Paint paint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(font.getTypeface());
        paint.setTextSize(font.getSize());
        paint.setColor(font.getColor());
        return paint;
    }

    private float lineHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    private ArrayList<String> lines(Paint paint) {
        ArrayList<String> lines = new ArrayList<String>();
        for (String paragraph : text.split("\n", -1)) {
            if (!wraps) {
                lines.add(paragraph);
                continue;
            }
            String line = "";
            for (String word : paragraph.split(" ")) {
                String longer = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && paint.measureText(longer) > getContentWidth()) {
                    lines.add(line);
                    line = word;
                } else {
                    line = longer;
                }
            }
            lines.add(line);
        }
        return lines;
    }

    /** Fits the label to its text: wrapped text keeps its width and takes the height it needs. */
    public void sizeToFit() {
        Paint paint = paint();
        ArrayList<String> lines = lines(paint);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        int height = (int) Math.ceil(lineHeight(paint) * lines.size());
        setSize(wraps ? (int) getContentWidth() : (int) Math.ceil(width), height);
    }

    protected void drawContent(Canvas canvas, float alpha) {
        super.drawContent(canvas, alpha);
        Paint paint = paint();
        paint.setAlpha(Math.round(alpha * paint.getAlpha()));
        ArrayList<String> lines = lines(paint);
        float lineHeight = lineHeight(paint);
        float top = (alignment & 32) != 0 ? (getContentHeight() - lineHeight * lines.size()) / 2 : 0;
        canvas.save();
        canvas.clipRect(0, -lineHeight, getContentWidth(), Math.max(getContentHeight(), lineHeight * lines.size()) + lineHeight);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            float x = (alignment & 2) != 0 ? (getContentWidth() - paint.measureText(line)) / 2 : 0;
            canvas.drawText(line, x, top + lineHeight * i - paint.getFontMetrics().ascent, paint);
        }
        canvas.restore();
    }

    public String toString() {
        return super.toString() + " \"" + text.replace("\n", "\\n") + "\"";
    }
}
