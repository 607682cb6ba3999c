/*
 * Turns an incoming app-link Uri into one of four targets: the full list, the trash list, a single
 * transcript given by a query parameter, or a plain app launch. ListAll, ListTrash and AppLaunch
 * are singletons whose path is fixed in a static initializer. Companion.parse compares the Uri
 * path exactly against those paths and falls back to AppLaunch. Transcript is the only target that
 * carries data, its id.
 */
package tw.welvivel.Yating.Transcriber.types;

import android.net.Uri;

import java.util.List;
import java.util.Objects;

public interface AppLinkTarget {
    /**
     * Interface field holding the single Companion instance created in Companion's static block.
     */
    AppLinkTarget.Companion Companion = AppLinkTarget.Companion.INSTANCE;

    public final static class Transcript implements AppLinkTarget {
        private final String id;
        private final static String pathPrefix;
        public static final AppLinkTarget.Transcript.Companion Companion;

        public Transcript(String id) {
            this.id = id;
        }

        /**
         * Static, so parse can compare against the prefix without having a Transcript instance.
         */
        public static final String getPathPrefix() {
            return pathPrefix;
        }

        public final String getId() {
            return this.id;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof AppLinkTarget.Transcript)) {
                return false;
            } else {
                AppLinkTarget.Transcript other = (AppLinkTarget.Transcript)obj;
                return Objects.equals(this.id, other.id);
            }
        }

        @Override
        public final int hashCode() {
            return this.id.hashCode();
        }

        @Override
        public String toString() {
            return "Transcript(id=" + this.id + ')';
        }

        static {
            Companion = new AppLinkTarget.Transcript.Companion();
            // The two compared string literals are equal, so the condition is always true and
            // pathPrefix is "/file".
            pathPrefix = Objects.equals("release", "release") ? "/file" : "/transkribera/file";
        }

        public static final class Companion {
            public Companion() {
            }

        }
    }

    public final static class ListTrash implements AppLinkTarget {
        private final static String path;
        public final static AppLinkTarget.ListTrash INSTANCE;

        public final String getPath() {
            return path;
        }

        static {
            INSTANCE = new ListTrash();
            // Same constant comparison as in Transcript, so path is "/deleted".
            path = Objects.equals("release", "release") ? "/deleted" : "/transkribera/deleted";
        }
    }

    public final static class ListAll implements AppLinkTarget {
        private final static String path;
        public final static AppLinkTarget.ListAll INSTANCE;

        public final String getPath() {
            return path;
        }

        static {
            INSTANCE = new ListAll();
            // Same constant comparison, so path is "/all".
            path = Objects.equals("release", "release") ? "/all" : "/transkribera/all";
        }
    }

    public final static class AppLaunch implements AppLinkTarget {
        private final static String path;
        public static final AppLinkTarget.AppLaunch INSTANCE;

        static {
            INSTANCE = new AppLaunch();
            path = Objects.equals("release", "release") ? "/app-launch" : "/transkribera/app-launch";
        }
    }

    public final static class Companion {
        public final static AppLinkTarget.Companion INSTANCE;

        // Maps an app link to its target; unknown paths fall back to the app launch.
        public final AppLinkTarget parse(Uri uri) {
            // Uri.getPath excludes the query, so "/file?eid=42" compares as "/file".
            String path = uri.getPath();
            Object directory;
            if (path == null) {
                directory = AppLinkTarget.AppLaunch.INSTANCE;
            } else {
                // Matching is exact and case-sensitive, so "/all/" or "/ALL" fall through to
                // AppLaunch.
                if (Objects.equals(path, AppLinkTarget.ListAll.INSTANCE.getPath())) {
                    directory = AppLinkTarget.ListAll.INSTANCE;
                } else {
                    if (Objects.equals(path, AppLinkTarget.ListTrash.INSTANCE.getPath())) {
                        directory = AppLinkTarget.ListTrash.INSTANCE;
                    } else {
                        if (Objects.equals(path, AppLinkTarget.Transcript.getPathPrefix())) {
                            // Only the eid parameter is read; with several values, as in
                            // eid=a&eid=b, the first value "a" becomes the id.
                            List<String> ids = uri.getQueryParameters("eid");
                            // An empty list means no eid was given; turning it into null sends the
                            // code to the AppLaunch fallback below.
                            if (ids.isEmpty()) {
                                ids = null;
                            }

                            AppLinkTarget.Transcript transcript;
                            if (ids != null) {
                                String id = ids.get(0);
                                transcript = new AppLinkTarget.Transcript(id);
                            } else {
                                transcript = null;
                            }

                            if (transcript != null) {
                                directory = transcript;
                                return (AppLinkTarget)directory;
                            }
                        }

                        // Reached for any unknown path and for "/file" without an eid.
                        directory = AppLinkTarget.AppLaunch.INSTANCE;
                    }
                }
            }

            return (AppLinkTarget)directory;
        }

        static {
            INSTANCE = new Companion();
        }
    }

}
