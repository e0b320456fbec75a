/*
 * Combines two response lists and a rating into a map key that compares and hashes all three
 * parts. The second list may be null, and a null second list equals only another null.
 */
package app.keys;

public final class LookupKey {

    public final app.tally.ResponseList first;
    public final app.tally.ResponseList second;
    public final app.tally.Rating level;

    public LookupKey(final app.tally.ResponseList first, final app.tally.ResponseList second, final app.tally.Rating level) {
        super();
        this.first  = first;
        this.second = second;
        this.level  = level;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof LookupKey) {
            final LookupKey lookupKey = (LookupKey) o;
            // first and level are dereferenced, so both must be non-null for equals and hashCode;
            // only toString tolerates a null level.
            return this.first.equals(lookupKey.first)
                && ((this.second == null) ? (lookupKey.second == null) : this.second.equals(lookupKey.second))
                && this.level.equals(lookupKey.level);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // XOR makes the hash symmetric in first and second, so keys with the two lists swapped
        // collide but stay unequal.
        return this.first.hashCode()
            ^ ((this.second == null) ? 0 : this.second.hashCode())
            ^ this.level.hashCode();
    }

    @Override
    public final String toString() {
        return new StringBuilder()
            .append("[ ")
            .append(this.first)
            .append(" , ")
            .append(this.second)
            .append(" : ")
            .append((this.level == null) ? "null" : this.level.key)
            .append(" ]")
            .toString();
    }

}
