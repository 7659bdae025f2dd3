/*
 * Works out the text direction at the start and at the end of a string by reading bidirectional
 * character classes through a TextScanner. It tracks explicit embedding and override marks, so
 * strong characters inside an embedding do not decide the outer direction. getEntryDirection reads
 * forward from position 0; if it stops inside an embedding, it walks back over what it has read.
 * getExitDirection reads backward from the end. Both return -1, 1 or 0. The class also exposes the
 * LRM and RLM mark strings and two shared instances that differ only in isRtl.
 */
package app.text;

import androidx.appcompat.app.v0_2;

public final class BidiFormatter {
    public static final BidiFormatter DEFAULT_LTR_INSTANCE;
    public static final BidiFormatter DEFAULT_RTL_INSTANCE;

    /**
     * One left-to-right mark character, U+200E, as a string.
     */
    public static final String LRM;

    /**
     * One right-to-left mark character, U+200F, as a string.
     */
    public static final String RLM;
    /**
     * Base direction of this instance: the shared LTR instance holds false and the RTL instance
     * holds true.
     */
    public final boolean isRtl;

    /**
     * Direction of the first strong character outside any embedding:
     * -1 for left-to-right, 1 for right-to-left, 0 if undetermined.
     */
    public static int getEntryDirection(String str) {
        // The scanner keeps position and the last char read between steps, so the backward walk
        // below resumes exactly where the forward loop stopped.
        TextScanner textScanner = new TextScanner(str);
        textScanner.position = 0;
        // Set to the current embedding level after any character that is neither a boundary
        // neutral nor an embedding mark; a nonzero value ends the forward scan.
        int firstNonEmptyLevel = 0;
        // Direction of the most recent opener: -1 for LRE or LRO, 1 for RLE or RLO, and a PDF
        // resets it to 0.
        int embeddingDirection = 0;
        int embeddingLevel = 0;
        while (true) {
            int position = textScanner.position;
            if (position >= textScanner.length || firstNonEmptyLevel != 0) {
                break;
            }
            String text = textScanner.text;
            byte directionality;
            // A high surrogate starts a supplementary code point, so the whole code point is
            // decoded and position advances by Character.charCount, which is 2 for a valid pair.
            if (Character.isHighSurrogate(textScanner.currentChar = text.charAt(position))) {
                int codePoint = Character.codePointAt(text, textScanner.position);
                int current = textScanner.position;
                textScanner.position = Character.charCount(codePoint) + current;
                directionality = Character.getDirectionality(codePoint);
            } else {
                textScanner.position++;
                char currentChar = textScanner.currentChar;
                // Chars below U+0700 take their class from TextScanner's precomputed table instead
                // of calling Character.getDirectionality.
                if (currentChar < '\u0700') {
                    directionality = TextScanner.directionalityTable[currentChar];
                } else {
                    directionality = Character.getDirectionality(currentChar);
                }
            }
            // Class values follow java.lang.Character: 0 is left-to-right, 1 and 2 are the
            // right-to-left classes, 9 is boundary neutral, 14 to 17 are the LRE, LRO, RLE and RLO
            // openers, and 18 is PDF.
            if (directionality != 0) {
                if (directionality != 1 && directionality != 2) {
                    // Boundary neutrals are skipped without touching firstNonEmptyLevel.
                    if (directionality == 9) {
                        continue;
                    }
                    switch (directionality) {
                        case 14:
                        case 15:
                            embeddingLevel++;
                            embeddingDirection = -1;
                            continue;
                        case 16:
                        case 17:
                            embeddingLevel++;
                            embeddingDirection = 1;
                            continue;
                        case 18:
                            // A PDF with no open embedding drops the level to -1, so later strong
                            // characters no longer return directly and the next recorded level
                            // ends the scan.
                            embeddingLevel--;
                            embeddingDirection = 0;
                            continue;
                        default:
                            break;
                    }
                } else if (embeddingLevel == 0) {
                    return 1;
                }
            } else if (embeddingLevel == 0) {
                return -1;
            }
            // Example: for RLE, 'a', PDF, the 'a' is read at level 1, so the loop stops with
            // firstNonEmptyLevel 1 and embeddingDirection 1, and 1 is returned.
            firstNonEmptyLevel = embeddingLevel;
        }
        if (firstNonEmptyLevel != 0) {
            // A nonzero embeddingDirection means the last mark read was an opener, and that opener
            // decides the result.
            if (embeddingDirection != 0) {
                return embeddingDirection;
            }
            // Walk back to find the embedding that opened the first non-empty level
            while (textScanner.position > 0) {
                // Read backward, a PDF reopens one level and each opener closes one; the opener
                // met while the level equals firstNonEmptyLevel gives the direction.
                switch (textScanner.previousDirectionality()) {
                    case 14:
                    case 15:
                        if (firstNonEmptyLevel == embeddingLevel) {
                            return -1;
                        }
                        break;
                    case 16:
                    case 17:
                        if (firstNonEmptyLevel == embeddingLevel) {
                            return 1;
                        }
                        break;
                    case 18:
                        embeddingLevel++;
                        continue;
                    default:
                        continue;
                }
                embeddingLevel--;
            }
        }
        // Reached when there is no strong character at level 0 and no deciding opener, for example
        // a string made only of digits.
        return 0;
    }

