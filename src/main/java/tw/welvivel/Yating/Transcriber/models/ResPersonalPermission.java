/*
 * Holds a success flag, a PermissionInfo object and an optional reason string, read from the JSON
 * keys "success", "permissionInfo" and "reason". It has no getters; the fields appear only in
 * toString, equals and hashCode. The permission is compared through PermissionInfo's own equals.
 */
package tw.welvivel.Yating.Transcriber.models;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResPersonalPermission {

    @SerializedName("success")
    private boolean success;
    @SerializedName("permissionInfo")
    @NotNull
    private PermissionInfo permission;
    @SerializedName("reason")
    @Nullable
    private String reason;

    @NotNull
    @Override
    public String toString() {
        return "ResPersonalPermission(success=" + this.success + ", permission=" + this.permission + ", reason=" + this.reason + ')';
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) return true;
        if (!(other instanceof ResPersonalPermission)) return false;
        final ResPersonalPermission rhs = (ResPersonalPermission) other;
        if (this.success != rhs.success) return false;
        if (!Intrinsics.areEqual(this.permission, rhs.permission)) return false;
        if (!Intrinsics.areEqual(this.reason, rhs.reason)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Computed as ((success ? 1 : 0) * 31 + permission hash) * 31 + reason hash. For example,
        // success true, enable false (hash 0) and a null reason give (31 + 0) * 31 + 0 = 961.
        int a = (this.success ? 1 : 0) * 31, b = (a + this.permission.hashCode()) * 31;
        return b + (this.reason == null ? 0 : this.reason.hashCode());
    }
}
