/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): a three-component vector.
 */
package org.bukkit.util;

public class Vector {

    private double x;
    private double y;
    private double z;

    public Vector() {
        this(0, 0, 0);
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vector subtract(Vector other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }

    /** The angle to the other vector, in radians. */
    public float angle(Vector other) {
        double dot = x * other.x + y * other.y + z * other.z;
        double lengths = Math.sqrt(x * x + y * y + z * z) * Math.sqrt(other.x * other.x + other.y * other.y + other.z * other.z);
        return (float) Math.acos(Math.max(-1.0, Math.min(1.0, dot / lengths)));
    }
}
