/*
 * Acts as a stateless signal with no fields, and INSTANCE is one shared object compared by
 * identity.
 */
package tw.welvivel.Yating.Transcriber.models.events;

public final class HideKeyboardEvent {
    public static final HideKeyboardEvent INSTANCE = new HideKeyboardEvent();
}
