// Stand-in for the maker's engine: a 2D point, with int and float variants.
package com.welronix.util;

/**
 * A point in layout units. Point.Int truncates what it is given; Point.Float keeps fractions.
 */
public abstract class Point {

    public abstract int getX();

    public abstract int getY();

    public abstract float getXf();

    public abstract float getYf();

    public abstract void set(float x, float y);

    public void setX(int x) {
        set(x, getYf());
    }

    public void setY(int y) {
        set(getXf(), y);
    }

    public static class Int extends Point {
        public int x;
        public int y;

        public Int(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public float getXf() {
            return x;
        }

        public float getYf() {
            return y;
        }

        public void set(float x, float y) {
            this.x = (int) x;
            this.y = (int) y;
        }
    }

    public static class Float extends Point {
        public float x;
        public float y;

        public Float() {
        }

        public Float(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return (int) x;
        }

        public int getY() {
            return (int) y;
        }

        public float getXf() {
            return x;
        }

        public float getYf() {
            return y;
        }

        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
