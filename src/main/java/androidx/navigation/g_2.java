/*
 * Describes one argument as a q_2 type, a nullable flag, a default value and whether that default
 * was given. The constructor checks these four values against each other, and equals and hashCode
 * compare all four fields.
 */
package androidx.navigation;

public final class g_2 {
    public final q_2 a;
    public final boolean b;
    /**
     * The default value may be null while c is true, but only when b allows nulls.
     */
    public final Object d;
    public final boolean c;

    public g_2(q_2<?> type, boolean nullable, Object defaultValue, boolean defaultValuePresent) {
        // Nullable is allowed only when the type's a field is true; otherwise the else branch
        // throws. A given default of null is rejected when the argument is not nullable.
        if (type.a || !nullable) {
            if (!nullable && defaultValuePresent && defaultValue == null) {
                throw new IllegalArgumentException("Argument with type " + type.b() + " has null value but is not nullable.");
            }
            this.a = type;
            this.b = nullable;
            this.d = defaultValue;
            this.c = defaultValuePresent;
        } else {
            throw new IllegalArgumentException(type.b() + " does not allow nullable values");
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || g_2.class != obj.getClass()) {
            return false;
        }
        g_2 other = (g_2) obj;
        if (this.b != other.b) {
            return false;
        }
        if (this.c != other.c) {
            return false;
        }
        if (!this.a.equals(other.a)) {
            return false;
        }
        Object value = this.d;
        Object otherValue = other.d;
        // Null-safe comparison of the defaults: two null defaults are equal, and one null with one
        // non-null is not.
        if (value != null) {
            return value.equals(otherValue);
        }
        if (otherValue != null) {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        int i;
        // Combines a, b, c and then d with the usual multiplier of 31, and a null default adds 0,
        // which keeps it consistent with equals.
        int hashCode = ((((this.a.hashCode() * 31) + (this.b ? 1 : 0)) * 31) + (this.c ? 1 : 0)) * 31;
        Object value = this.d;
        if (value != null) {
            i = value.hashCode();
        } else {
            i = 0;
        }
        return hashCode + i;
    }
}
