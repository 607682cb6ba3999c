package tw.welvivel.Yating.Transcriber.fragment.list.legacy;

import kotlin.a_2;

/**
 * The constant names are lowercase, and name() and valueOf() use them exactly as written.
 */
@a_2
public enum NoteActionType {
    edit,
    important,
    share,
    delete;

    private NoteActionType() {
    }
}
