/*
 * Stand-in for ML Kit (not the real library): the Latin-script text recognizer options. The
 * stand-in recognizer reads text the same way whatever they say (see TextRecognition).
 */
package com.google.mlkit.vision.text.latin;

public class TextRecognizerOptions {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    private TextRecognizerOptions() {
    }
}
