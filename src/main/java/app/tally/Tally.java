/*
 * An abstract OneDReader carrying per-instance scratch arrays and static helpers that sum counts,
 * nudge them by weight, and check count proportions.
 */
package app.tally;

import com.google.zxing.oned.OneDReader;

public abstract class Tally extends OneDReader {
    /**
     * Allocated once per instance and reused; lowerCounts and upperCounts each hold half of bins'
     * 8 entries, so 4.
     */
    public final int[] rawCounts = new int[4];
    public final int[] bins = new int[8];
    public final float[] weights = new float[4];
    public final float[] scores = new float[4];
    public final int[] lowerCounts = new int[this.bins.length / 2];
    public final int[] upperCounts = new int[this.bins.length / 2];

    public static int sum(int[] array) {
        int r = 0;
        for (int e : array) {
            r += e;
        }
        return r;
    }

    /**
     * Decrements the entry with the smallest weight, keeping the first index on ties; weights
     * {0.4, 0.1, 0.1, 0.9} pick index 1. weights must be at least as long as array.
     */
    public static void decrementLowest(int[] array, float[] weights) {
        int min = 0;
        float minW = weights[0];
        for (int i = 1; i < array.length; i++) {
            if (weights[i] < minW) {
                min = i;
                minW = weights[i];
            }
        }
        array[min]--;
    }

    /**
     * Increments the entry with the largest weight, keeping the first index on ties.
     */
    public static void incrementHighest(int[] array, float[] weights) {
        int max = 0;
        float maxW = weights[0];
        for (int i = 1; i < array.length; i++) {
            if (weights[i] > maxW) {
                max = i;
                maxW = weights[i];
            }
        }
        array[max]++;
    }

    /**
     * Example: {4, 4, 1, 1} gives 8/10 = 0.8, inside the bounds, and 4 < 1*10, so it passes; {4,
     * 4, 2, 2} gives 8/12 and fails the share test.
     */
    public static boolean isRatioValid(int[] counts) {
        int bCount = counts[0] + counts[1];
        float aspectRatio = ((float) bCount) / ((float) (bCount + counts[2] + counts[3]));
        // the first two counts must make up a share of the total within these bounds; NaN fails as well
        if (!(aspectRatio >= 0.7916667f && aspectRatio <= 0.89285713f)) return false;
        // The largest count must stay under ten times the smallest, so a zero count fails whenever
        // any count is positive.
        int maxCount = Integer.MIN_VALUE;
        int minCount = Integer.MAX_VALUE;
        for (int count : counts) {
            if (count > maxCount) {
                maxCount = count;
            }
            if (count < minCount) {
                minCount = count;
            }
        }
        return maxCount < minCount * 10;
    }
}
