/*
 * Stand-in for ML Kit (not the real library): face detection cannot run on the JVM, so the
 * detectors report what the host has been told the images show. setFacesShown(n) (called by a
 * test or the start command) says that the pictures processed from then on show n faces; until
 * it is called, and after setFacesShown(0), no face is found.
 */
package com.google.mlkit.vision.face;

public class FaceDetection {
    private static volatile int facesShown = 0;

    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }

    /**
     * How many faces the images processed from now on show (0 or less: none).
     */
    public static void setFacesShown(int faces) {
        facesShown = faces;
    }

    public static int getFacesShown() {
        return facesShown;
    }
}
