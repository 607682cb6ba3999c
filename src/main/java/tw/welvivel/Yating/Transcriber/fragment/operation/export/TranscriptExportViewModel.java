/*
 * Builds the preview text and the tracking settings for exporting one transcript, which it looks
 * up by id through TranscriptDataManager each time it needs it. The chosen format, the visible
 * setting options and the generated text are held in p_2 holders, while the chosen options live in
 * a plain LinkedHashSet that callers edit directly. After the format or the selection changes,
 * updateOptions works out which options are visible for that format and then calls refreshContent.
 * refreshContent rebuilds the text either as an SRT subtitle listing or as a plain-text document
 * with optional keyword and speaker sections and merged transcript paragraphs.
 * buildExportSettingData packs the file name, the extension and the selected flags into a
 * TrackingEvent payload.
 */
package tw.welvivel.Yating.Transcriber.fragment.operation.export;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.p_2;

import content.ContentBlock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.collections.ArraysKt___ArraysKt;
import kotlin.collections.MapsKt;

import tw.welvivel.Yating.Transcriber.App;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager;
import tw.welvivel.Yating.Transcriber.models.Transcript;
import tw.welvivel.Yating.Transcriber.models.TranscriptInfo;
import tw.welvivel.Yating.Transcriber.models.TranscriptMeta;
import tw.welvivel.Yating.Transcriber.models.TranscriptSentence;
import tw.welvivel.Yating.Transcriber.types.TrackingEvent;

/**
 * The constructor needs the App singleton to be ready, because it reads resources and builds the
 * first preview straight away.
 */
public final class TranscriptExportViewModel extends ViewModel {
    /**
     * Key passed to TranscriptDataManager on every getTranscript call; the transcript itself is
     * never cached in this class.
     */
    public final String transcriptId;
    public final p_2<SupportedFormat> formatData;
    /**
     * Same holder object as formatData, exposed without its type argument.
     */
    public final p_2 format;
    public final String title;
    /**
     * The only reassignable field; it starts equal to title and is read by buildExportSettingData,
     * so the name reported for export is whatever was stored here last.
     */
    public String fileName;
    /**
     * Holds the options listed for the current format; getSelectedOptions filters against it, so a
     * selected option missing from this list is ignored by refreshContent.
     */
    public final p_2<List<SettingOption>> optionsData;
    public final p_2 options;
    /**
     * Insertion-ordered set of chosen options, so adding an option twice keeps one entry;
     * selectedOptions refers to this same set.
     */
    public final LinkedHashSet selectedOptionsData;
    public final LinkedHashSet selectedOptions;
    public final p_2<String> contentData;
    public final p_2 content;
    /**
     * Loaded once from resources; when sentences are merged, it decides whether the previous text
     * already ends in a mark.
     */
    public final String[] punctuationMarks;

    public TranscriptExportViewModel(String id) {
        super();
        this.transcriptId = id;
        p_2<SupportedFormat> formatValue = new p_2<>();
        formatValue.k(SupportedFormat.TXT);
        this.formatData = formatValue;
        this.format = this.formatData;
        Transcript transcript = getTranscript();
        TranscriptInfo info;
        String transcriptTitle;
        // The title comes from the transcript info first, then from its meta, and becomes an empty
        // string when the transcript, the holder or both titles are missing.
        if (transcript == null || (info = transcript.getInfo()) == null || (transcriptTitle = info.getTitle()) == null) {
            // Fall back to the title stored in the transcript meta
            Transcript metaTranscript = getTranscript();
            if (metaTranscript != null) {
                TranscriptMeta meta = metaTranscript.getMeta();
                if (meta != null) {
                    transcriptTitle = meta.getTitle();
                } else {
                    transcriptTitle = "";
                }
            } else {
                transcriptTitle = "";
            }
        }
        this.title = transcriptTitle;
        // fileName starts as a copy of the title reference; reassigning fileName later leaves
        // title unchanged.
        this.fileName = this.title;
        p_2 optionsValue = new p_2<>();
        // Every SettingOption is listed at first, in declaration order.
        optionsValue.k(ArraysKt___ArraysKt.x(SettingOption.values()));
        this.optionsData = optionsValue;
        this.options = this.optionsData;
        // Every option except MERGE_ALL starts selected, so the first preview shows keywords,
        // speakers and timestamps and merges consecutive sentences from one speaker.
        SettingOption[] defaultOptions = {SettingOption.KEYWORD, SettingOption.SPEAKER_NAME, SettingOption.TIMESTAMP,
                SettingOption.MERGE_SAME_SPEAKER};
        LinkedHashSet set = new LinkedHashSet<>();
        ArraysKt___ArraysKt.toCollection(defaultOptions, set);
        this.selectedOptionsData = set;
        this.selectedOptions = this.selectedOptionsData;
        this.contentData = new p_2<>();
        this.content = this.contentData;
        String[] stringArray = App.Companion.getInstance().getResources().getStringArray(R.array.punctuation_marks);
        this.punctuationMarks = stringArray;
        // Runs last because refreshContent reads the format, options, selection, title and
        // punctuation marks assigned above.
        refreshContent();
    }

