package app.text;

import androidx.appcompat.app.v0_2;

/**
 * The plain heuristics get a null source. Both first-strong ones share
 * DirectionHeuristicSource.INSTANCE, and the flag is true only for the RTL-named ones.
 */
public abstract class TextDirectionConstants {
    public static final v0_2 firstStrongLtrHeuristic;
    public static final v0_2 firstStrongRtlHeuristic;
    public static final v0_2 ltrHeuristic;
    public static final v0_2 rtlHeuristic;

    static {
        ltrHeuristic = new v0_2((DirectionHeuristicSource) null, false);
        rtlHeuristic = new v0_2((DirectionHeuristicSource) null, true);
        DirectionHeuristicSource firstStrong;
        firstStrongLtrHeuristic = new v0_2(firstStrong = DirectionHeuristicSource.INSTANCE, false);
        firstStrongRtlHeuristic = new v0_2(firstStrong, true);
    }
}
