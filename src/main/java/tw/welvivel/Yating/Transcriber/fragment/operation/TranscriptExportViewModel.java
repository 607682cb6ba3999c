/*
 * Builds the text of a transcript export and holds the option state that a caller edits to shape
 * it. The transcript is looked up by id in TranscriptDataManager each time it is needed. The
 * chosen format and the options offered for it live in LiveData, while the user's picks sit in one
 * set reached through both selectedOptions and checkedOptions. updateSettingOptions recomputes the
 * offered options from the format and the picks, then calls updateExportContent. That method
 * writes either an SRT text or a plain text with keyword, speaker and transcript sections into
 * result. buildExportSettingData packs the current title, format and picks into a tracking record.
 */
package tw.welvivel.Yating.Transcriber.fragment.operation;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.export.TextSegment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import tw.welvivel.Yating.Transcriber.App;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager;
import tw.welvivel.Yating.Transcriber.models.Transcript;
import tw.welvivel.Yating.Transcriber.models.TranscriptInfo;
import tw.welvivel.Yating.Transcriber.models.TranscriptMeta;
import tw.welvivel.Yating.Transcriber.models.TranscriptSentence;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

public final class TranscriptExportViewModel extends ViewModel {
    /**
     * Key for TranscriptDataManager. The transcript itself is never stored and is fetched again on
     * each getTranscript call.
     */
    public final String id;
    public final MutableLiveData<SupportedFormat> formatData;
    @NonNull
    public final LiveData<SupportedFormat> format;
    @NonNull
    public final String title;
    /**
     * Starts equal to title and may be changed by callers. Only buildExportSettingData reads it;
     * the export text always uses title.
     */
    @NonNull
    public String exportTitle;
    public final MutableLiveData<List<SettingOption>> settingOptionsData;
    @NonNull
    public final LiveData<List<SettingOption>> settingOptions;
    /**
     * Holds the picks even for options that are not currently offered. getSelectedOptions filters
     * them against the offered list.
     */
    @NonNull
    public final Set<SettingOption> selectedOptions;
    /**
     * The same set object as selectedOptions, so a change through either name shows through both.
     */
    @NonNull
    public final Set<SettingOption> checkedOptions;
    public final MutableLiveData<String> resultData;
    @NonNull
    public final LiveData<String> result;
    /**
     * Loaded from R.array.punctuation_marks. When merging sentences, a comma is skipped if the
     * previous text already ends with one of these.
     */
    public final String[] punctuationMarks;

    /**
     * Strings are resolved through the App instance, since this ViewModel holds no Context of its
     * own.
     */
    public final String getString(int resId) {
        return App.getInstance().getString(resId);
    }

    /**
     * Returns the picks that are also in the offered list, in offered order. For example, in SRT
     * mode the offered list is [SPEAKER_NAME], so a selected TIMESTAMP is left out. This throws if
     * settingOptionsData has no value; the constructor always sets one.
     */
    public final List<SettingOption> getSelectedOptions() {
        List<SettingOption> options = this.settingOptionsData.getValue();
        Objects.requireNonNull(options);
        ArrayList<SettingOption> destination = new ArrayList<>();

        for (SettingOption it : options) {
            if (this.selectedOptions.contains(it)) {
                destination.add(it);
            }
        }

        return destination;
    }

    public final void updateSettingOptions() {
        MutableLiveData<List<SettingOption>> optionsData = this.settingOptionsData;
        SupportedFormat current = this.formatData.getValue();
        Objects.requireNonNull(current);
        List<SettingOption> newData;

        if (current == SupportedFormat.SRT) {
            newData = CollectionsKt.listOf(SettingOption.SPEAKER_NAME);
        } else {
            List<SettingOption> options;
            // getSelectedOptions still sees the old offered list here, because setValue comes
            // later. Switching from SRT to TXT therefore checks MERGE_ALL against [SPEAKER_NAME],
            // never finds it, and offers every option.
            if (this.getSelectedOptions().contains(SettingOption.MERGE_ALL)) {

                // With merge-all, no sentence gets a name or time header, so only keyword and
                // merge-all stay on offer.
                options = CollectionsKt.listOf(new SettingOption[]{SettingOption.KEYWORD, SettingOption.MERGE_ALL});
            } else {
                options = ArraysKt.toList(SettingOption.values());
            }

            newData = options;
        }

        optionsData.setValue(newData);
        // The text is rebuilt after the list changes, because which picks count depends on the
        // offered list.
        this.updateExportContent();
    }

