/*
 * Holds a pose (position plus rotation quaternion) with a type and confidence, and derives a
 * global origin pose from a local and a global pose of the same thing. The nested Quaternion
 * carries four components and a Hamilton product, which in this file only that calculation calls.
 */
package com.prilevik.tobservice.model;

public class SixDof {

    /**
     * 3D position relative to local origin.
     */
    public double x;

    public double y;

    public double z;

    /**
     * Rotation as a quaternion.
     */
    public double rw;

    public double rx;
    public double ry;
    public double rz;

    /**
     * type of 6dof
     */
    public int type;

    /**
     * confidence of 6dof
     */
    public int confidence;

    /**
     * For unit quaternions, negating only rw gives the negative of the conjugate, which is the
     * same rotation as the inverse. So gq undoes the global rotation, and lgq is the local
     * rotation times that inverse. Sandwiching the global position between lgq and lgqi rotates it
     * by lgq and flips its sign, so the result is the local position minus the rotated global
     * position. Example: with both rotations identity (rw 1), local (1,0,0) and global (0.5,0,0),
     * lgq is (-1,0,0,0), an identity rotation, and the result sits at (0.5,0,0).
     */
    public static SixDof calculateGlobalOrigin(SixDof local, SixDof global) {
        Quaternion lq = new Quaternion(local.rw, local.rx, local.ry, local.rz);
        Quaternion gq = new Quaternion(-global.rw, global.rx, global.ry, global.rz);
        Quaternion lgq = Quaternion.multi(lq, gq);
        // rv = lgq*r0*lgq^
        Quaternion r0 = new Quaternion(0, global.x, global.y, global.z);
        Quaternion lgq1 = new Quaternion(lgq.rw, lgq.rx, lgq.ry, lgq.rz);
        r0 = Quaternion.multi(lgq1, r0);

        Quaternion lgqi = new Quaternion(-lgq.rw, lgq.rx, lgq.ry, lgq.rz);
        r0 = Quaternion.multi(r0, lgqi);

        SixDof p = new SixDof();
        p.x = local.x + r0.rx;
        p.y = local.y + r0.ry;
        p.z = local.z + r0.rz;
        p.rw = lgq.rw;
        p.rx = lgq.rx;
        p.ry = lgq.ry;
        p.rz = lgq.rz;

        return p;
    }

    @Override
    public String toString() {
        return "SixDof{" +
                "x=" + x +
                ", y=" + y +
                ", z=" + z +
                ", rw=" + rw +
                ", rx=" + rx +
                ", ry=" + ry +
                ", rz=" + rz +
                ", type=" + type +
                ", confidence=" + confidence +
                '}';
    }

    static public class Quaternion {
        public Quaternion() {
        }

        public Quaternion(double rw, double rx, double ry, double rz) {
            this.rw = rw;
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
        }

        public double rw;
        public double rx;
        public double ry;
        public double rz;

        /**
         * Hamilton product q1*q2 with rw as the scalar part. Order matters, since swapping the
         * arguments flips the sign of the cross terms. Neither input is changed.
         */
        private static Quaternion multi(Quaternion q1, Quaternion q2) {
            Quaternion q = new Quaternion();
            q.rw = q1.rw * q2.rw - (q1.rx * q2.rx + q1.ry * q2.ry + q1.rz * q2.rz);
            q.rx = q1.rw * q2.rx + q1.rx * q2.rw + q1.ry * q2.rz - q1.rz * q2.ry;
            q.ry = q1.rw * q2.ry - q1.rx * q2.rz + q1.ry * q2.rw + q1.rz * q2.rx;
            q.rz = q1.rw * q2.rz + q1.rx * q2.ry - q1.ry * q2.rx + q1.rz * q2.rw;
            return q;
        }
    }
}
