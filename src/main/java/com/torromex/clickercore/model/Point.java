package com.torromex.clickercore.model;

/**
 * Immutable 2D vector in screen pixels. Every operation returns a new point.
 */
public class Point {
    public final float x;
    public final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * (x + other.x, y + other.y)
     */
    public Point add(Point other) {
        return new Point(x + other.x, y + other.y);
    }

    /**
     * (x - other.x, y - other.y)
     */
    public Point deduct(Point other) {
        return new Point(x - other.x, y - other.y);
    }

    /**
     * (k * x, k * y)
     */
    public Point multiply(float k) {
        return new Point(k * x, k * y);
    }
}
