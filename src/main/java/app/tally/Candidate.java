/*
 * Pairs two ints with a Rating and a mutable score; equality and hash use the pair only.
 */
package app.tally;

public final class Candidate extends ResponseList {
    public final Rating cluster;
    public int score;

    public Candidate(int r, int d, Rating c) {
        super(r, d);
        this.cluster = c;
    }
}
