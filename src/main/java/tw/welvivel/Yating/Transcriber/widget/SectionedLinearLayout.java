/*
 * Builds grouped card-style sections inside a vertical LinearLayout. Each addSections call wraps
 * the given rows in a new inner vertical layout with a section background and inset dividers, then
 * appends it, so repeated calls stack sections. Each row gets a background matching its position,
 * so the rounded top and bottom shapes line up with the section's edges.
 */
package tw.welvivel.Yating.Transcriber.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import androidx.appcompat.content.res.AppCompatResources;

import kotlin.collections.CollectionsKt;

import tw.welvivel.Yating.Transcriber.R;

public final class SectionedLinearLayout extends LinearLayout {
    public SectionedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public final void addSections(List<? extends View> rows) {
        Drawable drawable;
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The container gets the full section background, and the rows then draw their own
        // position-specific backgrounds over it.
        linearLayout.setBackground(AppCompatResources.getDrawable(linearLayout.getContext(), R.drawable.sectioned_linear_layout_section_background));
        linearLayout.setDividerDrawable(AppCompatResources.getDrawable(linearLayout.getContext(), R.drawable.divider_1dp_black_50));
        linearLayout.setDividerPadding(linearLayout.getContext().getResources().getDimensionPixelSize(R.dimen.dp15));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Dividers appear only between rows.
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        int index = 0;
        for (View view : rows) {
            int nextIndex = index + 1;
            // Guards against the counter overflowing past Integer.MAX_VALUE.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            // The single-row test must come first, because a lone row is both first and last; for
            // three rows the backgrounds are top, middle and bottom.
            if (index == 0 && rows.size() == 1) {
                drawable = AppCompatResources.getDrawable(getContext(), R.drawable.sectioned_linear_layout_section_background);
            } else if (index == 0) {
                drawable = AppCompatResources.getDrawable(getContext(), R.drawable.sectioned_linear_layout_item_background_top);
            } else if (index == rows.size() - 1) {
                drawable = AppCompatResources.getDrawable(getContext(), R.drawable.sectioned_linear_layout_item_background_bottom);
            } else {
                drawable = AppCompatResources.getDrawable(getContext(), R.drawable.sectioned_linear_layout_item_background_middle);
            }
            view.setBackground(drawable);
            linearLayout.addView(view);
            index = nextIndex;
        }
        // An empty list still adds an empty section container.
        addView(linearLayout);
    }
}
