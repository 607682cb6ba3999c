/*
 * Formats an event's label as category then action, each in brackets.
 */
package tw.welvivel.Yating.Transcriber.types

internal class TrackingEventType(private val event: TrackingEvent) : () -> String {

    override fun invoke(): String {
        return "[${event.category}][${event.action}]"
    }

}
