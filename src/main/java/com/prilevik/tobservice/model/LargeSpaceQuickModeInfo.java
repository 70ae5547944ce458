package com.prilevik.tobservice.model;

/**
 * The state of the large-space quick mode; length, width and originType are set only while status
 * is true.
 */
public class LargeSpaceQuickModeInfo {
    public boolean status;
    public int length;
    public int width;
    public int originType;

    @Override
    public String toString() {
        return "LargeSpaceQuickModeInfo{status=" + status + ", length=" + length + ", width=" + width
                + ", originType=" + originType + '}';
    }
}
