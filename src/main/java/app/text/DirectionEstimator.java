/*
 * Holds a fixed right-to-left answer and an optional heuristic object; estimateRtl looks for the
 * first strong direction in a prefix of the text and falls back to the fixed answer.
 */
package app.text;

public final class DirectionEstimator {
    public DirectionEstimator(Object heuristic, boolean rtl) {
        this.rtl = rtl;
        this.heuristic = heuristic;
    }

    public DirectionEstimator(OnClickAction heuristic, boolean rtl) {
        super();
        this.heuristic = heuristic;
        this.rtl = rtl;
    }

    public DirectionEstimator(String heuristic, boolean rtl) {
        this.rtl = rtl;
        this.heuristic = heuristic;
    }

    /**
     * Answer used when no heuristic is set or the scanned prefix has no strong character.
     */
    public final boolean rtl;
    public final Object heuristic;


    public final boolean isRtl() {
        return rtl;
    }

    public boolean estimateRtl(int count, CharSequence text) {
        // count must lie between 0 and the text length; only the first count characters are read.
        if (text == null || count < 0 || text.length() - count < 0) {
            throw new IllegalArgumentException();
        }
        if ((OnClickAction) heuristic == null) {
            return isRtl();
        }
        // 0: RTL found, 1: LTR found, 2: still unknown.
        int state = 2;
        // The loop stops at the first strong character or embedding control. E.g. '12 ' followed
        // by an Arabic letter: digits and space keep state 2, the letter sets 0, and the result is
        // true.
        for (int i = 0; i < count && state == 2; i++) {
            byte directionality = Character.getDirectionality(text.charAt(i));
            DirectionEstimator ltrEstimator = TextDirectionHeuristics.LTR_HEURISTIC;
            if (directionality != Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                        || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    state = 0;
                    continue;
                }
                switch (directionality) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        state = 0;
                        continue;
                    default:
                        state = 2;
                        continue;
                }
            }
            state = 1;
        }
        if (state != 0) {
            if (state == 1) return false;
            return isRtl();
        }
        return true;
    }

}
