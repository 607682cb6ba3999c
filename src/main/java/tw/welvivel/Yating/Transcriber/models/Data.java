/*
 * Holds the list of input methods found under the JSON key "inputMethods", with a getter, and
 * defines equality, hashing and toString over that list. It is the payload ResInputMethod carries.
 */
package tw.welvivel.Yating.Transcriber.models;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Data {

    @SerializedName("inputMethods")
    @NotNull
    private List<InputMethod> inputMethods;

    @NotNull
    public final List<InputMethod> getInputMethods() {
        return this.inputMethods;
    }

    @NotNull
    @Override
    public String toString() {
        return "Data(inputMethods=" + this.inputMethods + ')';
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) return true;
        if (!(other instanceof Data)) return false;
        final Data rhs = (Data) other;
        if (!Intrinsics.areEqual(this.inputMethods, rhs.inputMethods)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Dereferences the list directly, so it depends on the field having been filled. equals
        // goes through areEqual, which also accepts null.
        return this.inputMethods.hashCode();
    }
}
