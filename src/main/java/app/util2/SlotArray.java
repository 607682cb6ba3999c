/*
 * Holds ten int slots plus a bitmask whose bit i marks slot i as set. put ignores slots outside 0
 * to 9 and returns this for chaining, and copyFrom copies only the other array's set slots.
 */
package app.util2;

import p1.Intrinsics;

public final class SlotArray {
    public final int[] values = new int[10];
    public int mask;

    public final SlotArray put(int slot, int value) {
        if (slot >= 0 && slot < values.length) {
            mask |= 1 << slot;
            values[slot] = value;
        }

        return this;
    }

    public final void copyFrom(SlotArray other) {
        Intrinsics.h(other, "other");

        for (int i = 0; i < values.length; i++) {
            boolean contain = ((1 << i) & other.mask) != 0;

            if (contain) {
                put(i, other.values[i]);
            }
        }
    }

    public final int getSeventhOrDefault() {
        if ((mask & (1 << 7)) != 0) {
            return values[7];
        }

        // Returned when slot 7 was never put.
        return 0xffff;
    }
}
