/*
 * Stitches two solid-color bitmaps side by side and checks the result's size, seam pixels and
 * angle table. With widths 4 and 6 and heights 3 and 2, the result is 4 + 6 = 10 wide and 3 high,
 * the height of the taller input.
 */
package com.ixleto.PicStitch;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class POLARISPicStitchTest {

    private static Bitmap picture(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void stitchesPicturesAndLooksUpAnglesOnTheResult() {
        POLARISPicStitch stitcher = new POLARISPicStitch();
        stitcher.setPicStitchParam(60f, 40f);

        Bitmap result = stitcher.getStitchBitmapWithBitmaps(new Bitmap[] {picture(4, 3, Color.RED), picture(6, 2, Color.BLUE)});

        assertEquals(10, result.getWidth());
        assertEquals(3, result.getHeight());
        // x = 3 is the last red column and x = 4 the first blue one, so these two pixels sit on
        // either side of the seam.
        assertEquals(Color.RED, result.getPixel(3, 0));
        assertEquals(Color.BLUE, result.getPixel(4, 1));
        assertEquals("0:0;4:60;10:120", stitcher.getAnglePointArrayString());
        // With no point string, getAngle falls back to the stitcher's own.
        POLARISPicStitch.AngleResult angle = new POLARISPicStitch.AngleResult();
        assertEquals(0, stitcher.getAngle(0, 5f, 1f, 10f, 3f, null, angle));
        // x = 5 lies one sixth of the way from 4:60 to 10:120, and linear interpolation there
        // gives 60 + 60/6 = 70.
        assertEquals(70f, angle.angleValue, 0.01f);
    }
}
