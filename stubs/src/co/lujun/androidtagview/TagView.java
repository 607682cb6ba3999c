/*
 * Stand-in for co.lujun.androidtagview.TagView (AndroidTagView, served only by JitPack, not by the
 * Maven repository reachable here): one tag drawn as a TextView, with its click listener and
 * selection. Only the members the app calls.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }

    private int backgroundColor = Color.TRANSPARENT;
    private int selectedBackgroundColor = Color.LTGRAY;
    private boolean selected;

    public TagView(Context context, String text) {
        super(context);
        setText(text);
        setPadding(16, 8, 16, 8);
    }


    public void setTagBackgroundColor(int color) { backgroundColor = color; refresh(); }

    public void setTagSelectedBackgroundColor(int color) { selectedBackgroundColor = color; refresh(); }

    public void setTagTextColor(int color) { setTextColor(color); }

    public boolean getIsViewSelected() { return selected; }

    public void selectView() { selected = true; refresh(); }

    public void deselectView() { selected = false; refresh(); }

    private void refresh() { setBackgroundColor(selected ? selectedBackgroundColor : backgroundColor); }
}
