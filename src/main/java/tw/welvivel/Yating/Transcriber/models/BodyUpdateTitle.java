/*
 * Immutable request body that sends an id under eid and a new name under name; both must be
 * non-null, and equality and hash are by value.
 */
package tw.welvivel.Yating.Transcriber.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class BodyUpdateTitle {
    @SerializedName(value = "eid")
    private final String id;

    /**
     * Named newTitle in Java but written as name in the JSON.
     */
    @SerializedName(value = "name")
    private final String newTitle;

    /**
     * Both checks throw on null, so hashCode can dereference the fields without guards.
     */
    public BodyUpdateTitle(String id, String newTitle) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(newTitle, "newTitle");

        this.id = id;
        this.newTitle = newTitle;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BodyUpdateTitle)) {
            return false;
        }

        BodyUpdateTitle rhs = (BodyUpdateTitle) other;

        if (!Intrinsics.areEqual(this.id, rhs.id)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.newTitle, rhs.newTitle)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();

        // For example, id "a" and title "b" give 97*31+98 = 3105.
        result = 31 * result + (newTitle.hashCode());

        return result;
    }

    @Override
    public String toString() {
        String result = "BodyUpdateTitle(";
        result += "id=" + id;
        result += ", newTitle=" + newTitle;
        result += ')';
        return result;
    }
}
