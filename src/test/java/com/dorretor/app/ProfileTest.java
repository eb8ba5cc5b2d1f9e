/*
 * Drives the profile and certification screens against the stub server. driver() grants storage
 * permissions and logs in a fresh account, and open() starts a screen. pick answers the image
 * chooser with given bytes and finds the file the server stored by comparing State.files before
 * and after. choose selects spinner rows and date sets date pickers. Assertions read both views
 * and the stub account's info map, and several tests reopen a screen to check that saved data
 * loads back.
 */
package com.dorretor.app;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorretor.app.activity.CaiLiaoUploadActivity;
import com.dorretor.app.activity.DriverDataActivity;
import com.dorretor.app.activity.DriverIdentificationActivity;
import com.dorretor.app.activity.HelepCenterActivity;
import com.dorretor.app.activity.OpinionFeedbackActivity;
import com.dorretor.app.activity.PercentDataActivity;
import com.dorretor.app.activity.PersonCenterActivity;
import com.dorretor.app.activity.UpLoadDriverBookActivity;
import com.ws.app.base.config.Global;
import com.ws.app.utils.dialog.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;

import stubserver.ProfileActions;
import stubserver.State;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Profile and certification jobs against the stand-in: personal centre, avatar, certification, help, feedback. */
public class ProfileTest extends AppTestBase {
    /**
     * Image bytes decoded once from the embedded Base64 and used for every pick; pick compares the
     * stored file with them byte for byte.
     */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /**
     * Counters keeping phone numbers and picked content URIs distinct between calls.
     */
    private static int drivers, picks;

    /** A new driver, logged in through the app, with the storage permissions the screens ask for. */
    static State.Account driver() {
        // Granted on every call, since Robolectric gives each test a new application without
        // earlier grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        State.Account a = State.newAccount(String.format("1355500%04d", ++drivers), "123456");
        a.name = "赵师傅";
        login(a.phone, "123456");
        return a;
    }




