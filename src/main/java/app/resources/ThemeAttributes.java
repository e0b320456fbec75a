package app.resources;

/**
 * Never instantiated. Readers index this table by position, so reordering entries changes which
 * attribute each index reads.
 */
public abstract class ThemeAttributes {
    // Attribute resource ids, in styleable order.
    public static final int[] attributeIds = {16842948, 16842987, 16842993, 2130969049, 2130969050, 2130969051,
            2130969052, 2130969053, 2130969200, 2130969480, 2130969533, 2130969539};
}
