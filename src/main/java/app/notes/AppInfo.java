/*
 * Holds one AppInfo row, a dummy value and a version code, with value equality, hashing and a
 * readable string over both fields.
 */
package app.notes;

public final class AppInfo {
    public int dummy;
    public int versionCode;

    // Each set bit of defaultsMask replaces the matching argument with its default value.
    public AppInfo(int dummy, int versionCode, int defaultsMask) {
        // Bit 1 clears dummy and bit 2 clears versionCode; with mask 2, new AppInfo(7, 9, 2) keeps
        // dummy 7 and sets versionCode to 0.
        this.dummy = (defaultsMask & 1) != 0 ? 0 : dummy;
        this.versionCode = (defaultsMask & 2) != 0 ? 0 : versionCode;
    }

    public AppInfo() {
        // Mask 3 sets both bits, so both fields start at 0.
        this(0, 0, 3);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppInfo)) {
            return false;
        }
        AppInfo other = (AppInfo) o;
        if (dummy != other.dummy) {
            return false;
        }
        return versionCode == other.versionCode;
    }

    @Override
    public int hashCode() {
        return dummy * 31 + versionCode;
    }

    @Override
    public String toString() {
        return new StringBuilder("AppInfo(dummy=").append(dummy).append(", versionCode=").append(versionCode)
                .append(')').toString();
    }
}
