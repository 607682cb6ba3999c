/*
 * Describes analytics user properties as a key paired with a numeric value. The YouTube and file
 * upload variants build keys by appending a language code to a fixed label, and always report the
 * value 1. Recording.Hour carries a duration in hours as a Double, while Recording.Count is a
 * shared instance whose value is 1. Every subclass finally stores its data through the marker
 * constructor, which assigns the two fields without altering them.
 */
package tw.welvivel.Yating.Transcriber.types;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class TrackingUserProperty {
    private final String key;
    private final Number value;

    /**
     * Bit 2 of defaults swaps value for the number 1; any other bits are ignored.
     */
    public TrackingUserProperty(String key, Number value, int defaults) {
        // Passes a null marker so the call picks the three-argument storing constructor rather
        // than recursing into this one.
        this(key, (defaults & 2) != 0 ? (Number) Integer.valueOf(1) : value, (DefaultConstructorMarker) null);
    }

    public TrackingUserProperty(String key, Number value, DefaultConstructorMarker marker) {
        this.key = key;
        this.value = value;
    }

    public final String getKey() {
        return this.key;
    }

    public final Number getValue() {
        return this.value;
    }

    public static abstract class Youtube extends TrackingUserProperty {
        public Youtube(String key, DefaultConstructorMarker marker) {
            // With value null and defaults 2, bit 2 replaces the value with 1, so every YouTube
            // upload property reports 1; the marker argument is ignored.
            super(key, null, 2);
        }

        public static final class UploadFailed extends Youtube {
            public UploadFailed() {
                // Passing 1 sets bit 1, so the null language is discarded and the key ends in
                // "zh", for example "Upload failed - yt - zh".
                this(null, 1);
            }

            public UploadFailed(String lang, int defaults) {
                // Bit 1 of defaults replaces lang with "zh", so the no-argument constructor always yields
                // the "zh" key.
                super(Intrinsics.stringPlus("Upload failed - yt - ", (defaults & 1) != 0 ? "zh" : lang), null);
            }
        }

        public static final class UploadSuccess extends Youtube {
            public UploadSuccess() {
                this(null, 1);
            }

            public UploadSuccess(String lang, int defaults) {
                // A call with defaults 0 and lang "en" gives the key "Upload success - yt - en".
                super(Intrinsics.stringPlus("Upload success - yt - ", (defaults & 1) != 0 ? "zh" : lang), null);
            }
        }
    }

    public static abstract class File extends TrackingUserProperty {
        public File(String key, DefaultConstructorMarker marker) {
            // As with Youtube, the value is always 1.
            super(key, null, 2);
        }

        public static final class UploadFailed extends File {
            public UploadFailed() {
                this(null, 1);
            }

            public UploadFailed(String lang, int defaults) {
                super(Intrinsics.stringPlus("Upload failed - file - ", (defaults & 1) != 0 ? "zh" : lang), null);
            }
        }

        public static final class UploadSuccess extends File {
            public UploadSuccess() {
                this(null, 1);
            }

            public UploadSuccess(String lang, int defaults) {
                super(Intrinsics.stringPlus("Upload success - file - ", (defaults & 1) != 0 ? "zh" : lang), null);
            }
        }
    }

    public static abstract class Recording extends TrackingUserProperty {
        public Recording(String key, Number value, DefaultConstructorMarker marker) {
            super(key, value, (DefaultConstructorMarker) null);
        }

        public Recording(String key, Number value, int defaults) {
            // Same rule as the top-level constructor: bit 2 replaces value with 1.
            super(key, (defaults & 2) != 0 ? (Number) Integer.valueOf(1) : value, (DefaultConstructorMarker) null);
        }

        public static final class Hour extends Recording {
            public Hour(double duration) {
                // The duration becomes the value directly through the marker constructor, so no
                // default bit can replace it.
                super("Live Recording Hours", Double.valueOf(duration), (DefaultConstructorMarker) null);
            }
        }

        public static final class Count extends Recording {
            /**
             * Shared instance; its null value with defaults 2 becomes 1, so each use reports a
             * count of one.
             */
            public static final Count INSTANCE = new Count();

            public Count() {
                super("Live Recording", null, 2);
            }
        }
    }
}
