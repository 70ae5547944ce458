/*
 * Collects an ordered list of 3D points that outline an area, plus an integer type naming which
 * kind of area it is, taken from the TYPE_ constants.
 */
package com.prilevik.tobservice.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LargeSpaceBoundsInfo implements Serializable {

    /**
     * getBounds returns this same list, so changes made through it or through addPoint3D are seen
     * by every holder.
     */
    private List<Point3D> bounds = new ArrayList<>();

    /**
     * Starts at 0, which none of the TYPE_ constants use, until setType is called.
     */
    private int type;

   public void addPoint3D(Point3D info) {
        bounds.add(info);
    }

    public List<Point3D> getBounds() {
        return bounds;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static final int TYPE_CUSTOMIZE_SECURITY_ZONE = 1;
    public static final int TYPE_OBSTACLE = 2;
    public static final int TYPE_IN_SITU_SAFETY_ZONE = 10;

    @Override
    public String toString() {
        return "LargeSpaceBoundsInfo{" +
                "type=" + type +
                ", bounds=" + bounds +
                '}';
    }
}