    /**
     * Reads the selection set directly rather than getSelectedOptions, so an option that is
     * selected but no longer listed by updateOptions still reports true.
     */
    public final TrackingEvent.ExportSettingData buildExportSettingData() {
        String name = this.fileName;
        Object selectedFormat = this.format.d();
        // Throws NullPointerException if the format holder has no value; the constructor stores
        // TXT before any caller can reach this.
        Objects.requireNonNull(selectedFormat);
        // Strips the dot from the extension, so ".srt" is reported as "srt".
        String extension = ((SupportedFormat) selectedFormat).extension.replace(".", "");
        boolean withKeyword = this.selectedOptions.contains(SettingOption.KEYWORD);
        boolean withSpeaker = this.selectedOptions.contains(SettingOption.SPEAKER_NAME);
        boolean withTimestamp = this.selectedOptions.contains(SettingOption.TIMESTAMP);
        boolean mergeSameSpeaker = this.selectedOptions.contains(SettingOption.MERGE_SAME_SPEAKER);
        boolean mergeAll = this.selectedOptions.contains(SettingOption.MERGE_ALL);
        return new TrackingEvent.ExportSettingData(name, extension, withKeyword, withSpeaker, withTimestamp,
                mergeSameSpeaker, mergeAll);
    }

    public final void refreshContent() {
        p_2<String> contentValue = this.contentData;
        SettingOption speakerOption = SettingOption.SPEAKER_NAME;
        // speakerName and keywords are declared here but used only by the plain-text branch.
        SupportedFormat selectedFormat = this.formatData.d();
        String speakerName = "";
        Iterable keywords = null;
        String text;
        if (selectedFormat == SupportedFormat.SRT) {
            // Subtitle header followed by one numbered cue per sentence
            text = new StringBuilder().append("Title: ").append(this.title)
                    .append("\nKind: captions\nLanguage: zh-TW\n\n").toString();
            // The speaker prefix depends on getSelectedOptions, so SPEAKER_NAME must be both
            // selected and listed in optionsData.
            boolean withSpeaker = getSelectedOptions().contains(speakerOption);
            Transcript transcript = getTranscript();
            if (transcript != null) {
                TranscriptInfo info = transcript.getInfo();
                if (info != null) {
                    Iterator<TranscriptSentence> iterator = info.getSentences().iterator();
                    // Cues are numbered from 1.
                    int index = 0;
                    while (iterator.hasNext()) {
                        TranscriptSentence sentence = iterator.next();
                        // For a first sentence whose speaker id maps to "Host", this appends "1",
                        // newline, the SRT time, newline, "Host: ", the sentence text and a blank
                        // line.
                        text = new StringBuilder().append(text).append(index + 1).append('\n').append(sentence.getSrtTime())
                                .append('\n')
                                .append(withSpeaker
                                ? new StringBuilder()
                                .append(MapsKt.getValue(info.getSpeakers(), Integer.valueOf(sentence.getSpeakerId())))
                                .append(": ").toString() : "")
                                .append(sentence.getText()).append("\n\n").toString();
                        index++;
                    }
                }
            }
        } else {
            // Plain-text output starts with the title and a blank line; each enabled section is
            // appended to this running header.
            String header = this.title + "\n\n";
            List<SettingOption> selected = getSelectedOptions();
            boolean withKeyword = selected.contains(SettingOption.KEYWORD);
            boolean withSpeaker = selected.contains(speakerOption);
            boolean withTimestamp = selected.contains(SettingOption.TIMESTAMP);
            boolean mergeSameSpeaker = selected.contains(SettingOption.MERGE_SAME_SPEAKER);
            boolean mergeAll = selected.contains(SettingOption.MERGE_ALL);
            // The keyword section follows the title; a missing transcript, info, list or an empty
            // list prints the keyword-none text instead.
            if (withKeyword) {
                String section = new StringBuilder().append(header).append(getResourceString(R.string.export_content_keyword))
                        .append('\n').toString();
                Transcript transcript = getTranscript();
                StringBuilder builder;
                if (transcript != null) {
                    TranscriptInfo info = transcript.getInfo();
                    if (info != null) {
                        List<String> keywordList = info.getKeywords();
                        if (keywordList != null) {
                            // An empty list leaves keywords null so the none branch below runs,
                            // which means the join loop always has a first element.
                            if (!keywordList.isEmpty()) {
                                keywords = keywordList;
                            }
                            if (keywords != null) {
                                builder = new StringBuilder().append(section);
                                Iterator iterator = keywords.iterator();
                                if (!iterator.hasNext()) {
                                    throw new UnsupportedOperationException("Empty collection can't be reduced.");
                                }
                                String joined = (String) iterator.next();
                                while (iterator.hasNext()) {
                                    String keyword = (String) iterator.next();
                                    // Keywords are joined with the pause-mark resource between
                                    // them: for [a, b, c] the result is a, pause, b, pause, c.
                                    joined = new StringBuilder().append(joined)
                                            .append(getResourceString(R.string.punctuation_mark_pause)).append(keyword)
                                            .toString();
                                }
                                builder.append(joined);
                            } else {
                                builder = new StringBuilder().append(section);
                                builder.append(getResourceString(R.string.export_content_keyword_none));
                            }
                        } else {
                            builder = new StringBuilder().append(section);
                            builder.append(getResourceString(R.string.export_content_keyword_none));
                        }
                    } else {
                        builder = new StringBuilder().append(section);
                        builder.append(getResourceString(R.string.export_content_keyword_none));
                    }
                } else {
                    builder = new StringBuilder().append(section);
                    builder.append(getResourceString(R.string.export_content_keyword_none));
                }
                // Each section ends with a blank line so the next section or the divider starts on
                // its own paragraph.
                header = builder.toString() + "\n\n";
            }
            if (withSpeaker) {
                String section = new StringBuilder().append(header).append(getResourceString(R.string.export_content_speaker))
                        .append('\n').toString();
                Transcript transcript = getTranscript();
                StringBuilder builder;
                if (transcript != null) {
                    TranscriptInfo info = transcript.getInfo();
                    if (info != null) {
                        Map<Integer, String> speakers = info.getSpeakers();
                        if (speakers != null) {
                            // An empty speaker map is treated like a missing one, so the join loop
                            // below always has a first name.
                            if (speakers.isEmpty()) {
                                speakers = null;
                            }
                            if (speakers != null) {
                                builder = new StringBuilder().append(section);
                                // Names are joined in the map's own iteration order, with the
                                // pause mark between them as for keywords.
                                Iterator<String> iterator = speakers.values().iterator();
                                if (!iterator.hasNext()) {
                                    throw new UnsupportedOperationException("Empty collection can't be reduced.");
                                }
                                String joined = iterator.next();
                                while (iterator.hasNext()) {
                                    String speaker = iterator.next();
                                    joined = new StringBuilder().append(joined)
                                            .append(getResourceString(R.string.punctuation_mark_pause)).append(speaker)
                                            .toString();
                                }
                                builder.append(joined);
                            } else {
                                builder = new StringBuilder().append(section);
                                builder.append(getResourceString(R.string.export_content_speaker_none));
                            }
                        } else {
                            builder = new StringBuilder().append(section);
                            builder.append(getResourceString(R.string.export_content_speaker_none));
                        }
                    } else {
                        builder = new StringBuilder().append(section);
                        builder.append(getResourceString(R.string.export_content_speaker_none));
                    }
                } else {
                    builder = new StringBuilder().append(section);
                    builder.append(getResourceString(R.string.export_content_speaker_none));
                }
                header = builder.toString() + "\n\n";
            }
            // A divider line and the transcript heading separate the header sections from the
            // sentence body.
            String body = new StringBuilder().append(header).append("================\n")
                    .append(getResourceString(R.string.transcript)).append("\n\n").toString();
            Transcript transcript = getTranscript();
            if (transcript != null) {
                TranscriptInfo info = transcript.getInfo();
                if (info != null) {
                    StringBuilder builder = new StringBuilder().append(body);
                    List<TranscriptSentence> sentences = info.getSentences();
                    ArrayList<ContentBlock> blocks = new ArrayList<>(sentences.size());
                    // Starts at -1 so the first sentence is never treated as the same speaker;
                    // only mergeAll merges it.
                    int lastSpeakerId = -1;
                    for (TranscriptSentence sentence : sentences) {
                        if (withSpeaker) {
                            // A speaker id missing from the map gives an empty name instead of
                            // failing.
                            String name = info.getSpeakers().get(sentence.getSpeakerId());
                            if (name == null) {
                                name = "";
                            }
                            speakerName = name;
                        }
                        String timestamp = withTimestamp ? sentence.getTimestamp() : "";
                        // A merged sentence is appended to the previous block instead of starting a new one
                        boolean merged;
                        // With mergeSameSpeaker and speaker ids 1, 1, 2: the first sentence
                        // compares with -1 and starts a block, the second matches 1 and is merged,
                        // and the third differs and starts a new block.
                        if (!mergeAll && (!mergeSameSpeaker || lastSpeakerId != sentence.getSpeakerId())) {
                            merged = false;
                        } else {
                            merged = true;
                        }
                        // Updated after the merge test, so each sentence is compared with the one
                        // just before it, even when that one was itself merged.
                        lastSpeakerId = sentence.getSpeakerId();
                        String blockText;
                        if (merged) {
                            // Merged text carries no speaker or timestamp header, so with mergeAll
                            // the body is the bare sentences run together.
                            blockText = sentence.getText();
                        } else {
                            StringBuilder blockBuilder;
                            // With both flags on, a block reads name, space, timestamp, newline,
                            // text.
                            if (withSpeaker && withTimestamp) {
                                blockBuilder = new StringBuilder();
                                blockBuilder.append(speakerName);
                                blockBuilder.append(' ');
                                blockText = blockBuilder.append(timestamp).append('\n').append(sentence.getText()).toString();
                            } else if (!withSpeaker && !withTimestamp) {
                                blockText = sentence.getText();
                            } else {
                                // Exactly one flag is on here, and the other value is an empty
                                // string, so the block is the name or the timestamp alone, then a
                                // newline and the text.
                                blockBuilder = new StringBuilder();
                                blockBuilder.append(speakerName);
                                blockText = blockBuilder.append(timestamp).append('\n').append(sentence.getText()).toString();
                            }
                        }
                        blocks.add(new ContentBlock(blockText, merged));
                        // Cleared after every sentence so a name never carries over to the next
                        // one.
                        speakerName = "";
                    }
                    // An empty sentence list produces the content-none text rather than reaching
                    // the fold below.
                    if (blocks.isEmpty()) {
                        blocks = null;
                    }
                    String joinedText;
                    if (blocks != null) {
                        Iterator<ContentBlock> iterator = blocks.iterator();
                        if (!iterator.hasNext()) {
                            throw new UnsupportedOperationException("Empty collection can't be reduced.");
                        }
                        // Blocks are folded into the first one, whose text grows with each
                        // following block; the first block's own merged flag is never read.
                        ContentBlock first = iterator.next();
                        while (iterator.hasNext()) {
                            ContentBlock next = iterator.next();
                            StringBuilder joined = new StringBuilder().append(first.text);
                            StringBuilder separator;
                            if (next.merged) {
                                // Add a comma unless the text already ends with a punctuation mark
                                separator = new StringBuilder();
                                String lastText = first.text;
                                separator.append(ArraysKt___ArraysKt.contains(this.punctuationMarks,
                                        String.valueOf(lastText.length() == 0 ? null
                                        : Character.valueOf(lastText.charAt(lastText.length() - 1)))) ? ""
                                        : getResourceString(R.string.punctuation_mark_comma));
                            } else {
                                // A block that was not merged starts a new paragraph after a blank
                                // line.
                                separator = new StringBuilder().append("\n\n");
                            }
                            // Example: first text "Hello" followed by merged "world" gives
                            // "Hello", the comma resource, "world", unless the comma resource or a
                            // mark already ends "Hello".
                            first.text = joined.append(separator.append(next.text).toString()).toString();
                        }
                        if (first != null) {
                            joinedText = first.text;
                            if (joinedText == null) {
                                joinedText = getResourceString(R.string.export_content_content_none);
                            }
                        } else {
                            joinedText = getResourceString(R.string.export_content_content_none);
                        }
                    } else {
                        joinedText = getResourceString(R.string.export_content_content_none);
                    }
                    body = builder.append(joinedText).toString();
                }
            }
            // The ending resource closes the document after a blank line.
            text = new StringBuilder().append(body).append("\n\n").append(getResourceString(R.string.export_content_ending))
                    .toString();
        }
        // Both branches hand their finished text to contentData through k.
        contentValue.k(text);
    }