    /**
     * Direction of the last strong character outside any embedding:
     * -1 for left-to-right, 1 for right-to-left, 0 if undetermined.
     */
    public static int getExitDirection(String str) {
        TextScanner textScanner = new TextScanner(str);
        // Starts past the last char and reads backward, so each opener is met after the text it
        // governs and each PDF before it.
        textScanner.position = textScanner.length;
        int embeddingLevel = 0;
        // Records the level of the first character, counted from the end, that is neither a
        // boundary neutral nor an embedding mark; once it is nonzero, later strong characters and
        // neutrals are skipped.
        int lastNonEmptyLevel = 0;
        while (textScanner.position > 0) {
            byte directionality = textScanner.previousDirectionality();
            if (directionality != 0) {
                if (directionality != 1 && directionality != 2) {
                    if (directionality == 9) {
                        continue;
                    }
                    switch (directionality) {
                        case 14:
                        case 15:
                            // An opener read while the level equals lastNonEmptyLevel is the one
                            // enclosing that character, so its direction is returned; otherwise
                            // the opener only closes a level.
                            if (lastNonEmptyLevel == embeddingLevel) {
                                return -1;
                            }
                            embeddingLevel--;
                            continue;
                        case 16:
                        case 17:
                            if (lastNonEmptyLevel == embeddingLevel) {
                                return 1;
                            }
                            embeddingLevel--;
                            continue;
                        // Read backward, a PDF enters an embedding, so the level goes up.
                        case 18:
                            embeddingLevel++;
                            continue;
                        default:
                            if (lastNonEmptyLevel == 0) {
                                break;
                            }
                            continue;
                    }
                } else {
                    if (embeddingLevel == 0) {
                        return 1;
                    }
                    if (lastNonEmptyLevel != 0) {
                        continue;
                    }
                }
            } else {
                if (embeddingLevel == 0) {
                    return -1;
                }
                if (lastNonEmptyLevel != 0) {
                    continue;
                }
            }
            // Example: for 'a', RLE, 'b', PDF read backward, the PDF raises the level to 1, 'b'
            // records lastNonEmptyLevel 1, the RLE then matches, and 1 is returned.
            lastNonEmptyLevel = embeddingLevel;
        }
        return 0;
    }

    static {
        v0_2 firstStrongLtr = TextDirectionConstants.firstStrongLtrHeuristic;
        LRM = Character.toString('\u200e');
        RLM = Character.toString('\u200f');
        DEFAULT_LTR_INSTANCE = new BidiFormatter(false);
        DEFAULT_RTL_INSTANCE = new BidiFormatter(true);
    }

    public BidiFormatter(boolean isRtl) {
        v0_2 ltr = TextDirectionConstants.ltrHeuristic;
        this.isRtl = isRtl;
    }
}
