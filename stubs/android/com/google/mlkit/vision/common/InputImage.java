/*
 * Stand-in for ML Kit (not the real library): the image handed to a detector. It holds the
 * bitmap and its rotation; the stand-in detectors read its size to place what they report.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * Like the library, a null bitmap is refused.
     */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap");
        }
        return new InputImage(bitmap, rotationDegrees);
    }

    /**
     * Width as seen upright: a 90 or 270 degree rotation swaps width and height.
     */
    public int getWidth() {
        return rotationDegrees % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
    }

    public int getHeight() {
        return rotationDegrees % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
    }
}
