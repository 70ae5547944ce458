/*
 * Converts a rotation quaternion into three angles held in radians, with helpers to print them
 * either raw or in degrees.
 */
package com.prilevik.tobservice.model;

public class EulerAngles {

    public double pitch; // 俯仰
    public double roll; // 翻滚
    public double yaw; // 航向

    /**
     * 四元数创建欧拉角
     */
    public static EulerAngles createEuler(double x, double y, double z, double w) {
        // Each angle comes from atan2 or asin over products of the four components, so all are in
        // radians. Math.asin returns NaN when its argument leaves [-1, 1], which can happen when
        // the components are not normalized.
        EulerAngles angles = new EulerAngles();
        angles.pitch = Math.atan2(2 * (x * w + y * z), 1 - 2 * (z * z + w * w)); // == pitch
        angles.roll = Math.atan2(2 * (y * w - x * z), 1 - 2 * (w * w + y * y)); // == roll
        angles.yaw = Math.asin(2 * x * y + 2 * z * w); // == yaw
        return angles;
    }


    /**
     * Radians to degrees, e.g. Math.PI / 2 gives 90.0.
     */
    public static double toDegress(double angles) {
        return angles * 180.0 / Math.PI;
    }

    /**
     * Same three angles as toString, but converted to degrees.
     */
    public String toAngles() {
        return "toAngles{" +
                "pitch=" + toDegress(pitch) +
                ", roll=" + toDegress(roll) +
                ", yaw=" + toDegress(yaw) +
                '}';
    }

    @Override
    public String toString() {
        return "EulerAngles{" +
                "pitch=" + pitch +
                ", roll=" + roll +
                ", yaw=" + yaw +
                '}';
    }
}
