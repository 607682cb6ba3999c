/*
 * Wraps one edit or navigation action on a transcript in a single TranscriptEvent type, and
 * getEvent exposes the concrete Event subclass. The five nested subclasses are final value
 * classes: a title edit, a speaker rename and a sentence edit keyed by start time, a focus move
 * keyed by start time and origin, and a keyword search. Each subclass's equals accepts only its
 * own class, so events of different kinds never compare equal even when their fields match.
 * TranscriptEvent equality and hashing defer to the wrapped event.
 */
package tw.welvivel.Yating.Transcriber.models.events;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TranscriptEvent {
    private final Event event;

    public TranscriptEvent(Event event) {
        this.event = event;
    }

    public final Event getEvent() {
        return this.event;
    }

    @Override
    public String toString() {
        return "TranscriptEvent(event=" + this.event + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof TranscriptEvent)) {
            return false;
        } else {
            // Intrinsics.areEqual treats two null events as equal and otherwise calls the wrapped
            // event's equals, so matching depends on each subclass's value-based equals.
            return Intrinsics.areEqual(this.event, ((TranscriptEvent)o).event);
        }
    }

    @Override
    public int hashCode() {
        // Delegates to the subclass hash, so equal wrapped events give equal wrapper hashes.
        return this.event.hashCode();
    }

    /**
     * Serves as a common base type for the nested final event kinds and holds no state itself.
     */
    public static abstract class Event {
        public Event() {
        }

        /**
         * Ignores the marker argument and just runs the no-arg constructor, and every subclass
         * shown reaches the base through this path with a null marker.
         */
        public Event(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Carries the replacement title, and equality and hash depend on that string alone.
         */
        public static final class EditTitle extends Event {
            private final String newTitle;

            public EditTitle(String newTitle) {
                super((DefaultConstructorMarker)null);
                this.newTitle = newTitle;
            }

            public final String getNewTitle() {
                return this.newTitle;
            }

            @Override
            public String toString() {
                return "EditTitle(newTitle=" + this.newTitle + ")";
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                } else if (!(o instanceof EditTitle)) {
                    return false;
                } else {
                    return Intrinsics.areEqual(this.newTitle, ((EditTitle)o).newTitle);
                }
            }

            @Override
            public int hashCode() {
                // Equal titles yield equal hashes because both sides use the string alone.
                return this.newTitle.hashCode();
            }
        }

        /**
         * Pairs a start time with a new speaker name, and both fields decide equality.
         */
        public static final class EditSpeaker extends Event {
            private final int startTime;
            private final String newSpeakerName;

            public EditSpeaker(int startTime, String newSpeakerName) {
                super((DefaultConstructorMarker)null);
                this.startTime = startTime;
                this.newSpeakerName = newSpeakerName;
            }

            public final String getNewSpeakerName() {
                return this.newSpeakerName;
            }

            public final int getStartTime() {
                return this.startTime;
            }

            @Override
            public String toString() {
                return "EditSpeaker(startTime=" + this.startTime + ", newSpeakerName=" + this.newSpeakerName + ")";
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                } else if (!(o instanceof EditSpeaker)) {
                    return false;
                } else {
                    EditSpeaker speaker = (EditSpeaker)o;
                    if (this.startTime != speaker.startTime) {
                        return false;
                    } else {
                        return Intrinsics.areEqual(this.newSpeakerName, speaker.newSpeakerName);
                    }
                }
            }

            @Override
            public int hashCode() {
                // Example: startTime 1000 and name "A" (hash 65) give 1000*31 + 65 = 31065.
                int result = this.startTime * 31;
                return result + this.newSpeakerName.hashCode();
            }
        }

        /**
         * Pairs a start time with new sentence text, and equality needs both the time and the text
         * to match.
         */
        public static final class EditSentence extends Event {
            private final int startTime;
            private final String newContent;

            public EditSentence(int startTime, String newContent) {
                super((DefaultConstructorMarker)null);
                // Runs after the super call but before any field is set, so a null newContent
                // throws and no event is built.
                Intrinsics.checkNotNullParameter(newContent, "newContent");

                this.startTime = startTime;
                this.newContent = newContent;
            }

            public final String getNewContent() {
                return this.newContent;
            }

            public final int getStartTime() {
                return this.startTime;
            }

            @Override
            public String toString() {
                return "EditSentence(startTime=" + this.startTime + ", newContent=" + this.newContent + ")";
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                } else if (!(o instanceof EditSentence)) {
                    return false;
                } else {
                    EditSentence sentence = (EditSentence)o;
                    if (startTime != sentence.startTime) {
                        return false;
                    } else {
                        return Intrinsics.areEqual(this.newContent, sentence.newContent);
                    }
                }
            }

            /**
             * Uses the same scheme as EditSpeaker, startTime*31 plus the text hash; e.g. time 10
             * and text "b" (hash 98) give 310 + 98 = 408.
             */
            @Override
            public int hashCode() {
                int result = this.startTime * 31;
                return result + this.newContent.hashCode();
            }
        }

        /**
         * Moves focus to a start time and records a From origin, either SEARCH or SENTENCE.
         */
        public static final class NewFocus extends Event {
            private final int startTime;
            private final From from;

            public NewFocus(int startTime, From from) {
                super((DefaultConstructorMarker)null);
                // Rejects a null origin; hashCode then calls from.hashCode(), and equals compares
                // from with ==.
                Intrinsics.checkNotNullParameter(from, "from");
                this.startTime = startTime;
                this.from = from;
            }

            public final From getFrom() {
                return this.from;
            }

            public final int getStartTime() {
                return this.startTime;
            }

            @Override
            public String toString() {
                return "NewFocus(startTime=" + this.startTime + ", from=" + this.from + ")";
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                } else if (!(o instanceof NewFocus)) {
                    return false;
                } else {
                    NewFocus focus = (NewFocus)o;
                    if (startTime != focus.startTime) {
                        return false;
                    } else {
                        return from == focus.from;
                    }
                }
            }

            @Override
            public int hashCode() {
                int result = this.startTime * 31;
                // from.hashCode() is the enum's identity hash, so this value can differ between
                // runs and should not be persisted, though equal events still match within one
                // run.
                return result + this.from.hashCode();
            }

            /**
             * Lists the two origins a focus change can report, compared by identity, which is
             * exact for enum constants.
             */
            public static enum From {
                SEARCH,
                SENTENCE;

                private From() {
                }
            }
        }

        /**
         * Carries a search keyword and an initial flag, and both decide equality.
         */
        public static final class Search extends Event {
            private final String keyword;
            private final boolean initial;

            /**
             * This constructor does not pass keyword to Intrinsics.checkNotNullParameter. Only the mask overload does.
             */
            public Search(String keyword, boolean initial) {
                super((DefaultConstructorMarker)null);

                this.keyword = keyword;
                this.initial = initial;
            }

            // Default-argument overload: when bit 2 of mask is set, initial falls back to false.
            public Search(String keyword, boolean initial, int mask) {
                // The this(...) call must come first, so keyword reaches Intrinsics.checkNotNullParameter only after the
                // fields are set. Only the value 2 is tested: masks 2 and 6 force false, while
                // masks 0 and 4 keep the passed initial.
                this(keyword, (mask & 2) != 0 ? false : initial);
                Intrinsics.checkNotNullParameter(keyword, "keyword");
            }

            public final boolean getInitial() {
                return this.initial;
            }

            public final String getKeyword() {
                return this.keyword;
            }

            @Override
            public String toString() {
                return "Search(keyword=" + this.keyword + ", initial=" + this.initial + ")";
            }

            /**
             * Compares the keyword first with Intrinsics.areEqual, which also accepts two nulls,
             * and then the initial flags must match.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                } else if (!(o instanceof Search)) {
                    return false;
                } else {
                    Search search = (Search)o;
                    if (!Intrinsics.areEqual(this.keyword, search.keyword)) {
                        return false;
                    } else {
                        return this.initial == search.initial;
                    }
                }
            }

            @Override
            public int hashCode() {
                // Example: keyword "a" (hash 97) with initial true gives 97*31 + 1 = 3008, and
                // with initial false gives 3007.
                int result = this.keyword.hashCode() * 31;
                int initialHash = this.initial ? 1 : 0;

                return result + initialHash;
            }
        }
    }
}
