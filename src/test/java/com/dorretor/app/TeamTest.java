/*
 * Tests the referrer, promoter, agent-application and agency screens. Accounts created through
 * stubserver.State are the same data the app's server calls read and write, so a test can seed it
 * before login and check it after a screen submits. Helpers find views by their exact text,
 * confirm the dialog that follows a submit, and count list rows without the refresh list's header
 * and footer.
 */
package com.dorretor.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorretor.app.activity.BecomeAgentActivity;
import com.dorretor.app.activity.DlInfoActivity;
import com.dorretor.app.activity.DriverDetailActivity;
import com.dorretor.app.activity.DriverIdentificationActivity;
import com.dorretor.app.activity.DriverInfoActivity;
import com.dorretor.app.activity.MyDLActivity;
import com.dorretor.app.activity.MyPromoterActivity;
import com.dorretor.app.activity.MyPromoterDriverActivity;
import com.dorretor.app.activity.PersonCenterActivity;
import com.wenshi.view.activity.WsReFreshAndLoadMoreActivity;
import com.ws.app.base.config.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Referrer, promoter, agent application and the agency lists. */
public class TeamTest extends AppTestBase {

    /** Builds the screen of class c that was started next. */
    private static <T extends Activity> T next(Class<T> c) {
        Intent[] i = new Intent[1];
        // The one-element array lets the lambda keep the intent, since a lambda may not assign a
        // local; HomeTest.started is polled until it returns one.
        waitUntil(() -> (i[0] = HomeTest.started(c)) != null);
        return Robolectric.buildActivity(c, i[0]).setup().get();
    }

