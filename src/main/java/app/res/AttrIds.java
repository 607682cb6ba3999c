package app.res;

/**
 * Two fixed int arrays of attribute identifiers, assigned once in the static initializer.
 */
public final class AttrIds {
    public static final int[] TAB_ATTRS;

    public static final int[] ITEM_ATTRS;

    static {
        TAB_ATTRS = new int[]{2130969107, 2130969502};
        ITEM_ATTRS = new int[]{16842931, 2130969118, 2130969119, 2130969120, 2130969169, 2130969182, 2130969183};

    }
}