    /** The rendered list rows (headers included), once there are atLeast. */
    static ArrayList<View> rows(Activity a, int atLeast) {
        // Builds a view for every adapter position, headers included, so the indexes tests use
        // match list positions.
        ListView lv = list(a.getWindow().getDecorView());
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= atLeast);
        ArrayList<View> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) rows.add(lv.getAdapter().getView(i, null, lv));
        return rows;
    }

    static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches case-insensitive substrings, so the exact equality keeps only
        // the view showing precisely text; no such view fails the test.
        for (View v : found) if (text.equals(((TextView) v).getText().toString())) return v;
        throw new AssertionError("no view shows " + text);
    }



    static void waitShown(Activity a, int id) {
        // A wait, not an assert, because panels switch after an asynchronous reply.
        waitUntil(() -> a.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /** Taps target and answers the device's picker with an image of our own; returns the name the server stored. */
    static String pick(Activity a, View target, byte[] image) {
        // Snapshot of stored names so the new upload can be found afterwards; if several arrive,
        // the first new name is taken.
        HashSet<String> before = new HashSet<>(State.files.keySet());
        target.performClick();
        // The idle lets the click handler launch the chooser before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Each pick gets a fresh URI, and its stream is registered before the result is delivered,
        // because the result makes the screen read it.
        Uri uri = Uri.parse("content://media/picked/" + ++picks);
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Upload is asynchronous; the stub's file map grows once it lands.
        waitUntil(() -> State.files.size() > before.size());
        HashSet<String> added = new HashSet<>(State.files.keySet());
        added.removeAll(before);
        String name = added.iterator().next();
        assertArrayEquals(image, State.files.get(name));
        return name;
    }

    /** Selects a spinner row once it is there; layout then reports the selection. */
    static void choose(Spinner s, int position) {
        waitUntil(() -> s.getAdapter() != null && s.getAdapter().getCount() > position);
        s.setSelection(position);
        // Without this idle the listener has not run yet when the caller reads the field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void date(Activity a, int field, int y, int m, int d) {
        a.findViewById(field).performClick();
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are 0-based here, so (2030, 0, 5) shows as 2030-1-5.
        dlg.updateDate(y, m, d);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void personCentreShowsHeaderAndRowsThatOpenScreens() {
        State.Account me = driver();
        PersonCenterActivity a = open("PersonCenterActivity", PersonCenterActivity.class);
        // Seventeen rows, header included; row 0 is the header showing the phone, and row 5 shows
        // a new account's zero balance.
        ArrayList<View> rows = rows(a, 17);
        assertEquals(me.phone, tag(rows.get(0), "u_phone"));
        assertEquals("¥0.00", tag(rows.get(5), "value"));
        rows.get(15).performClick();
        next(a, OpinionFeedbackActivity.class);
        // Row 9 has no click action.
        assertFalse(rows.get(9).hasOnClickListeners());
    }

    @Test
    public void avatarIsPickedUploadedShownAndSaved() {
        State.Account me = driver();
        PercentDataActivity a = open("PercentDataActivity", PercentDataActivity.class);
        ArrayList<View> rows = rows(a, 5);
        assertEquals(me.phone, tag(rows.get(2), "value"));
        String name = pick(a, rows.get(0).findViewById(R.id.shangchuan), PNG);
        // The stub records the uploaded name as the account's avatar.
        waitUntil(() -> name.equals(me.avatar));
        ImageView portrait = rows.get(0).findViewById(R.id.iv_portrait);
        waitUntil(() -> portrait.getDrawable() != null);

        // Per-user preferences file, named after the account id, where the avatar path is kept.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ws_user_" + me.id, Context.MODE_PRIVATE);
        assertTrue(prefs.getString("credit_user_avatar", "").endsWith(name));
        login(me.phone, "123456"); // a new login leaves this screen's token stale, so the server refuses the next avatar
        pick(a, rows.get(0).findViewById(R.id.shangchuan), PNG);
        waitForToast("请重新登录");
        // The refused upload changes neither the server's avatar nor the stored path.
        assertEquals(name, me.avatar);
        assertTrue(prefs.getString("credit_user_avatar", "").endsWith(name));
    }

    @Test
    public void promoterIsConfirmedThenTheStepsOpenTheirScreens() {
        // Created only in the stub, not logged in, so the driver logged in next stays the current
        // user.
        State.Account promoter = State.newAccount("13555599999", "x");
        promoter.name = "李推广";
        State.Account me = driver();
        DriverIdentificationActivity a = open("DriverIdentificationActivity", DriverIdentificationActivity.class);
        waitShown(a, R.id.ll_tuiguang);
        type(a, R.id.et_phone, me.phone);
        a.findViewById(R.id.btn_submit_promoter).performClick();
        // The driver's own number is refused with a toast.
        waitForToast("不能填写自己的手机号");
        type(a, R.id.et_phone, promoter.phone);
        a.findViewById(R.id.btn_submit_promoter).performClick();
        // Waiting on both the dialog type and its showing state skips older dialogs still
        // recorded.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        withText(dlg, "推广人：李推广（13555599999），确定绑定吗？");
        withText(dlg, "确定").performClick();
        waitForToast("绑定成功");
        // Binding stores the promoter's id on the driver's account.
        assertEquals(promoter.id, me.info.get("promoter"));
        waitShown(a, R.id.ll_liebiao);
        assertEquals(View.GONE, a.findViewById(R.id.ll_tuiguang).getVisibility());
        ListView lv = a.findViewById(R.id.lv_renzhegn);
        // Row 1 is the step that opens the licence upload screen; an unfilled step shows in grey.
        TextView status = lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_commit);
        assertEquals("未填写", status.getText().toString());
        assertEquals(Color.parseColor("#999999"), status.getCurrentTextColor());
        // Submitting the hub is refused until the base info is filled.
        a.findViewById(R.id.btn).performClick();
        waitForToast("请先填写基本信息");
        lv.performItemClick(null, 1, 1);
        next(a, UpLoadDriverBookActivity.class);
    }

    @Test
    public void hubPanelFollowsTheReviewState() {
        State.Account me = driver();
        // With these fields preset on the account, submitting the hub is accepted and review
        // starts.
        me.info.put("promoter", "1");
        me.info.put("city", "3301");
        me.info.put("dl_code", "330100");
        me.info.put("dj_undergo", "0");
        DriverIdentificationActivity a = open("DriverIdentificationActivity", DriverIdentificationActivity.class);
        waitShown(a, R.id.ll_liebiao);
        a.findViewById(R.id.btn).performClick();
        waitForToast("提交成功，请等待审核");
        waitShown(a, R.id.ll_jieguo);
        assertEquals("资料审核中", text(a, R.id.tv_renzheng));
        assertEquals(View.GONE, a.findViewById(R.id.btn_renzheng).getVisibility());

        // A rejected review shows the retry button; tapping it finishes this hub and opens a new
        // one at the step list.
        me.info.put("review", "rejected");
        DriverIdentificationActivity b = open("DriverIdentificationActivity", DriverIdentificationActivity.class);
        waitShown(b, R.id.btn_renzheng);
        assertEquals("审核未通过", text(b, R.id.tv_renzheng));
        b.findViewById(R.id.btn_renzheng).performClick();
        assertTrue(b.isFinishing());
        waitShown(next(b, DriverIdentificationActivity.class), R.id.ll_liebiao);
    }

    @Test
    public void baseInfoPicksProvinceThenCityAndIsStored() {
        State.Account me = driver();
        DriverDataActivity a = open("DriverDataActivity", DriverDataActivity.class);
        // The button label appears once the screen has loaded.
        waitUntil(() -> "提交".equals(text(a, R.id.btn_login)));
        a.findViewById(R.id.tv_city).performClick();
        // The city cannot be picked before a province.
        waitForToast("请先选中省份");
        Spinner spinner = a.findViewById(R.id.spinner);
        a.findViewById(R.id.tv_province).performClick();
        // Province and city share one spinner; its tag switches to shi when it lists cities.
        choose(spinner, 1);
        waitUntil(() -> "浙江省".equals(text(a, R.id.tv_province)));
        a.findViewById(R.id.tv_city).performClick();
        waitUntil(() -> "shi".equals(spinner.getTag()));
        choose(spinner, 1);
        waitUntil(() -> "宁波市".equals(text(a, R.id.tv_city)));
        type(a, R.id.et_pingtai, "鄞州区");
        type(a, R.id.et_jingyan, "6");
        ((RadioButton) a.findViewById(R.id.btn_pth_null)).setChecked(true);
        a.findViewById(R.id.btn_login).performClick();
        waitForToast("保存成功");
        assertTrue(a.isFinishing());
        // Stored as city code 3302, mandarin 0 from the checked radio button, and know_street 1.
        assertEquals("3302|0|1", me.info.get("city") + "|" + me.info.get("mandarin") + "|" + me.info.get("know_street"));

        DriverDataActivity b = open("DriverDataActivity", DriverDataActivity.class);
        waitUntil(() -> "宁波市".equals(text(b, R.id.tv_city)) && "浙江省".equals(text(b, R.id.tv_province)));
        assertTrue(((RadioButton) b.findViewById(R.id.btn_pth_null)).isChecked());
        type(b, R.id.et_jingyan, "7");
        b.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> "7".equals(me.info.get("driving_age")));
        // A second save sends the province code 33 as well as the city code.
        assertEquals("33|3302", me.info.get("province") + "|" + me.info.get("city"));
    }

    @Test
    public void drivingLicenceUploadThenSubmitStoresThoseImages() {
        State.Account me = driver();
        UpLoadDriverBookActivity a = open("UpLoadDriverBookActivity", UpLoadDriverBookActivity.class);
        waitUntil(() -> "提交".equals(text(a, R.id.btn)));
        String face = pick(a, a.findViewById(R.id.iv_upload_img_z), PNG);
        String side = pick(a, a.findViewById(R.id.iv_upload_img_f), PNG);
        // Each upload's name is kept in preferences under the field name followed by the user id.
        waitUntil(() -> face.equals(Global.getSpGlobalUtil().getUserUploadImg("photo_face" + me.id))
                && side.equals(Global.getSpGlobalUtil().getUserUploadImg("photo_side" + me.id)));
        type(a, R.id.et_db_number, "330106199001011234");
        a.findViewById(R.id.et_db_type).performClick();
        // Row 4 of the licence type spinner is C1.
        choose(a.findViewById(R.id.spinner), 4);
        waitUntil(() -> "C1".equals(text(a, R.id.et_db_type)));
        date(a, R.id.et_db_time, 2020, 0, 5);
        // An end date before the start date is refused on submit.
        date(a, R.id.et_db_end_time, 2019, 0, 5);
        a.findViewById(R.id.btn).performClick();
        waitForToast("有效期结束日期须晚于开始日期");
        date(a, R.id.et_db_end_time, 2030, 0, 5);
        a.findViewById(R.id.btn).performClick();
        waitForToast("驾驶证已提交");
        assertEquals(face, me.info.get("dl_photo_face"));
        assertEquals(side, me.info.get("dl_photo_side"));

        UpLoadDriverBookActivity b = open("UpLoadDriverBookActivity", UpLoadDriverBookActivity.class);
        waitUntil(() -> "330106199001011234".equals(text(b, R.id.et_db_number)));
        // The saved end date reloads with a 1-based month.
        assertEquals("2030-1-5", text(b, R.id.et_db_end_time));
    }

    @Test
    public void experienceRadioShowsMaterialsAndSubmitStoresThem() {
        State.Account me = driver();
        CaiLiaoUploadActivity a = open("CaiLiaoUploadActivity", CaiLiaoUploadActivity.class);
        View bottom = a.findViewById(R.id.ll_bottom);
        // The lower section stays hidden until the experience radio is set to have.
        assertEquals(View.GONE, bottom.getVisibility());
        RadioButton none = a.findViewById(R.id.btn_jingyan_null);
        none.performClick();
        a.findViewById(R.id.btn_jingyan_have).performClick();
        // The two radio buttons exclude each other.
        assertFalse(none.isChecked());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        type(a, R.id.et_pingtai, "某代驾平台");
        type(a, R.id.et_number, "120");
        a.findViewById(R.id.btn_login).performClick();
        // Submit is refused until the card photo has been uploaded.
        waitForToast("请上传代驾证照片");
        String card = pick(a, a.findViewById(R.id.iv_daijia), PNG);
        waitUntil(() -> card.equals(Global.getSpGlobalUtil().getUserUploadImg("dj_card" + me.id)));
        a.findViewById(R.id.btn_login).performClick();
        waitForToast("资料已提交");
        assertEquals(card, me.info.get("dj_card"));

        CaiLiaoUploadActivity b = open("CaiLiaoUploadActivity", CaiLiaoUploadActivity.class);
        // Reopening loads the saved platform and shows the lower section again.
        waitUntil(() -> "某代驾平台".equals(text(b, R.id.et_pingtai)));
        assertEquals(View.VISIBLE, b.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void helpCentreListsTheHelpRows() {
        ArrayList<View> rows = rows(open("HelepCenterActivity", HelepCenterActivity.class), 3);
        // The first help row's title.
        assertEquals("如何接单？", tag(rows.get(0), "title"));
    }

    @Test
    public void feedbackChecksLengthThenIsStored() {
        State.Account me = driver();
        OpinionFeedbackActivity a = open("OpinionFeedbackActivity", OpinionFeedbackActivity.class);
        View submit = a.findViewById(R.id.tv_submit_opinion);
        // Whitespace alone counts as empty.
        type(a, R.id.et_opinion, "   ");
        submit.performClick();
        waitForToast("意见不能为空");
        type(a, R.id.et_opinion, " 太慢了 ");
        submit.performClick();
        // Trimmed to three characters, fewer than the 10 required.
        waitForToast("字数不能少于10字");
        // Trimmed to 16 characters, enough to pass the length check.
        type(a, R.id.et_opinion, "  派单太慢，希望能优化一下派单速度  ");
        submit.performClick();
        waitForToast("提交成功");
        assertTrue(a.isFinishing());
        Map<String, String> last = ProfileActions.feedback.get(ProfileActions.feedback.size() - 1);
        // Stored content is the trimmed text; uid and content are concatenated so one assertion
        // covers both.
        assertEquals(me.id + "派单太慢，希望能优化一下派单速度", last.get("uid") + last.get("content"));
    }
}
