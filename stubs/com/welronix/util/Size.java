// Stand-in for the maker's engine: a width and height.
package com.welronix.util;

public abstract class Size {

    public abstract int getWidth();

    public abstract int getHeight();

    public static class Int extends Size {
        public int width;
        public int height;

        public Int(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public Int(Size other) {
            this(other.getWidth(), other.getHeight());
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
