/*
 * Builds a tracking event's JSON properties from its category, action and other properties.
 */
package tw.welvivel.Yating.Transcriber.types

import org.json.JSONObject

internal class TrackingEventProperties(private val event: TrackingEvent) : () -> JSONObject {

    override fun invoke(): JSONObject {
        val properties = mutableMapOf<String, Any>()
        properties["category"] = event.category
        properties["action"] = event.action
        // This runs after category and action, so another property with either key replaces it.
        properties.putAll(TrackingEvent.getOtherProperties(event))
        return JSONObject(properties.toMap())
    }

}
