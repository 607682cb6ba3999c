package n0;

/**
 * Index 0 of ATTRS is the position a TypedArray obtained with this array uses.
 */
public final class AttrHolder {

    // Styleable attribute ids.
    public static final int[] ATTRS = {2130969251};
}
