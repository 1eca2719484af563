// Stand-in for the maker's engine: a view that shows one image, stretched to its size.
package com.welronix.ui.node;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.welronix.system.Image;
import com.welronix.ui.View;

public class Sprite extends View {
    private Image image;

    public Sprite(String imageName) {
        this(Image.getImage(imageName));
    }

    public Sprite(Image image) {
        setInteractionEnabled(false);
        this.image = image;
        setSize(image.getWidth(), image.getHeight());
    }

    /** Shows another image at the same size. */
    public void setImage(String imageName) {
        image = Image.getImage(imageName);
    }

    protected void drawContent(Canvas canvas, float alpha) {
        canvas.drawBitmap(image.getBitmap(), null, new RectF(0, 0, getContentWidth(), getContentHeight()), paintFor(alpha));
        super.drawContent(canvas, alpha);
    }

    public String toString() {
        return super.toString() + " " + image.getName();
    }
}
