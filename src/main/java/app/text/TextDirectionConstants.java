/*
 * Gives short static names to the four standard androidx text direction heuristics: fixed
 * left-to-right, fixed right-to-left, and first-strong with either a left-to-right or a
 * right-to-left default.
 */
package app.text;

import androidx.core.text.TextDirectionHeuristicCompat;
import androidx.core.text.TextDirectionHeuristicsCompat;

public abstract class TextDirectionConstants {
    public static final TextDirectionHeuristicCompat firstStrongLtrHeuristic;
    public static final TextDirectionHeuristicCompat firstStrongRtlHeuristic;
    public static final TextDirectionHeuristicCompat ltrHeuristic;
    public static final TextDirectionHeuristicCompat rtlHeuristic;

    static {
        ltrHeuristic = TextDirectionHeuristicsCompat.LTR;
        rtlHeuristic = TextDirectionHeuristicsCompat.RTL;
        firstStrongLtrHeuristic = TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR;
        firstStrongRtlHeuristic = TextDirectionHeuristicsCompat.FIRSTSTRONG_RTL;
    }
}
