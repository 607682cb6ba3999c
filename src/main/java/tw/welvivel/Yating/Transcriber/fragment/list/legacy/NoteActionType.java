package tw.welvivel.Yating.Transcriber.fragment.list.legacy;

import kotlin.Metadata;

/**
 * The constant names are lowercase, and name() and valueOf() use them exactly as written.
 */
@Metadata
public enum NoteActionType {
    edit,
    important,
    share,
    delete;

    private NoteActionType() {
    }
}