    public final void updateExportContent() {
        MutableLiveData<String> resultData = this.resultData;
        SettingOption option = SettingOption.SPEAKER_NAME;
        SupportedFormat f = this.formatData.getValue();
        String exportText;
        if (f == SupportedFormat.SRT) {
            // The SRT text opens with three header lines and a blank line. It uses title, not
            // exportTitle, and this is all it contains when the transcript or its info is missing.
            String srtText = "Title: " + title + "\nKind: captions\nLanguage: " + "zh-TW" + "\n\n";
            boolean showSpeakerName = this.getSelectedOptions().contains(option);
            Transcript transcript = this.getTranscript();
            if (transcript != null) {
                TranscriptInfo info = transcript.getInfo();
                if (info != null) {
                    int nextIndex = 0;
                    for (TranscriptSentence s : info.getSentences()) {
                        int index = nextIndex;
                        nextIndex += 1;
                        // nextIndex turns negative only after more than Integer.MAX_VALUE
                        // sentences, and that case is reported here instead of writing wrong cue
                        // numbers.
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                        }

                        // Each cue is its number (from 1), the time range, an optional "name: " prefix, the
                        // content, then a blank line.
                        srtText = new StringBuilder()
                                .append(srtText)
                                .append(index + 1)
                                .append('\n')
                                .append(s.getTimeRange())
                                .append('\n')
                                .append(showSpeakerName ? Objects.toString(info.getSpeakers().get(s.getSpeakerId()), "") + ": " : "")
                                .append(s.getContent())
                                .append("\n\n")
                                .toString();
                    }
                }
            }
            exportText = srtText;
        } else {
            // The plain text is the title, then the optional keyword and speaker sections, then a
            // separator, the transcript heading, the sentences and the ending string.
            String text = this.title + "\n\n";
            List<SettingOption> selectedOptions = this.getSelectedOptions();

            boolean isKeyword = selectedOptions.contains(SettingOption.KEYWORD);
            boolean showSpeakerName = selectedOptions.contains(option);
            boolean showTimestamp = selectedOptions.contains(SettingOption.TIMESTAMP);
            boolean mergeSameSpeaker = selectedOptions.contains(SettingOption.MERGE_SAME_SPEAKER);
            boolean mergeAll = selectedOptions.contains(SettingOption.MERGE_ALL);
            if (isKeyword) {
                text = text + new StringBuilder().append(getString(R.string.export_content_keyword)).append('\n').toString();
                List<String> tags = null;
                Transcript transcript = this.getTranscript();
                if (transcript != null) {
                    TranscriptInfo info = transcript.getInfo();
                    if (info != null) {
                        List<String> infoTags = info.getTags();
                        if (infoTags != null && !infoTags.isEmpty()) {
                            // Tags are joined with the pause mark
                            Iterator<String> iterator = infoTags.iterator();
                            if (!iterator.hasNext()) {
                                throw new UnsupportedOperationException("Empty collection can't be reduced.");
                            }
                            String joined = iterator.next();
                            while (iterator.hasNext()) {
                                String next = iterator.next();
                                joined = joined + getString(R.string.punctuation_mark_pause) + next;
                            }
                            text = text + joined;
                            tags = infoTags;
                        }
                    }
                }

                // Missing or empty tags both end up here and write the "none" text instead of a
                // list.
                if (tags == null) {
                    text = text + getString(R.string.export_content_keyword_none);
                }

                text = text + "\n\n";
            }

            if (showSpeakerName) {
                text = text + new StringBuilder().append(getString(R.string.export_content_speaker)).append('\n').toString();
                Map<Integer, String> speakers = null;
                Transcript transcript = this.getTranscript();
                if (transcript != null) {
                    TranscriptInfo info = transcript.getInfo();
                    if (info != null) {
                        Map<Integer, String> infoSpeakers = info.getSpeakers();
                        // The speaker names follow the iteration order of the map returned by
                        // getSpeakers.
                        if (infoSpeakers != null && !infoSpeakers.isEmpty()) {
                            // Speaker names are joined with the pause mark
                            Iterator<String> iterator = infoSpeakers.values().iterator();
                            if (!iterator.hasNext()) {
                                throw new UnsupportedOperationException("Empty collection can't be reduced.");
                            }
                            String joined = iterator.next();
                            while (iterator.hasNext()) {
                                String next = iterator.next();
                                joined = joined + getString(R.string.punctuation_mark_pause) + next;
                            }
                            text = text + joined;
                            speakers = infoSpeakers;
                        }
                    }
                }

                if (speakers == null) {
                    text = text + getString(R.string.export_content_speaker_none);
                }

                text = text + "\n\n";
            }

            // The separator and transcript heading are written even when the transcript or its
            // info is missing. In that case the sentence part is skipped and the ending follows
            // directly.
            text = text + "================\n";
            text = text + new StringBuilder().append(getString(R.string.transcript)).append("\n\n").toString();
            Transcript transcript = this.getTranscript();
            if (transcript != null) {
                TranscriptInfo info = transcript.getInfo();
                if (info != null) {
                    Iterable<TranscriptSentence> sentences = info.getSentences();
                    ArrayList<TextSegment> contents = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sentences, 10));

                    String speakerName = "";
                    // Starting at -1 keeps the first sentence from being merged under
                    // merge-same-speaker, unless a speaker id is itself -1.
                    int lastSpeaker = -1;
                    for (TranscriptSentence sentence : sentences) {
                        if (showSpeakerName) {
                            // A speaker id with no name in the map gives an empty name, not the
                            // text "null".
                            String name = info.getSpeakers().get(sentence.getSpeakerId());
                            if (name == null) {
                                name = "";
                            }
                            speakerName = name;
                        }

                        String timeText;
                        if (showTimestamp) {
                            timeText = sentence.getStartTimeText();
                        } else {
                            timeText = "";
                        }

                        // Example with merge-same-speaker on and speaker ids 1, 1, 2: the second
                        // sentence has no header, while the first and third do. With merge-all on,
                        // no sentence has one.
                        boolean noTitle = mergeAll || mergeSameSpeaker && lastSpeaker == sentence.getSpeakerId();
                        lastSpeaker = sentence.getSpeakerId();
                        String content;
                        if (noTitle) {
                            content = sentence.getContent();
                        } else if (showSpeakerName && showTimestamp) {
                            content = new StringBuilder().append(speakerName).append(' ').append(timeText).append('\n')
                                    .append(sentence.getContent()).toString();
                        } else if (!showSpeakerName && !showTimestamp) {
                            content = sentence.getContent();
                        } else {
                            content = new StringBuilder().append(speakerName).append(timeText).append('\n')
                                    .append(sentence.getContent()).toString();
                        }

                        contents.add(new TextSegment(content, noTitle));
                        // speakerName is refilled only when names are shown, so it is cleared
                        // after each sentence.
                        speakerName = "";
                    }

                    TextSegment segment;
                    if (contents.isEmpty()) {
                        segment = null;
                    } else {
                        Iterator<TextSegment> iterator = contents.iterator();
                        if (!iterator.hasNext()) {
                            throw new UnsupportedOperationException("Empty collection can't be reduced.");
                        }

                        // The first segment becomes the accumulator and its text is changed in
                        // place. Its noTitle flag is never read, so under merge-all the first
                        // sentence still starts the text, just without a header.
                        TextSegment accumulator = iterator.next();

                        while (iterator.hasNext()) {
                            TextSegment next = iterator.next();
                            String previousText = accumulator.text;
                            String separated;
                            // Example: an accumulated "Hi" followed by a no-header "there" gives
                            // "Hi", the comma string and "there". If "Hi" ended with one of
                            // punctuationMarks, no comma would be added.
                            if (next.noTitle) {
                                // Merged text gets a comma unless the previous text already ends with a punctuation mark
                                Character lastChar = previousText.length() == 0 ? null : Character.valueOf(previousText.charAt(previousText.length() - 1));
                                separated = (ArraysKt.contains(this.punctuationMarks, String.valueOf(lastChar)) ? "" : this.getString(R.string.punctuation_mark_comma)) + next.text;
                            } else {
                                // A sentence with a header starts a new paragraph after a blank
                                // line.
                                separated = "\n\n" + next.text;
                            }

                            accumulator.text = previousText + separated;
                        }

                        segment = accumulator;
                    }

                    // A transcript whose info has no sentences gets the "none" text in place of
                    // content.
                    text = text + (segment == null ? this.getString(R.string.export_content_content_none) : segment.text);
                }
            }

            exportText = text + "\n\n" + this.getString(R.string.export_content_ending);
        }

        // Observers of result receive the whole rebuilt text each time this runs.
        resultData.setValue(exportText);
    }

    public final Transcript getTranscript() {
        return TranscriptDataManager.INSTANCE.getTranscript(id);
    }

    /**
     * Every field that updateExportContent reads is assigned before the call at the end:
     * formatData, title, settingOptionsData, selectedOptions, resultData and punctuationMarks.
     */
    public TranscriptExportViewModel(@NonNull String id) {
        this.id = id;
        MutableLiveData<SupportedFormat> formatLiveData = new MutableLiveData<>();
        formatLiveData.setValue(TranscriptExportViewModel.SupportedFormat.TXT);
        this.formatData = formatLiveData;
        this.format = this.formatData;
        Transcript transcript = this.getTranscript();
        String name = null;
        if (transcript != null) {
            TranscriptInfo info = transcript.getInfo();
            if (info != null) {
                name = info.getName();
            }
        }
        // The title falls back from the info name to the meta display name and then to "". It is
        // never null.
        if (name == null) {
            Transcript fallback = this.getTranscript();
            if (fallback != null) {
                TranscriptMeta meta = fallback.getMeta();
                if (meta != null) {
                    name = meta.getDisplayName();
                    if (name == null) {
                        name = "";
                    }
                } else {
                    name = "";
                }
            } else {
                name = "";
            }
        }
        this.title = name;
        this.exportTitle = this.title;
        MutableLiveData<List<SettingOption>> optionsLiveData = new MutableLiveData<>();
        // At first every option is offered, matching the initial TXT format with MERGE_ALL not
        // picked.
        optionsLiveData.setValue(ArraysKt.toList(TranscriptExportViewModel.SettingOption.values()));
        this.settingOptionsData = optionsLiveData;
        this.settingOptions = this.settingOptionsData;
        // The default picks are everything except MERGE_ALL.
        TranscriptExportViewModel.SettingOption[] defaults = new TranscriptExportViewModel.SettingOption[]{TranscriptExportViewModel.SettingOption.KEYWORD, TranscriptExportViewModel.SettingOption.SPEAKER_NAME, TranscriptExportViewModel.SettingOption.TIMESTAMP, TranscriptExportViewModel.SettingOption.MERGE_SAME_SPEAKER};
        LinkedHashSet<SettingOption> defaultSet = new LinkedHashSet<>(MapsKt.mapCapacity(4));
        ArraysKt.toCollection(defaults, defaultSet);
        this.selectedOptions = defaultSet;
        this.checkedOptions = this.selectedOptions;
        this.resultData = new MutableLiveData<>();
        this.result = this.resultData;
        String[] marks = App.getInstance().getResources().getStringArray(R.array.punctuation_marks);
        this.punctuationMarks = marks;
        // Building the text here gives result a value before any option changes.
        this.updateExportContent();
    }

    /**
     * Reads checkedOptions directly, so picks for options that are not offered in the current
     * format are reported too.
     */
    public final TrackingEvent.ExportSettingData buildExportSettingData() {
        String titleText = this.exportTitle;
        SupportedFormat current = this.format.getValue();
        Objects.requireNonNull(current);
        // The leading dot is removed, so ".srt" is reported as "srt".
        String extension = StringsKt.replace(current.extension, ".", "", false);
        boolean includeKeyword = this.checkedOptions.contains(TranscriptExportViewModel.SettingOption.KEYWORD);
        boolean includeSpeakerName = this.checkedOptions.contains(TranscriptExportViewModel.SettingOption.SPEAKER_NAME);
        boolean includeTimestamp = this.checkedOptions.contains(TranscriptExportViewModel.SettingOption.TIMESTAMP);
        boolean mergeSameSpeaker = this.checkedOptions.contains(TranscriptExportViewModel.SettingOption.MERGE_SAME_SPEAKER);
        boolean mergeAll = this.checkedOptions.contains(TranscriptExportViewModel.SettingOption.MERGE_ALL);
        return new TrackingEvent.ExportSettingData(titleText, extension, includeKeyword, includeSpeakerName, includeTimestamp, mergeSameSpeaker, mergeAll);
    }

    /**
     * Each format carries a label resource and the file extension, with its dot, that
     * buildExportSettingData reports.
     */
    public static enum SupportedFormat {
        TXT(R.string.export_format_description_txt, ".txt"),
        SRT(R.string.export_format_description_srt, ".srt");

        private SupportedFormat(int titleResId, String extension) {
            this.titleResId = titleResId;
            this.extension = extension;
        }

        public final int titleResId;
        @NonNull
        public final String extension;

    }

    /**
     * Declaration order is the order in which options are offered, since the offered list is built
     * from values() and getSelectedOptions keeps that order.
     */
    public static enum SettingOption {
        KEYWORD(R.string.export_detail_keyword),
        SPEAKER_NAME(R.string.export_detail_speaker_name),
        TIMESTAMP(R.string.export_detail_timestamp),
        MERGE_SAME_SPEAKER(R.string.export_detail_merge_same_speaker),
        MERGE_ALL(R.string.export_detail_merge_all);

        private SettingOption(int labelResId) {
            this.labelResId = labelResId;
        }

        public final int labelResId;

    }
}
