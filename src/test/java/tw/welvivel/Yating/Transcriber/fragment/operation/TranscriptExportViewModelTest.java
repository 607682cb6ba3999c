/*
 * Checks the text TranscriptExportViewModel builds for TXT and SRT. model() stores a transcript,
 * with its sentence info attached, in the TranscriptDataManager singleton, and builds the view
 * model from that eid. Each test edits selectedOptions or formatData and then calls
 * updateSettingOptions. That call rebuilds result, the export text, and settingOptions, the
 * options offered for the chosen format.
 */
package tw.welvivel.Yating.Transcriber.fragment.operation;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.welvivel.Yating.Transcriber.App;
import tw.welvivel.Yating.Transcriber.R;
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager;
import tw.welvivel.Yating.Transcriber.models.Transcript;
import tw.welvivel.Yating.Transcriber.models.TranscriptInfo;
import tw.welvivel.Yating.Transcriber.fragment.operation.TranscriptExportViewModel.SettingOption;
import tw.welvivel.Yating.Transcriber.fragment.operation.TranscriptExportViewModel.SupportedFormat;

/** Export rules: what each option does to the TXT text, merging, and SRT cues (numbered from 1, hh:mm:ss,mmm, a speaker not in the map as empty). */
@RunWith(RobolectricTestRunner.class)
public class TranscriptExportViewModelTest {
    /**
     * Sentences one and two both belong to speaker 0 and adjoin, so merging joins them. Sentence
     * three starts at 61000 ms, which shows as 01:01. Its speaker 7 is absent from the speakers
     * map, so its name is empty.
     */
    private static final String INFO = "{\"eid\":\"x1\",\"name\":\"Talk\",\"tags\":[\"a\",\"b\"],\"speakers\":{\"0\":\"Ann\",\"1\":\"Bob\"},\"sentences\":["
            + "{\"content\":\"hi\",\"startTime\":0,\"endTime\":1500,\"speaker_id\":0},"
            + "{\"content\":\"yes\",\"startTime\":1500,\"endTime\":3000,\"speaker_id\":0},"
            + "{\"content\":\"bye.\",\"startTime\":61000,\"endTime\":62250,\"speaker_id\":7}]}";

    private static TranscriptExportViewModel model() {
        Gson gson = new Gson();
        Transcript t = gson.fromJson("{\"eid\":\"x1\",\"state\":\"2\",\"is_owner\":true,\"meta\":{\"duration\":62,\"displayName\":\"Talk\"},\"tags\":[\"a\",\"b\"]}", Transcript.class);
        // The info is attached before storing, and the view model is built only after the store.
        t.setInfo(gson.fromJson(INFO, TranscriptInfo.class));
        TranscriptDataManager.INSTANCE.storeTranscript(t);
        return new TranscriptExportViewModel("x1");
    }

    private static String s(int id) {
        return App.getInstance().getString(id);
    }

    @Test
    public void txtFollowsTheOptions() {
        TranscriptExportViewModel vm = model();
        // The TXT head: title, keywords joined by the pause mark, speaker names joined the same
        // way, a divider line and the transcript heading.
        String head = "Talk\n\n" + s(R.string.export_content_keyword) + "\na" + s(R.string.punctuation_mark_pause) + "b\n\n"
                + s(R.string.export_content_speaker) + "\nAnn" + s(R.string.punctuation_mark_pause) + "Bob\n\n================\n" + s(R.string.transcript) + "\n\n";
        String end = "\n\n" + s(R.string.export_content_ending);
        // With the default options, Ann's two sentences become one block under "Ann 00:00", joined
        // by the comma mark. The unknown speaker's block starts with an empty name before "
        // 01:01".
        assertEquals(head + "Ann 00:00\nhi" + s(R.string.punctuation_mark_comma) + "yes\n\n 01:01\nbye." + end, vm.result.getValue());
        vm.selectedOptions.remove(SettingOption.MERGE_SAME_SPEAKER);
        vm.selectedOptions.remove(SettingOption.TIMESTAMP);
        vm.updateSettingOptions();
        // Without merging or timestamps, each sentence gets its own block, and the unknown
        // speaker's name line stays empty.
        assertEquals(head + "Ann\nhi\n\nAnn\nyes\n\n\nbye." + end, vm.result.getValue());
        vm.selectedOptions.remove(SettingOption.SPEAKER_NAME);
        vm.selectedOptions.remove(SettingOption.KEYWORD);
        vm.selectedOptions.add(SettingOption.MERGE_ALL);
        vm.updateSettingOptions();
        // With MERGE_ALL selected, only KEYWORD and MERGE_ALL are offered, even though KEYWORD was
        // just deselected.
        assertEquals(java.util.List.of(SettingOption.KEYWORD, SettingOption.MERGE_ALL), vm.settingOptions.getValue());
        // The keyword and speaker sections are gone, and all three sentences run together, joined
        // by the comma mark.
        assertEquals("Talk\n\n================\n" + s(R.string.transcript) + "\n\nhi" + s(R.string.punctuation_mark_comma) + "yes"
                + s(R.string.punctuation_mark_comma) + "bye." + end, vm.result.getValue());
    }

    @Test
    public void srtCuesFromOneWithTimesAndSpeakers() {
        TranscriptExportViewModel vm = model();
        // Switching the format alone changes nothing until updateSettingOptions runs.
        vm.formatData.setValue(SupportedFormat.SRT);
        vm.updateSettingOptions();
        assertEquals(java.util.List.of(SettingOption.SPEAKER_NAME), vm.settingOptions.getValue());
        // Cues are numbered from 1. Times in milliseconds become hh:mm:ss,mmm, so 61000 gives
        // 00:01:01,000 and 62250 gives 00:01:02,250. The missing speaker leaves only ": " before
        // the text.
        assertEquals("Title: Talk\nKind: captions\nLanguage: zh-TW\n\n"
                + "1\n00:00:00,000 --> 00:00:01,500\nAnn: hi\n\n"
                + "2\n00:00:01,500 --> 00:00:03,000\nAnn: yes\n\n"
                + "3\n00:01:01,000 --> 00:01:02,250\n: bye.\n\n", vm.result.getValue());
    }
}
