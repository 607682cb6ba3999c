/*
 * Names the actions that can be applied to a note.
 */
package tw.welvivel.Yating.Transcriber.fragment.list.legacy;

public enum NoteActionType {
    edit,
    important,
    share,
    delete;

    private NoteActionType() {
    }
}
