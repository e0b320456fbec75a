/*
 * Holds two separate lists, initially empty, that callers fill directly.
 */
package app.font;

import java.util.ArrayList;

public final class ListPair {
    public final ArrayList primary = new ArrayList();
    public final ArrayList secondary = new ArrayList();

    public ListPair() {
    }
}
