/*
 * Immutable value pairing a non-null list of string ids with an optional dialog click listener;
 * equality, hashing and toString all use both fields.
 */
package tw.welvivel.Yating.Transcriber.types;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class AlertLangItem {
    private final List<String> ids;
    private final DialogInterface.OnClickListener listener;

    @Override
    public String toString() {
        return "AlertLangItem(ids=" + this.ids + ", listener=" + this.listener + ')';
    }

    public AlertLangItem(List<String> list, DialogInterface.OnClickListener onClickListener) {
        // A null list is rejected here, so ids.hashCode() in hashCode cannot hit null; the
        // listener may be null.
        Intrinsics.checkNotNullParameter(list, "ids");
        this.ids = list;
        this.listener = onClickListener;
    }

    public final List<String> getIds() {
        return this.ids;
    }

    public final DialogInterface.OnClickListener getListener() {
        return this.listener;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (!(o instanceof AlertLangItem)) {
                return false;
            }
            AlertLangItem alertLangItem = (AlertLangItem) o;
            // Intrinsics.areEqual treats two nulls as equal, so items with no listener match on
            // ids alone.
            if (!Intrinsics.areEqual(this.ids, alertLangItem.ids) || !Intrinsics.areEqual(this.listener, alertLangItem.listener)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hashCode = this.ids.hashCode() * 31;
        DialogInterface.OnClickListener onClickListener = this.listener;
        // A null listener adds 0, so a list hash of 5 gives 155.
        return hashCode + (onClickListener == null ? 0 : onClickListener.hashCode());
    }
}
