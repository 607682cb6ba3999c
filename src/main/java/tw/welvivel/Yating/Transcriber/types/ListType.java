/*
 * Enumerates five list kinds, each paired with a fixed string that getApiPath returns.
 */
package tw.welvivel.Yating.Transcriber.types;

public enum ListType {
    ALL("all"),
    TRASH("deleted"),
    UNCATEGORIZED("uncategorized"),
    SHARE_WITH_ME("sharedwithme"),
    APP_LINK("");

    private final String apiPath;

    ListType(String apiPath) {
        this.apiPath = apiPath;
    }

    public final String getApiPath() {
        return this.apiPath;
    }
}
