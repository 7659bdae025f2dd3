/*
 * Stand-in for ML Kit (not the real library): text recognition's native code cannot run on the
 * JVM, so the recognizers report what the host has been told the images show. setTextShown(text)
 * (called by a test or the start command) says which text the pictures processed from then on
 * show: blocks separated by blank lines, lines by line breaks, words by spaces. Until it is called,
 * and after setTextShown(null) or (""), no text is found.
 */
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public class TextRecognition {
    private static volatile String textShown = "";

    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer();
    }

    /**
     * The text the images processed from now on show (null or "": none).
     */
    public static void setTextShown(String text) {
        textShown = text == null ? "" : text;
    }

    public static String getTextShown() {
        return textShown;
    }
}
