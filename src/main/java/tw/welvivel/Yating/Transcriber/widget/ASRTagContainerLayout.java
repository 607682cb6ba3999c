/*
 * Extends the tag view so it handles touches only while dragging is enabled; otherwise it neither
 * intercepts nor consumes events, leaving them to the tags and parent views. addTagsWithPrefix
 * replaces the current tags with prefixed copies rather than adding to them.
 */
package tw.welvivel.Yating.Transcriber.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import co.lujun.androidtagview.TagContainerLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ASRTagContainerLayout extends TagContainerLayout {
    public ASRTagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (super.getDragEnable()) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!super.getDragEnable()) {
            return false;
        }
        super.onTouchEvent(event);
        // Reports the event as consumed whatever the superclass returned, so this view keeps the
        // rest of the gesture while dragging is on.
        return true;
    }

    public final void addTagsWithPrefix(List<String> tags, String prefix) {
        ArrayList<String> prefixedTags = new ArrayList<>(tags.size());
        for (String tag : tags) {
            prefixedTags.add(Intrinsics.stringPlus(prefix, tag));
        }
        super.setTags(prefixedTags);
    }
}
