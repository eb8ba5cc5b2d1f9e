/*
 * Exercises the wallet screens against the server state in stubserver.State. Each test creates a
 * fresh logged-in driver with driver, optionally books earnings, and then either opens screens and
 * taps views or calls the API directly through call. Lists are read through their adapters, by row
 * counts and freshly built item views, and feedback is checked through toasts and dialogs. Because
 * call sends the current Global token, direct calls act for whichever driver logged in last.
 */
package com.dorretor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorretor.app.activity.BankCardListActivity;
import com.dorretor.app.activity.BindBankCardActivity;
import com.dorretor.app.activity.MoneyManageActivity;
import com.dorretor.app.activity.MoneyPutActivity;
import com.dorretor.app.activity.MoneyStatisticsActivity;
import com.dorretor.app.activity.TiXianActivity;
import com.dorretor.app.activity.TixianTongzhiActivity;
import com.dorretor.app.activity.ZhiChuMingXiActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.HttpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet jobs against the stand-in: wallet, transactions, withdrawal, cards, binding, recharge, statistics. */
public class WalletTest extends AppTestBase {
    /**
     * Incremented on every driver call and padded into the last four digits of the phone, so the
     * first driver's number ends 0001 and numbers stay eleven digits long up to 9999.
     */
    private static int drivers;

    /** A new driver (trade password 666666) with these earnings, logged in through the app. */
    static State.Account driver(double... income) {
        State.Account a = State.newAccount(String.format("1366624%04d", ++drivers), "123456");
        a.name = "王师傅";
        a.tradePass = "666666";
        // Each amount is booked as its own income entry, so driver(120, 30.5) gives a balance of
        // 150.50; with no amounts the ledger stays empty.
        for (double m : income) State.book(a, m, "订单收入", "income");
        login(a.phone, "123456");
        return a;
    }

    static String call(String form) {
        // Appends the current token, so the request runs as the last logged-in driver; the raw
        // response text is returned for contains checks.
        return HttpHelper.getHttpHelper().getHtmlBytes2("https://app.example/api.php",
                form + "&u_token=" + Global.getUtoken(), true, "utf-8");
    }

    static String bindCard(String number) {
        // Both card-number fields get the same number, so the two-entry match passes and only the
        // card itself decides the answer.
        return call("mod=dj_addBank&action=addBankCard&bank_type=1&province_id=110000&city_id=110100"
                + "&zhbank_name=x&card_number=" + number + "&card_number2=" + number);
    }



    /** The view and all views under it. */
    static List<View> views(View v) {
        List<View> all = new ArrayList<>(Collections.singletonList(v));
        // The loop condition checks for ViewGroup on every round, so a plain view adds no
        // children; the list is pre-order, with v first.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) all.addAll(views(((ViewGroup) v).getChildAt(i)));
        return all;
    }

    static ListView list(Activity a) {
        for (View v : views(a.getWindow().getDecorView())) if (v instanceof ListView) return (ListView) v;
        return null;
    }

    /** Rows of the screen's list, headers not counted. */
    static int rows(Activity a) {
        ListView l = list(a);
        // Returns 0 before the screen sets an adapter. Headers are subtracted but footers are not,
        // and list returns null when the screen has no ListView.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount();
    }

    static View item(Activity a, int i) {
        // The position counts header views, since the adapter of a list with headers wraps them,
        // so index 0 is the header. Each call builds a new view, and clicks on it run the
        // adapter's listeners, not those of the row on screen.
        return list(a).getAdapter().getView(i, null, list(a));
    }


    /** A new driver without entries gets the screen's empty view. */
    static void showsEmpty(String screen, Class<? extends Activity> c) {
        driver();
        Activity a = open(screen, c);
        // isShown also requires every ancestor to be visible, so a hidden empty view does not
        // satisfy the wait.
        waitUntil(() -> views(a.getWindow().getDecorView()).stream().anyMatch(v -> v.isShown() && v instanceof TextView
                && ((TextView) v).getText().toString().equals("暂无数据")));
    }

