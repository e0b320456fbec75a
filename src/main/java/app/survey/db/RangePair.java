/*
 * Mutable pair of public longs, both 0 until assigned.
 */
package app.survey.db;

public final class RangePair {
    public long first;
    public long second;
}