    /** The first view under v showing text, or null. */
    private static View find(View v, String text) {
        // Depth-first, first match wins, and the whole text must be equal; visibility is not
        // checked, so a hidden view with that text still matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /** Types phone and submits, then confirms the prompt once it shows message. */
    private static void submitAndConfirm(Activity a, String phone, String message) {
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        a.findViewById(R.id.btn_submit_promoter).performClick();
        Dialog[] d = new Dialog[1];
        // The latest dialog could still be an earlier one, so the wait holds until a showing
        // dialog contains this exact message. If it has no view reading 确定, find returns null and
        // the click throws.
        waitUntil(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && find(d[0].getWindow().getDecorView(), message) != null);
        find(d[0].getWindow().getDecorView(), "确定").performClick();
    }

    private static int rows(Activity a) {
        ListView l = ((WsReFreshAndLoadMoreActivity) a).getListView();
        // getCount includes the header and footer views of the refreshable list; with one of each
        // around ten orders, 12 becomes 10.
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    @Test
    public void bindingAReferrerLooksThePhoneUpAndOpensTheServersUrl() {
        State.Account ref = State.newAccount("13933330001", "123456");
        ref.name = "李师傅";
        State.newAccount("13933330002", "123456");
        login("13933330002", "123456");
        MyPromoterActivity p = open("MyPromoterActivity", MyPromoterActivity.class);
        ((EditText) p.findViewById(R.id.et_phone)).setText("13900009999");
        p.findViewById(R.id.btn_submit_promoter).performClick();
        // A number with no account is refused by toast, and no dialog opens, before the registered
        // referrer is tried.
        waitForToast("该手机号未注册，请核对推荐人手机号");

        submitAndConfirm(p, ref.phone, "推荐人：李师傅（13933330001），确定绑定并申请成为其代理吗？");
        // The referrer's phone is passed on as the "phone" extra of the agent screen.
        assertEquals(ref.phone, next(BecomeAgentActivity.class).getIntent().getStringExtra("phone"));
    }

    @Test
    public void applyingThroughAPromoterOpensTheCertificationHub() {
        State.Account promoter = State.newAccount("13933330003", "123456");
        promoter.name = "王师傅";
        State.Account me = State.newAccount("13933330004", "123456");
        login("13933330004", "123456");
        MyPromoterDriverActivity p = open("MyPromoterDriverActivity", MyPromoterDriverActivity.class);
        submitAndConfirm(p, promoter.phone, "推广人：王师傅（13933330003），确定绑定吗？");
        next(DriverIdentificationActivity.class);
        // The server stored the promoter's account id, not the phone, under "promoter" in this
        // account's info.
        assertEquals(promoter.id, me.info.get("promoter"));
    }

    @Test
    public void becomingAnAgentRecordsTheApplicationOnce() {
        State.Account ref = State.newAccount("13933330005", "123456");
        State.Account me = State.newAccount("13933330006", "123456");
        login(me.phone, me.password);
        BecomeAgentActivity b = open("BecomeAgentActivity?phone=" + ref.phone, BecomeAgentActivity.class);
        // Waits for both the conditions section and the not-applied status, so the button is
        // pressed only after the screen loaded its data.
        waitUntil(() -> find(b, "代理条件") != null && find(b, "未申请") != null);
        b.getWindow().getDecorView().findViewWithTag("btn").performClick();
        waitForToast("提交成功");
        assertEquals("审核中", me.info.get("agent_apply"));
        assertEquals(ref.id, me.info.get("agent_referrer"));
        next(PersonCenterActivity.class);
        assertTrue(b.isFinishing());

        BecomeAgentActivity again = open("BecomeAgentActivity?phone=" + ref.phone, BecomeAgentActivity.class);
        waitUntil(() -> find(again, "审核中") != null);
        again.getWindow().getDecorView().findViewWithTag("btn").performClick();
        // The pending status shown on reopening does not block the press; the server refuses the
        // second application.
        waitForToast("您已提交过代理申请，请勿重复提交");
    }

    @Test
    public void myAgencyListsAgentsAndDriversAndADriversOrders() {
        State.Account boss = State.newAccount("13933330007", "123456");
        State.Account agent = State.newAccount("13933330008", "123456");
        agent.name = "代理甲";
        agent.info.put("agent_referrer", boss.id);
        agent.info.put("agent_apply", "审核中");
        State.Account driver = State.newAccount("13933330009", "123456");
        driver.name = "司机乙";
        driver.info.put("promoter", boss.id);
        // Twelve orders for the driver, enough to need a second page; the customer numbers repeat
        // every ten orders.
        for (int i = 0; i < 12; i++) {
            State.Order o = State.newOrder("1370000000" + (i % 10));
            o.driverId = driver.id;
            o.status = "rated";
        }
        login(boss.phone, boss.password);
        MyDLActivity d = open("MyDLActivity", MyDLActivity.class);
        waitUntil(() -> ((TextView) d.findViewById(R.id.dl_dl)).getText().toString().equals("我的代理（1）"));
        assertEquals("我的司机（1）", ((TextView) d.findViewById(R.id.dl_sj)).getText().toString());

        d.findViewById(R.id.dl_dl).performClick();
        DlInfoActivity agents = next(DlInfoActivity.class);
        waitUntil(() -> find(agents, "代理甲") != null && rows(agents) == 1);

        d.findViewById(R.id.dl_sj).performClick();
        DriverInfoActivity drivers = next(DriverInfoActivity.class);
        waitUntil(() -> find(drivers, "订单 12") != null);
        // getChildAt counts header views too, so this index is the first driver row.
        drivers.getListView().getChildAt(drivers.getListView().getHeaderViewsCount()).performClick();
        DriverDetailActivity orders = next(DriverDetailActivity.class);
        // Orders come ten to a page: 12 orders show 10, load-more adds the last 2, and refresh
        // starts again at the first page of 10.
        waitUntil(() -> rows(orders) == 10);
        orders.onLoadMore();
        waitUntil(() -> rows(orders) == 12);
        orders.onRefresh();
        waitUntil(() -> rows(orders) == 10);
    }
}
