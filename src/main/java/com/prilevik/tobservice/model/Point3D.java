package com.prilevik.tobservice.model;

import java.io.Serializable;

/**
 * A point of a large-space boundary, in metres. Sent Java-serialized, so its fields stay
 * primitives.
 */
public class Point3D implements Serializable {
    public float x;
    public float y;
    public float z;

    public Point3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "Point3D{" + x + ", " + y + ", " + z + '}';
    }
}
