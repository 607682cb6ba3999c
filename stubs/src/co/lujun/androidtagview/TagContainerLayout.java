/*
 * Stand-in for co.lujun.androidtagview.TagContainerLayout (AndroidTagView, not served here): lays
 * its TagViews out left to right, wrapping into rows; setTags replaces them, a tag click goes to the
 * OnTagClickListener with the tag's position and text. Dragging is off. Only the members the app
 * calls.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns each setTags string into a TagView child and wraps the children into rows, with onMeasure
 * and onLayout using the same left-to-right rule; a click reports the tag's index and text to the
 * current listener.
 */
public class TagContainerLayout extends ViewGroup {
    private final List<String> tags = new ArrayList<>();
    private TagView.OnTagClickListener listener;
    private Integer tagTextColor;
    private boolean dragEnable;

    public TagContainerLayout(Context context) { this(context, null); }

    public TagContainerLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public TagContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public boolean getDragEnable() { return dragEnable; }

    /**
     * This only stores the flag; unlike the library, this stub never lets tags be dragged.
     */
    public void setDragEnable(boolean enable) { dragEnable = enable; }

    public void setTagTextColor(int color) { tagTextColor = color; }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) { this.listener = listener; }

    public List<String> getTags() { return new ArrayList<>(tags); }

    public void setTags(List<String> newTags) {
        removeAllViews();
        tags.clear();
        for (final String text : newTags) {
            final TagView view = new TagView(getContext(), text);
            if (tagTextColor != null) view.setTagTextColor(tagTextColor);
            final int position = tags.size();
            // Long presses never reach onTagLongClick here, unlike the library.
            view.setOnClickListener(v -> { if (listener != null) listener.onTagClick(position, text); });
            tags.add(text);
            addView(view);
        }
    }

    public void setTags(String... newTags) {
        List<String> list = new ArrayList<>();
        for (String s : newTags) list.add(s);
        setTags(list);
    }

    public TagView getTagView(int position) { return (TagView) getChildAt(position); }

    public int selectTagView(int position) { getTagView(position).selectView(); return position; }

    public void deselectTagView(int position) { getTagView(position).deselectView(); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) maxWidth = Integer.MAX_VALUE;
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) { x = 0; y += rowHeight; rowHeight = 0; }
            x += child.getMeasuredWidth();
            width = Math.max(width, x);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l, x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) { x = 0; y += rowHeight; rowHeight = 0; }
            child.layout(x, y, x + w, y + h);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
