// Stand-in for the maker's engine: a rectangle, origin top-left, y down.
package com.welronix.util;

public abstract class Rect {

    public abstract int getX();

    public abstract int getY();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void setHeight(int height);

    public int bottomEdge() {
        return getY() + getHeight();
    }

    public static Rect clone(Rect rect) {
        return new Int(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    public static class Int extends Rect {
        public int x;
        public int y;
        public int width;
        public int height;

        public Int(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
