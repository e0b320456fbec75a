package app.sync;

import java.util.ArrayList;

/**
 * Plain data holder; items is an untyped list.
 */
public final class ItemBatch {
    public long timestamp;
    public ArrayList items;

}