    /**
     * The result keeps the order of optionsData, not the order of selection: listed [KEYWORD,
     * MERGE_ALL] with selection {MERGE_ALL, TIMESTAMP} returns [MERGE_ALL].
     */
    public final List<SettingOption> getSelectedOptions() {
        Object value = this.optionsData.d();
        // Throws NullPointerException if the options holder is empty; the constructor fills it
        // before this is first called.
        Objects.requireNonNull(value);
        Iterable iterable = (Iterable) value;
        ArrayList list = new ArrayList<>();
        for (Object item : iterable) {
            SettingOption option = (SettingOption) item;
            if (this.selectedOptionsData.contains(option)) {
                list.add(item);
            }
        }
        return list;
    }

    public final String getResourceString(int resId) {
        return App.Companion.getInstance().getString(resId);
    }

    /**
     * May return null; every caller here checks for null before reading the transcript.
     */
    public final Transcript getTranscript() {
        return TranscriptDataManager.INSTANCE.getTranscript(this.transcriptId);
    }

    /**
     * Call after changing the format or the selection: it recomputes the listed options and then
     * rebuilds the preview.
     */
    public final void updateOptions() {
        p_2<List<SettingOption>> optionsValue = this.optionsData;
        Object selectedFormat = this.formatData.d();
        Objects.requireNonNull(selectedFormat);
        List list;
        if (selectedFormat == SupportedFormat.SRT) {
            // SRT lists only the speaker option, matching the SRT branch of refreshContent, which
            // reads no other option.
            list = Collections.singletonList(SettingOption.SPEAKER_NAME);
        } else {
            SettingOption mergeAllOption = SettingOption.MERGE_ALL;
            // MERGE_ALL is tested against the options listed before this call, so it narrows the
            // list only when it was both listed and selected; the selection set itself is not
            // changed.
            list = getSelectedOptions().contains(mergeAllOption)
                    ? Arrays.asList(SettingOption.KEYWORD, mergeAllOption)
                    : ArraysKt___ArraysKt.x(SettingOption.values());
        }
        optionsValue.k(list);
        // Rebuilt after the list changes because getSelectedOptions, and so the preview, depends
        // on what is listed.
        refreshContent();
    }

    /**
     * Each format pairs a description string resource with a file extension that includes the
     * leading dot.
     */
    public enum SupportedFormat {
        TXT(R.string.export_format_description_txt, ".txt"),
        SRT(R.string.export_format_description_srt, ".srt");

        public final int descriptionRes;
        public final String extension;

        SupportedFormat(int descriptionRes, String extension) {
            this.descriptionRes = descriptionRes;
            this.extension = extension;
        }
    }

    /**
     * Each option carries the string resource used as its label; declaration order is the order in
     * which options are listed when all are shown.
     */
    public enum SettingOption {
        KEYWORD(R.string.export_detail_keyword),
        SPEAKER_NAME(R.string.export_detail_speaker_name),
        TIMESTAMP(R.string.export_detail_timestamp),
        MERGE_SAME_SPEAKER(R.string.export_detail_merge_same_speaker),
        MERGE_ALL(R.string.export_detail_merge_all);

        public final int titleRes;

        SettingOption(int titleRes) {
            this.titleRes = titleRes;
        }
    }
}
