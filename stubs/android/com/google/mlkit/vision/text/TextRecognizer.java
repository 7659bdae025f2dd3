/*
 * Stand-in for ML Kit (not the real library): the text recognizer. process() reports the text
 * TextRecognition.setTextShown said the image shows, laid out one line per row of the image,
 * through a completed play-services Task (its listeners run on the main thread).
 */
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class TextRecognizer {
    TextRecognizer() {
    }

    /**
     * Each line gets an equal row of the image, in order; each word a box as wide as its
     * characters, where a character is the image width over the longest line plus two.
     */
    public Task<Text> process(InputImage image) {
        String shown = TextRecognition.getTextShown().trim();
        List<List<String>> blockLines = new ArrayList<List<String>>();
        int rows = 0;
        int longest = 1;
        if (!shown.isEmpty()) {
            for (String block : shown.split("\\n\\s*\\n")) {
                List<String> lines = new ArrayList<String>();
                for (String line : block.split("\\n")) {
                    if (!line.trim().isEmpty()) {
                        lines.add(line);
                        longest = Math.max(longest, line.length());
                    }
                }
                if (!lines.isEmpty()) {
                    blockLines.add(lines);
                    rows += lines.size();
                }
            }
        }
        int rowHeight = image.getHeight() / (rows + 1);
        int charWidth = Math.max(1, image.getWidth() / (longest + 2));
        List<Text.TextBlock> blocks = new ArrayList<Text.TextBlock>();
        int row = 0;
        for (List<String> lines : blockLines) {
            List<Text.Line> textLines = new ArrayList<Text.Line>();
            for (String line : lines) {
                int top = rowHeight / 2 + row * rowHeight;
                List<Text.Element> elements = new ArrayList<Text.Element>();
                int start = 0;
                while (start < line.length()) {
                    while (start < line.length() && Character.isWhitespace(line.charAt(start))) {
                        start++;
                    }
                    int end = start;
                    while (end < line.length() && !Character.isWhitespace(line.charAt(end))) {
                        end++;
                    }
                    if (end > start) {
                        elements.add(new Text.Element(line.substring(start, end),
                                new Rect((start + 1) * charWidth, top, (end + 1) * charWidth, top + rowHeight)));
                    }
                    start = end;
                }
                textLines.add(new Text.Line(elements));
                row++;
            }
            blocks.add(new Text.TextBlock(textLines));
        }
        return Tasks.forResult(new Text(blocks));
    }

    /** Releases the recognizer; the stand-in holds nothing to release. */
    public void close() {
    }
}
