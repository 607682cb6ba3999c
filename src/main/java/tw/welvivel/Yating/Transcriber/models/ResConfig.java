/*
 * Wraps one minVersion string behind a getter and gives the object value semantics: equals,
 * hashCode and toString all look at that single field.
 */
package tw.welvivel.Yating.Transcriber.models;


import kotlin.jvm.internal.Intrinsics;


public final class ResConfig {
    private String minVersion;

    public final String getMinVersion() {
        return this.minVersion;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return obj instanceof ResConfig && Intrinsics.areEqual(this.minVersion, ((ResConfig) obj).minVersion);
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Throws NullPointerException when minVersion is null.
        return this.minVersion.hashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder("ResConfig(minVersion=").append(this.minVersion).append(')').toString();
    }
}
