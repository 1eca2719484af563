// Stand-in for the maker's engine: edge insets.
package com.welronix.util;

public abstract class Insets {

    public abstract int getTop();

    public abstract int getLeft();

    public abstract int getBottom();

    public abstract int getRight();

    public static class Int extends Insets {
        public int top;
        public int left;
        public int bottom;
        public int right;

        public Int(int top, int left, int bottom, int right) {
            this.top = top;
            this.left = left;
            this.bottom = bottom;
            this.right = right;
        }

        public int getTop() {
            return top;
        }

        public int getLeft() {
            return left;
        }

        public int getBottom() {
            return bottom;
        }

        public int getRight() {
            return right;
        }
    }
}