    /** Types each (field id, text) pair, then taps the button. */
    static void tap(Activity a, int button, Object... fields) {
        // Fields alternate id and text; all texts are set before the click, and an odd count
        // throws on fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) ((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        a.findViewById(button).performClick();
    }

    @Test
    public void wallet() {
        showsEmpty("MoneyManageActivity", MoneyManageActivity.class);
        driver(120, 30.5);
        MoneyManageActivity a = open("MoneyManageActivity", MoneyManageActivity.class);
        waitUntil(() -> rows(a) == 2);
        // Item 0 is the header with the balance of 120 + 30.5; the newest entry comes first in the
        // rows, so item 1 is +30.50.
        assertEquals("150.50", tag(item(a, 0), "balance"));
        assertEquals("+30.50", tag(item(a, 1), "money"));
        item(a, 0).findViewWithTag("name_tx").performClick();
        assertEquals(TiXianActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void transactionsArePaged() {
        showsEmpty("ZhiChuMingXiActivity", ZhiChuMingXiActivity.class);
        State.Account d = driver(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        // Built directly instead of through open, so the controller is kept for driving the
        // lifecycle later.
        ActivityController<ZhiChuMingXiActivity> c = Robolectric.buildActivity(ZhiChuMingXiActivity.class).setup();
        ZhiChuMingXiActivity a = c.get();
        waitUntil(() -> rows(a) >= 10);
        // The header's income is 1 + 2 + ... + 12 = 78; the first row is the newest booking, 12.
        assertEquals("78.00", tag(item(a, 0), "income"));
        assertEquals("+12.00", tag(item(a, 1), "money"));
        a.onLoadMore();
        waitUntil(() -> rows(a) == 12);
        // One header plus twelve rows puts the oldest entry, 1, at index 12.
        assertEquals("+1.00", tag(item(a, 12), "money"));
        // Back on the screen: the shown header takes the new totals, and the list starts again at page 0.
        State.book(d, -5, "提现", "withdraw");
        // Pause through resume is the path of leaving and returning; after it, 13 entries are back
        // to a first page of 10 rows.
        c.pause().stop().restart().start().resume();
        waitUntil(() -> "5.00".equals(tag(item(a, 0), "expense")));
        assertEquals(10, rows(a));
    }

    @Test
    public void withdrawToTheTappedCard() {
        State.Account d = driver(100);
        bindCard("6222020200001111");
        bindCard("6222020200002222");
        BankCardListActivity list = open("BankCardListActivity", BankCardListActivity.class);
        waitUntil(() -> rows(list) == 2);
        // The header count plus one is the second data row, the card ending 2222, whose withdraw
        // button opens the screen for that card.
        item(list, list(list).getHeaderViewsCount() + 1).findViewById(R.id.bank_tixian).performClick();
        TiXianActivity a = next(list, TiXianActivity.class);
        waitUntil(() -> text(a, R.id.tixian_kmoney).equals("可提现余额 100.00元"));
        assertEquals("中国工商银行 尾号2222", text(a, R.id.tixian_bankname));
        tap(a, R.id.tixian_submit);
        waitForToast("请输入金额");
        tap(a, R.id.tixian_submit, R.id.tixian_et_shurumoney, "50");
        // The received amount appears as soon as the amount is typed, before the password check:
        // 50 shows 48.0.
        assertEquals("48.0元", text(a, R.id.shijijine));
        waitForToast("请输入交易密码");
        tap(a, R.id.tixian_submit, R.id.tixian_et_shurumoney, "50", R.id.tixian_jypass, "123123");
        waitForToast("交易密码错误");
        // One cent over the 100.00 balance is refused even with the right trade password.
        tap(a, R.id.tixian_submit, R.id.tixian_et_shurumoney, "100.01", R.id.tixian_jypass, "666666");
        waitForToast("余额不足");
        tap(a, R.id.tixian_submit, R.id.tixian_et_shurumoney, "50", R.id.tixian_jypass, "666666");
        waitUntil(a::isFinishing);
        TixianTongzhiActivity notice = next(a, TixianTongzhiActivity.class);
        tap(notice, R.id.tv_ikonw);
        assertTrue(notice.isFinishing());
        // Only the 50 withdrawn leaves the balance, and the ledger entry at index 1 names the card
        // that was tapped.
        assertEquals(50, d.balance, 0);
        assertEquals("提现到中国工商银行 尾号2222", d.ledger.get(1).get("title"));
    }

    @Test
    public void deleteACardOnlyOfYourOwn() {
        driver();
        bindCard("6222020200004444");
        BankCardListActivity a = open("BankCardListActivity", BankCardListActivity.class);
        waitUntil(() -> rows(a) == 1);
        item(a, list(a).getHeaderViewsCount()).findViewById(R.id.bank_shanchu).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected message keeps its trailing space; the comparison is exact.
        assertEquals("确定要删除银行卡吗？ ", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(a) == 0);
        // The header stays after the last card is deleted, so rows is 0 while the list still holds
        // one view.
        assertEquals(1, list(a).getHeaderViewsCount());
        bindCard("6222020200005555");
        // A new driver logs in here, so the following calls use its token against a card the
        // earlier driver bound; binding, deleting and recharging with that card are all refused.
        driver(100);
        assertTrue(bindCard("6222020200005555").contains("该银行卡已绑定"));
        assertTrue(call("mod=dj_addBank&action=delCard&card=6222020200005555").contains("银行卡不存在"));
        assertTrue(call("mod=dj_withdrawal&action=recharge&money=50&pass=666666&card_number=6222020200005555")
                .contains("银行卡不存在"));
    }

    /** Picks the first bank, province and city, then opens the branch dialog and returns its list. */
    static ListView branches(BindBankCardActivity a) {
        for (int id : new int[]{R.id.tjbank_tv_yinhan, R.id.tjbank_tv_provice, R.id.tjbank_tv_city}) {
            a.findViewById(id).performClick();
            // Each picker fills its field with the first entry; the wait makes bank, then
            // province, then city load in order.
            waitUntil(() -> text(a, id).length() > 0);
        }
        tap(a, R.id.tjbank_tv_zhihang);
        waitUntil(() -> branchDialog() != null);
        return branchDialog().findViewById(R.id.listView_dialog);
    }

    /** The branch dialog while it shows (the loading dialog is an AlertDialog too). */
    static AlertDialog branchDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.listView_dialog) != null ? d : null;
    }

    @Test
    public void bindACard() {
        driver();
        BankCardListActivity list = open("BankCardListActivity", BankCardListActivity.class);
        waitUntil(() -> list(list).getAdapter() != null);
        item(list, 0).findViewWithTag("add").performClick();
        BindBankCardActivity a = next(list, BindBankCardActivity.class);
        waitUntil(() -> text(a, R.id.tjbank_et_name).equals("王师傅"));
        ListView branches = branches(a);
        assertEquals("中国工商银行 北京市 北京市", text(a, R.id.tjbank_tv_yinhan) + " "
                + text(a, R.id.tjbank_tv_provice) + " " + text(a, R.id.tjbank_tv_city));
        // Three branches for the first picks; typing in the dialog's input filters the same
        // adapter down to one.
        assertEquals(3, branches.getAdapter().getCount());
        ((EditText) branchDialog().findViewById(R.id.et_input)).setText("海淀");
        waitUntil(() -> branches.getAdapter().getCount() == 1);
        branches.performItemClick(null, 0, 0);
        assertEquals("中国工商银行北京市海淀支行", text(a, R.id.tjbank_tv_zhihang));
        // Picking the city again drops the branch; another province drops the city and branch of the first one.
        tap(a, R.id.tjbank_tv_city);
        waitUntil(() -> text(a, R.id.tjbank_tv_zhihang).isEmpty());
        Spinner spinner = a.findViewById(R.id.tjbank_spinner);
        tap(a, R.id.tjbank_tv_provice);
        // The province spinner offers three entries; entry 1 replaces the province and clears the
        // city and the branch.
        waitUntil(() -> spinner.getAdapter().getCount() == 3);
        spinner.setSelection(1);
        waitUntil(() -> text(a, R.id.tjbank_tv_provice).equals("上海市"));
        assertEquals("", text(a, R.id.tjbank_tv_city) + text(a, R.id.tjbank_tv_zhihang));
        tap(a, R.id.tjbank_tv_zhihang);
        waitForToast("请选择市");
        tap(a, R.id.tjbank_tv_city);
        waitUntil(() -> text(a, R.id.tjbank_tv_city).equals("上海市"));
        int one = R.id.tjbank_et_onekahao, two = R.id.tjbank_et_twokahao, ok = R.id.tjbank_submit;
        tap(a, ok, one, "", two, "");
        waitForToast("银行卡号不能为空");
        tap(a, ok, one, "6222020200006666", two, "6222020200006667");
        waitForToast("两次输入银行卡号不一致");
        // Matching numbers that are too short fail only the format check.
        tap(a, ok, one, "6222", two, "6222");
        waitForToast("请输入正确的银行卡号");
        tap(a, R.id.tjbank_tv_zhihang);
        waitUntil(() -> branchDialog() != null && branches.getAdapter().getCount() == 3);
        branches.performItemClick(null, 2, 0);
        // Picking the third branch shows the field for a branch name, which the submit below fills
        // in.
        assertEquals(View.VISIBLE, a.findViewById(R.id.et_zhmc).getVisibility());
        tap(a, ok, R.id.et_zhmc, "东城营业部", one, "6222020200006666", two, "6222020200006666");
        waitUntil(a::isFinishing);
        // The server lists the card it stored, with the branch name typed, not the branch picked.
        assertTrue(call("mod=dj_addBank&action=rechargeCSH").contains("尾号6666-_-card_number_quan---6222020200006666-_-bank_type---1-_-zhbank_name---东城营业部"));
    }

    /** Logged in on another phone, this one's token is stale: the withdrawal and card screens load nothing. */
    @Test
    public void withdrawAndBindWhenTheirDataFailsToLoad() {
        // Logging the account in again on the server side leaves the app holding the older token,
        // so every load answers with the re-login toast.
        State.login(driver(100));
        TiXianActivity w = open("TiXianActivity", TiXianActivity.class);
        waitForToast("请重新登录");
        type(w, R.id.tixian_et_shurumoney, "50");
        // Without loaded data no received amount is worked out, so typing 50 leaves the field
        // empty.
        assertEquals("", text(w, R.id.shijijine));
        // Cleared so the next wait cannot be satisfied by this screen's earlier toast.
        ShadowToast.reset();
        BindBankCardActivity b = open("BindBankCardActivity", BindBankCardActivity.class);
        waitForToast("请重新登录");
        ShadowToast.reset();
        tap(b, R.id.tjbank_submit, R.id.tjbank_et_onekahao, "6222020200007777", R.id.tjbank_et_twokahao, "6222020200007777");
        waitForToast("请重新登录");
    }

    @Test
    public void rechargeAndFeeStatistics() {
        driver();
        MoneyPutActivity a = open("MoneyPutActivity", MoneyPutActivity.class);
        tap(a, R.id.tv_submit_put);
        waitForToast("金额不能为空");
        tap(a, R.id.tv_submit_put, R.id.et_money_put, "0");
        waitForToast("充值金额不能少于1元");
        tap(a, R.id.tv_submit_put, R.id.et_money_put, "50");
        waitForToast("支付未完成，充值未到账");
        // The unfinished payment credited nothing, so the total stays at zero.
        assertEquals("0.00元", text(open("MoneyStatisticsActivity", MoneyStatisticsActivity.class), R.id.tv_money_total));
    }
}
