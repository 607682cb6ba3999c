package app.network.transcript;

import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import tw.welvivel.Yating.Transcriber.models.UserProfile;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;
import tw.welvivel.Yating.Transcriber.types.TrackingUserProperty;

import u1.n_2;
import u1.s_2;
import u1.u_2;

public final class TrackingKt {

    /**
     * Each property is added to its running total with $add. Values that are neither Integer nor
     * Double are skipped.
     */
    public static final void trackUserProperties(List<? extends TrackingUserProperty> properties) {
        u1.h_2 eventLogger = u1.a_2.a();
        s_2 identify = new s_2();
        for (TrackingUserProperty property : properties) {
            String key = property.getKey();
            Number value = property.getValue();
            if (value instanceof Integer) {
                identify.a("$add", key, value.intValue());
                continue;
            }
            if (value instanceof Double) {
                identify.a("$add", key, value.doubleValue());
            }
        }
        eventLogger.c(identify);
    }

    /**
     * Drops the event when its name is blank or the logger is not ready.
     */
    public static final void logEvent(TrackingEvent event) {
        u1.h_2 eventLogger = u1.a_2.a();
        String eventName = event.getEventType();
        JSONObject properties = event.getEventProperties();
        long timeStamp = System.currentTimeMillis();
        boolean ready;
        if (u_2.c(eventName)) {
            Log.e("u1.h", "Argument eventType cannot be null or blank in logEvent()");
            ready = false;
        } else {
            ready = eventLogger.a("logEvent()");
        }
        if (ready) {
            eventLogger.i(eventName, properties, null, null, null, null, timeStamp, false);
        }
    }

    public static final void setUserProfile(UserProfile profile) {
        try {
            u1.h_2 eventLogger = u1.a_2.a();
            // The id joins provider and uid with an underscore, e.g. "p" and "42" give "p_42".
            String userId = profile.getProvider() + "_" + profile.getUid();
            // Skip the user id if it is already set.
            if (Objects.equals(userId, eventLogger.f)) {
                userId = null;
            }
            if (userId != null && eventLogger.a("setUserId()")) {
                eventLogger.l(new n_2(eventLogger, eventLogger, true, userId));
            }
            // Name and email go out with $set after the logger sanitizes them, and an empty
            // sanitized result sends nothing.
            JSONObject userProperties = new JSONObject().put("name", profile.getName()).put("email", profile.getEmail());
            if (userProperties != null && userProperties.length() != 0 && eventLogger.a("setUserProperties")) {
                JSONObject sanitized = eventLogger.t(userProperties);
                if (sanitized.length() != 0) {
                    s_2 identify = new s_2();
                    Iterator<String> keys = sanitized.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            identify.a("$set", key, sanitized.get(key));
                        } catch (JSONException e) {
                            Log.e("u1.h", e.toString());
                        }
                    }
                    eventLogger.c(identify);
                }
            }
        } catch (Throwable thrown) {
            // Rethrown as is, checked or not, so callers see the original exception.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
