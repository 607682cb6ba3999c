/*
 * Stand-in for com.chauthai.swipereveallayout.ViewBinderHelper (swipe-reveal-layout, not served
 * here): remembers which row id is open and, with setOpenOnlyOne, closes the other rows when one
 * opens. Only the members the app calls.
 */
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.Map;

public class ViewBinderHelper {
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) { this.openOnlyOne = openOnlyOne; }

    public void bind(final SwipeRevealLayout layout, final String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.close(false);
        layout.setSwipeListener(new SwipeRevealLayout.SimpleSwipeListener() {
            @Override
            public void onOpened(SwipeRevealLayout view) {
                if (!openOnlyOne) return;
                for (SwipeRevealLayout other : layouts.values()) {
                    if (other != view) other.close(true);
                }
            }
        });
    }
}
