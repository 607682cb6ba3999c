package tw.welvivel.Yating.Transcriber.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import kotlin.Metadata;

import androidx.appcompat.content.res.AppCompatResources;

import kotlin.collections.CollectionsKt;

import tw.welvivel.Yating.Transcriber.R;

@Metadata
public final class SectionedLinearLayout extends LinearLayout {
    public SectionedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Each call wraps all rows in one new vertical section and appends it. An empty list still
     * appends an empty section.
     */
    public final void addSections(List<? extends View> rows) {
        Drawable drawable;
        LinearLayout linearLayout = new LinearLayout(getContext());
        // Width is MATCH_PARENT (-1) and height is WRAP_CONTENT (-2).
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        linearLayout.setBackground(AppCompatResources.getDrawable(linearLayout.getContext(), R.drawable.sectioned_linear_layout_section_background));
        linearLayout.setDividerDrawable(AppCompatResources.getDrawable(linearLayout.getContext(), R.drawable.divider_1dp_black_50));
        linearLayout.setDividerPadding(linearLayout.getContext().getResources().getDimensionPixelSize(R.dimen.dp15));
        linearLayout.setOrientation(1);
        // 2 is SHOW_DIVIDER_MIDDLE, so dividers appear only between rows.
        linearLayout.setShowDividers(2);
        int i = 0;
        for (View view : rows) {
            int i2 = i + 1;
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            View view2 = view;
            // A lone row gets the full section background. Otherwise the first row gets the top,
            // the last the bottom, and the rest the middle.
            if (i == 0 && rows.size() == 1) {
                drawable = AppCompatResources.getDrawable(getContext(), R.drawable.sectioned_linear_layout_section_background);
            } else if (i == 0) {
                drawable = AppCompatResources.getDrawable(getContext(), R.drawable.sectioned_linear_layout_item_background_top);
            } else if (i == rows.size() - 1) {
                drawable = AppCompatResources.getDrawable(getContext(), R.drawable.sectioned_linear_layout_item_background_bottom);
            } else {
                drawable = AppCompatResources.getDrawable(getContext(), R.drawable.sectioned_linear_layout_item_background_middle);
            }
            view2.setBackground(drawable);
            // Rows must not already have a parent, because addView rejects a view that is attached
            // elsewhere.
            linearLayout.addView(view2);
            i = i2;
        }
        addView(linearLayout);
    }
}
