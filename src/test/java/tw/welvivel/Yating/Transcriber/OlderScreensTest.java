/*
 * Robolectric tests for the privacy, about, user-survey and internal-debug activities, each built
 * directly and driven through view clicks. Results are checked in the Utils preference helpers,
 * started intents, toasts and the Firestore collections map. idle advances the main looper's clock
 * so delayed work, such as the survey's page turn and its closing timer, can run. On first run,
 * privacy leads to About, and About leads to NoteListActivity once the permission request is
 * answered.
 */
package tw.welvivel.Yating.Transcriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.firestore.FirebaseFirestore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.welvivel.Yating.Transcriber.InternalDebug.InternalDebugActivity;
import tw.welvivel.Yating.Transcriber.Survey.UserSurvey;
import tw.welvivel.Yating.Transcriber.Utils.FirebaseUtils;
import tw.welvivel.Yating.Transcriber.Utils.Utils;

/** The older version's plain screens, started by explicit intent: privacy (with About), survey, internal debug. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * Runs main-looper tasks that fall due within ms; idle(0) runs only what is already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void privacyConsentGoesThroughAboutOnFirstRunToNotesList() {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        Button start = privacy.findViewById(R.id.btn_start_to_use);
        assertFalse(start.isEnabled());
        // Calling startToUse directly with the box unticked stores nothing and starts nothing,
        // even though the button is also disabled.
        privacy.startToUse(); // not ticked: nothing is stored, nothing starts
        assertFalse(Utils.INSTANCE.isAgreePrivacy(app));
        assertNull(shadowOf(privacy).getNextStartedActivity());

        privacy.findViewById(R.id.chk_privacy).performClick();
        assertTrue(start.isEnabled());
        start.performClick();
        assertTrue(Utils.INSTANCE.isAgreePrivacy(app));
        assertTrue(privacy.isFinishing());
        Intent about = shadowOf(privacy).getNextStartedActivity(); // first run, no permissions yet
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        aboutActivity.findViewById(R.id.btn_about_continue).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(aboutActivity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(android.Manifest.permission.RECORD_AUDIO));
        // Every permission from getPermissionList is granted, then the request is answered with an
        // all-zero results array, zero being PackageManager.PERMISSION_GRANTED; About then clears
        // the first-time flag and opens NoteListActivity.
        shadowOf(app).grantPermissions(Utils.INSTANCE.getPermissionList());
        aboutActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        assertFalse(Utils.INSTANCE.isFirstTime(app));
        Intent next = shadowOf(aboutActivity).getNextStartedActivity();
        assertEquals(NoteListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(aboutActivity.isFinishing());
    }

    @Test
    public void surveySendsCareerAndPurposesToFirestoreOnceBothPagesAreAnswered() {
        // Calling collection first makes sure the map has an entry for that name before its size
        // is read.
        FirebaseFirestore.getInstance().collection("yt_trans_user_survey");
        Map<String, Object> stored = FirebaseFirestore.getInstance().collections.get("yt_trans_user_survey");
        int before = stored.size();
        UserSurvey survey = Robolectric.buildActivity(UserSurvey.class).setup().get();
        idle(0);
        View send = survey.findViewById(R.id.btn_send_survey);
        ViewGroup careers = survey.findViewById(R.id.user_survey_career_layout);
        ViewGroup purposes = survey.findViewById(R.id.user_survey_purpose_layout);
        assertEquals(13, careers.getChildCount());

        // Picking a career leaves Send hidden; the pager turns to the purpose page only after a
        // delay, hence the 300 ms idle.
        careers.getChildAt(5).performClick();
        assertEquals(View.GONE, send.getVisibility()); // the purpose page is still unanswered
        idle(300);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) survey.findViewById(R.id.user_survey_pager)).getCurrentItem());

        CheckBox other = (CheckBox) purposes.getChildAt(purposes.getChildCount() - 1);
        other.performClick(); // "other" asks for the purpose in a dialog
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_dialog)).setText("課堂筆記");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(View.VISIBLE, send.getVisibility());
        // Ticked after the typed purpose, the first checkbox's purpose is still stored ahead of it
        // in the purpose list.
        purposes.getChildAt(0).performClick();

        // Send adds exactly one JSONObject with career, purpose and user_id, disables itself,
        // marks the survey done and shows a thank-you dialog; the activity is finishing by 5000
        // ms.
        send.performClick();
        assertFalse(send.isEnabled());
        assertEquals(before + 1, stored.size());
        JSONObject answer = (JSONObject) new ArrayList<>(stored.values()).get(before);
        assertEquals("資訊科技業", answer.get("career").toString());
        assertEquals(Arrays.asList("會議紀錄 - 6人以上", "課堂筆記"), answer.get("purpose"));
        assertEquals(FirebaseUtils.INSTANCE.getUniqueId(survey), answer.get("user_id"));
        assertTrue(Utils.INSTANCE.isUserSurveyDone(survey));
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // thank-you dialog
        idle(5000);
        assertTrue(survey.isFinishing());
    }

    @Test
    public void surveyPagesRestoredAfterARotationStillAdvance() {
        // Recreating after setup checks that the restored pages still respond: picking a career
        // moves the pager to page 1.
        org.robolectric.android.controller.ActivityController<UserSurvey> controller = Robolectric.buildActivity(UserSurvey.class).setup();
        idle(0);
        controller.recreate();
        idle(0);
        UserSurvey survey = controller.get();
        ViewGroup careers = survey.findViewById(R.id.user_survey_career_layout);
        careers.getChildAt(5).performClick();
        idle(300);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) survey.findViewById(R.id.user_survey_pager)).getCurrentItem());
        controller.pause().stop().destroy();
    }

    @Test
    public void internalDebugKeepsServerEntriesAndResetsTheSurvey() {
        InternalDebugActivity debug = Robolectric.buildActivity(InternalDebugActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(debug);
        ViewGroup group = debug.findViewById(R.id.setting_rdo_grp);
        View card = debug.findViewById(R.id.setting_add_dialog);
        // Four server entries are listed, and the first one's pipeline is stored as
        // yating_debug_pipeline.
        assertEquals(4, group.getChildCount());
        assertEquals("ime", prefs.getString("yating_debug_pipeline", null)); // the first entry is selected

        debug.findViewById(R.id.setting_add_btn).performClick();
        assertEquals(View.VISIBLE, card.getVisibility());
        ((TextView) debug.findViewById(R.id.setting_add_name)).setText("本機");
        ((TextView) debug.findViewById(R.id.setting_add_address)).setText("ws://127.0.0.1:18080/ime/ws/1/");
        // With the pipeline field empty, saving shows a toast and adds no entry.
        debug.findViewById(R.id.setting_save_btn).performClick(); // pipeline empty: rejected
        assertEquals("有欄位沒有填", ShadowToast.getTextOfLatestToast());
        assertEquals(4, group.getChildCount());
        ((TextView) debug.findViewById(R.id.setting_add_pipeline)).setText("ime-local");
        // With all three fields filled, the card hides, a fifth radio button appears and the entry
        // is saved in interal_test_config_list; choosing it stores its address.
        debug.findViewById(R.id.setting_save_btn).performClick();
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(5, group.getChildCount());
        assertTrue(prefs.getString("interal_test_config_list", "").contains("ime-local"));
        group.getChildAt(4).performClick();
        assertEquals("ws://127.0.0.1:18080/ime/ws/1/", prefs.getString("yating_debug_address", null));

        debug.findViewById(R.id.setting_add_btn).performClick();
        // Cancelling hides the card without adding an entry.
        debug.findViewById(R.id.setting_cancel_btn).performClick();
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(5, group.getChildCount());

        // Long-pressing the first entry and confirming removes it; the entry ending in ime-en
        // moves to the top, and the chosen custom entry, now at index 3, stays checked.
        group.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(4, group.getChildCount());
        assertTrue(((RadioButton) group.getChildAt(0)).getText().toString().endsWith("ime-en"));
        assertTrue(((RadioButton) group.getChildAt(3)).isChecked());

        // Marks the survey done with an ask count of 25; the reset button clears the done flag and
        // sets the next ask count to 0.
        prefs.edit().putBoolean("user_survey", true).putInt("user_survey_ask_count", 25).commit();
        debug.findViewById(R.id.btn_user_survey).performClick();
        assertFalse(Utils.INSTANCE.isUserSurveyDone(debug));
        assertEquals(0, Utils.INSTANCE.getNextUserSurveyAskCnt(debug));
    }
}
