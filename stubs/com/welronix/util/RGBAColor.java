// Stand-in for the maker's engine: a colour with components from 0 to 1.
package com.welronix.util;

public class RGBAColor {
    private final float red, green, blue, alpha;

    public RGBAColor(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /** An opaque colour from 0xRRGGBB. */
    public RGBAColor(int rgb) {
        this(((rgb >> 16) & 0xff) / 255f, ((rgb >> 8) & 0xff) / 255f, (rgb & 0xff) / 255f, 1);
    }

    public static RGBAColor getWhiteColor() {
        return new RGBAColor(1, 1, 1, 1);
    }

    public static RGBAColor getOrangeColor() {
        return new RGBAColor(1, 0.5f, 0, 1);
    }

    public float getRed() {
        return red;
    }

    public float getGreen() {
        return green;
    }

    public float getBlue() {
        return blue;
    }

    public float getAlpha() {
        return alpha;
    }

    /** The colour as an Android ARGB int, with its alpha multiplied by opacity. */
    public int toArgb(float opacity) {
        return (Math.round(alpha * opacity * 255) << 24) | (Math.round(red * 255) << 16) | (Math.round(green * 255) << 8)
                | Math.round(blue * 255);
    }
}
