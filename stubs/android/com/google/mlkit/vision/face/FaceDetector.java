/*
 * Stand-in for ML Kit (not the real library): the face detector. process() reports the number of
 * faces FaceDetection.setFacesShown said the image shows, each as a box in one column of the image,
 * through a completed play-services Task (its listeners run on the main thread).
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    FaceDetector(FaceDetectorOptions options) {
    }

    /**
     * The image is split into as many equal columns as there are faces; each face fills the middle
     * of its column.
     */
    public Task<List<Face>> process(InputImage image) {
        int count = Math.max(0, FaceDetection.getFacesShown());
        List<Face> faces = new ArrayList<Face>();
        int width = image.getWidth();
        int height = image.getHeight();
        for (int i = 0; i < count; i++) {
            int columnLeft = width * i / count;
            int columnWidth = width / count;
            faces.add(new Face(new Rect(columnLeft + columnWidth / 4, height / 4,
                    columnLeft + columnWidth * 3 / 4, height * 3 / 4)));
        }
        return Tasks.forResult(faces);
    }

    /** Releases the detector; the stand-in holds nothing to release. */
    public void close() {
    }
}
