/*
 * A closed set of notification channel kinds, each a singleton subclass, mapped to channel
 * settings in getChannelInfo. The private constructor limits subclasses to the nested ones.
 */
package app.network.transcript;

import android.app.NotificationManager;

import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;
import kotlin.NotImplementedError;

import tw.welvivel.Yating.Transcriber.R;

public abstract class ChannelType {

    private ChannelType() {
    }

    /**
     * Recording yields id YT_CHANNEL_RECORDING with high importance. Unsupported throws
     * NotImplementedError, and any other instance throws NoWhenBranchMatchedException.
     */
    public final NotificationChannelInfo getChannelInfo() {
        // equals is not overridden, so this is an identity check: a second Recording built with
        // the public constructor fails it and ends in the last branch.
        if (Objects.equals(this, ChannelType.Recording.INSTANCE)) {
            return new NotificationChannelInfo("YT_CHANNEL_RECORDING", R.string.notification_channel_name_recording, NotificationManager.IMPORTANCE_HIGH);
        } else if (Objects.equals(this, ChannelType.Unsupported.INSTANCE)) {
            throw new NotImplementedError("An operation is not implemented.");
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    public static final class Recording extends ChannelType {

        public static final ChannelType.Recording INSTANCE = new ChannelType.Recording();

        public Recording() {
            super();
        }

    }

    public static final class Unsupported extends ChannelType {

        public static final ChannelType.Unsupported INSTANCE = new ChannelType.Unsupported();

        public Unsupported() {
            super();
        }

    }
}
