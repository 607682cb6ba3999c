/*
 * Static helpers that send analytics through the default Amplitude client. They send numeric user
 * properties through one Identify, events by type with their JSON properties, and a profile's user
 * id plus name and email.
 */
package app.network.transcript;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import tw.welvivel.Yating.Transcriber.models.UserProfile;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;
import tw.welvivel.Yating.Transcriber.types.TrackingUserProperty;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Identify;

public final class TrackingKt {

    public static final void trackUserProperties(List<? extends TrackingUserProperty> properties) {
        AmplitudeClient eventLogger = Amplitude.getInstance();
        Identify identify = new Identify();
        for (TrackingUserProperty property : properties) {
            String key = property.getKey();
            Number value = property.getValue();
            // Integer values are added as int and Double values as double; other Number types such
            // as Long or Float are skipped.
            if (value instanceof Integer) {
                identify.add(key, value.intValue());
                continue;
            }
            if (value instanceof Double) {
                identify.add(key, value.doubleValue());
            }
        }
        // All properties go out in one identify call, which is sent even when the list is empty.
        eventLogger.identify(identify);
    }

    public static final void logEvent(TrackingEvent event) {
        AmplitudeClient eventLogger = Amplitude.getInstance();
        String eventName = event.getEventType();
        JSONObject properties = event.getEventProperties();
        eventLogger.logEvent(eventName, properties);
    }

    public static final void setUserProfile(UserProfile profile) {
        try {
            AmplitudeClient eventLogger = Amplitude.getInstance();
            // The id joins provider and subject with an underscore, e.g. "p" and "42" give "p_42".
            String userId = profile.getProvider() + "_" + profile.getSubject();
            // Skip the user id if it is already set.
            if (Objects.equals(userId, eventLogger.getUserId())) {
                userId = null;
            }
            if (userId != null) {
                eventLogger.setUserId(userId);
            }
            // Name and email go out with $set.
            JSONObject userProperties = new JSONObject().put("name", profile.getName()).put("email", profile.getEmail());
            eventLogger.setUserProperties(userProperties);
        } catch (Throwable thrown) {
            // Any throwable, including the checked JSONException from put, propagates unchanged.
            // The outer throw is never reached because rethrowUnchecked throws itself.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is,
        // without wrapping.
        throw (T) thrown;
    }
}
