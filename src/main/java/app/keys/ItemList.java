/*
 * Holds a private copy of an item list plus a slot number and acts as a value key. Equality, hash
 * and text all come from the items alone, so two keys with equal lists but different slots are
 * equal.
 */
package app.keys;

import java.util.ArrayList;

public final class ItemList {

    public final ArrayList items;
    public final int  slot;

    public ItemList(final ArrayList items, final int slot) {
        super();
        this.items = new ArrayList(items);
        this.slot  = slot;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof ItemList) {
            final ItemList itemList = (ItemList) o;
            return this.items.equals(itemList.items);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // XOR with a fixed constant keeps equal lists hashing alike, which matches equals.
        return this.items.hashCode()
                ^ (new Boolean(false)).hashCode()
                ;
    }

    @Override
    public final String toString() {
        return new StringBuilder()
                .append("{ ")
                .append(this.items)
                .append(" }")
                .toString();
    }

}
