package tw.welvivel.Yating.Transcriber.models;

import a9.b_2;

import kotlin.Metadata;

import p1.l0_2;

@Metadata
public final class BodyUpdateTitle {
    @b_2(value = "eid")
    private final String id;

    /**
     * The field is called newTitle in code but carries the label "name".
     */
    @b_2(value = "name")
    private final String newTitle;

    public BodyUpdateTitle(String id, String newTitle) {
        l0_2.h(id, "id");
        l0_2.h(newTitle, "newTitle");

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

        if (!l0_2.c(this.id, rhs.id)) {
            return false;
        }

        if (!l0_2.c(this.newTitle, rhs.newTitle)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();

        // Both values are required by the constructor, so the hash uses them without null guards.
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
