/*
 * Forwards a click to a note view holder as one fixed action type chosen by kind: 0 is edit, 1 is
 * important, 2 is share, and any other value is delete. The holder's dispatchAction does the
 * actual work.
 */
package app.notes2;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import tw.welvivel.Yating.Transcriber.fragment.list.legacy.NoteActionType;

public final class NoteActionClickListener implements View.OnClickListener {

  /**
   * Only 0, 1 and 2 have their own branch, so any other number, including negatives, dispatches
   * delete.
   */
  public final int kind;
  public final NoteListAdapter.NoteViewHolder holder;

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        {
          // The holder is checked on each click rather than in the constructor, so a null holder
          // only fails when a click arrives.
          Intrinsics.checkNotNullParameter(holder, "this$0");
          holder.dispatchAction(NoteActionType.edit);
          return;
        }
      case 1:
        {
          Intrinsics.checkNotNullParameter(holder, "this$0");
          holder.dispatchAction(NoteActionType.important);
          return;
        }
      case 2:
        {
          Intrinsics.checkNotNullParameter(holder, "this$0");
          holder.dispatchAction(NoteActionType.share);
          return;
        }
      default:
        {
          Intrinsics.checkNotNullParameter(holder, "this$0");
          holder.dispatchAction(NoteActionType.delete);
          return;
        }
    }
  }

  /**
   * The holder comes first and the kind second, which is the opposite order to the field
   * declarations.
   */
  public NoteActionClickListener(NoteListAdapter.NoteViewHolder holder,int kind) {
    this.kind = kind;
    this.holder = holder;
  }

}
