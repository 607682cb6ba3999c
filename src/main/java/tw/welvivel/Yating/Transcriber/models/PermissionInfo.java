/*
 * Holds a single boolean flag read from the JSON key "LiveTranskribeEnhanced" into the field
 * enable, with toString, equals and hashCode over that flag. ResPersonalPermission carries it
 * under "permissionInfo".
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PermissionInfo {

    @SerializedName("LiveTranskribeEnhanced")
    private boolean enable;

    @NotNull
    @Override
    public String toString() {
        return "PermissionInfo(enable=" + this.enable + ')';
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) return true;
        if (!(other instanceof PermissionInfo)) return false;
        final PermissionInfo rhs = (PermissionInfo) other;
        if (this.enable != rhs.enable) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // true hashes to 1 and false to 0, so equal flags always give equal hashes.
        return this.enable ? 1 : 0;
    }
}
