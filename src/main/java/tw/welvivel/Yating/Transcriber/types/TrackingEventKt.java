/*
 * Declares an empty final class with no members in the types package.
 */
package tw.welvivel.Yating.Transcriber.types;

public final class TrackingEventKt {
}
