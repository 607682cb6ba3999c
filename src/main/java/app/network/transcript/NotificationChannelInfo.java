/*
 * Immutable value object holding a channel id, a string resource id for the channel's name and an
 * importance level, as built by ChannelType.getChannelInfo, with value-based equality.
 */
package app.network.transcript;

import java.util.Objects;

public final class NotificationChannelInfo {

    public final String channelId;
    /**
     * A resource id, not text; it needs a Context to resolve to the displayed name.
     */
    public final int channelName;
    public final int importance;

    public NotificationChannelInfo(String channelId, int channelName, int importance) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.importance = importance;
    }

    @Override
    public String toString() {
        // Output looks like NotificationChannelInfo(channelId=YT_CHANNEL_RECORDING, channelName=…,
        // importance=4), with the name shown as its numeric resource id.
        StringBuilder builder = new StringBuilder("NotificationChannelInfo(channelId=");
        builder.append(this.channelId);
        builder.append(", channelName=");
        builder.append(this.channelName);
        builder.append(", importance=");
        builder.append(this.importance);
        builder.append(')');
        return builder.toString();
    }

    @Override
    public int hashCode() {
        // Folds id, name and importance in that order with multiplier 31, covering exactly the
        // fields equals compares.
        int result = this.channelId.hashCode();
        result = result * 31 + Integer.hashCode(this.channelName);
        result = result * 31 + Integer.hashCode(this.importance);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof NotificationChannelInfo)) {
            return false;
        } else {
            NotificationChannelInfo other = (NotificationChannelInfo)obj;
            // Compares id first, then name resource, then importance; all three must match.
            if (!Objects.equals(this.channelId, other.channelId)) {
                return false;
            } else if (this.channelName != other.channelName) {
                return false;
            } else {
                return this.importance == other.importance;
            }
        }
    }

}
