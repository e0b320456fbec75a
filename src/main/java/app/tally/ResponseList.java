/*
 * An immutable pair of ints, equal when both values match.
 */
package app.tally;

public class ResponseList {
    public final int first;
    public final int second;

    public ResponseList(int a, int b) {
        this.first = a;
        this.second = b;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ResponseList)) {
            return false;
        }
        ResponseList pair = (ResponseList) obj;
        return this.first == pair.first && this.second == pair.second;
    }

    @Override
    public final int hashCode() {
        // XOR makes swapped pairs collide: (3,5) and (5,3) both hash to 6, and any (x,x) hashes to
        // 0.
        return this.first ^ this.second;
    }

    @Override
    public final String toString() {
        // Prints as first(second), for example "3(5)".
        return this.first + "(" + this.second + ")";
    }
}
