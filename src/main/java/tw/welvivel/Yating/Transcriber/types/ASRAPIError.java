/*
 * Models an API error as one of two variants: ErrorCode, a value compared by its message and
 * reason strings, and Unknown, one shared instance for errors without those details. Callers can
 * tell the variants apart with instanceof.
 */
package tw.welvivel.Yating.Transcriber.types;

import java.util.Objects;

public interface ASRAPIError {
    /**
     * Value equality: two ErrorCode objects are equal when both message and reason match, and a
     * null field matches only another null field.
     */
    final class ErrorCode implements ASRAPIError {
        private String message;
        private String reason;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof ErrorCode)) {
                return false;
            } else {
                ErrorCode other = (ErrorCode)obj;
                if (!Objects.equals(this.message, other.message)) {
                    return false;
                } else {
                    return Objects.equals(this.reason, other.reason);
                }
            }
        }

        @Override
        public int hashCode() {
            // Either field may be null, as in equals, and hashes as 0. Result is 31
            // * message hash + reason hash.
            int result = Objects.hashCode(this.message);
            result = result * 31 + Objects.hashCode(this.reason);
            return result;
        }

        @Override
        public String toString() {
            return "ErrorCode(message=" + this.message + ", reason=" + this.reason + ')';
        }
    }

    final class Unknown implements ASRAPIError {
        /**
         * Unknown declares no equals, so identity applies and a comparison succeeds only against
         * this same INSTANCE object.
         */
        public static final ASRAPIError.Unknown INSTANCE;

        static {
            INSTANCE = new ASRAPIError.Unknown();
        }
    }
}
