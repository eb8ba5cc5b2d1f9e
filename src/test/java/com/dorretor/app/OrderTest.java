/*
 * Exercises the driver's order flow end to end. Each test logs in a fresh account through
 * driver(), seeds orders in the stub State through OrderActions, opens the screen under test and
 * polls with waitUntil until the asynchronous HTTP work shows in views or in the stub's order
 * records. Helpers build orders at successive stages: open, taken by a driver, and settled with a
 * cash fee. post sends raw API forms with the current token to check effects on the server side
 * that the UI does not show.
 */
package com.dorretor.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorretor.app.activity.CancelReasonActivity;
import com.dorretor.app.activity.FeiYongTjActivity;
import com.dorretor.app.activity.MoneyDetailActivity;
import com.dorretor.app.activity.MyorderActivity;
import com.dorretor.app.activity.OrderCancelActivity;
import com.dorretor.app.activity.OrdersActivity;
import com.dorretor.app.activity.PingJiaActivity;
import com.dorretor.app.activity.QiangdanInfoActivity;
import com.dorretor.app.activity.StartActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.HttpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import stubserver.OrderActions;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order jobs against the stand-in: incoming order, grab list, order screen, cancel, fees, rating, detail, history. */
public class OrderTest extends AppTestBase {
    /**
     * Grows with every driver() call so each account gets its own phone number, the count
     * zero-padded to four digits after a fixed prefix.
     */
    private static int drivers;

    /** A new driver, logged in through the app. */
    static State.Account driver() {
        State.Account a = State.newAccount(String.format("1377700%04d", ++drivers), "123456");
        login(a.phone, "123456");
        // The wait makes sure Global holds this account's token before the caller sends requests
        // or opens screens as it.
        waitUntil(() -> a.token.equals(Global.getUtoken()));
        return a;
    }

    /** An open order of 22.4 km and 8 minutes' wait: 39 + 12.4 * 3 = 76.2 yuan. */
    static State.Order order(boolean online) {
        // Every order gets the same addresses, distance and wait, so fee figures elsewhere derive
        // from these; the 37.2 checked in the fee test is the 12.4 × 3 part.
        return OrderActions.seed("13911112222", "蓝色港湾", 39.95, 116.47, "亦庄", 22.4, 8, online);
    }

    /**
     * Sets the accepted state directly in the stub, skipping the offer and grab screens.
     */
    static State.Order taken(State.Account d, boolean online) {
        State.Order o = order(online);
        o.status = "accepted";
        o.driverId = d.id;
        return o;
    }

    static State.Order settled(State.Account d) {
        State.Order o = taken(d, false);
        // Settles through the API with status 60, cash pay_type 2 and an extra fee of 10: 76.2 +
        // 10 = 86.2. A reply beginning with 1_-_ is success, and d must be the driver logged in
        // last.
        assertTrue(post("mod=dj_changestatus&action=changeStatus&to_status=60&pay_type=2&other_fee=10&total_fee=86.2&order_id=" + o.id).startsWith("1_-_"));
        return o;
    }

    /** Posts a request as the logged-in driver. */
    static String post(String form) {
        // The token is appended at call time, so every request goes out as whichever driver logged
        // in most recently.
        return HttpHelper.getHttpHelper().getHtmlBytes2("https://app.example/api.php", form + "&u_token=" + Global.getUtoken(), true, "utf-8");
    }





    static int rows(Activity a) {
        ListView l = list(a.getWindow().getDecorView());
        // -1 while there is no adapter, so a wait for a row count cannot match before data
        // arrives.
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    static boolean shown(View v, String text) {
        // Visibility is checked before recursing, so a hidden ancestor hides its whole subtree;
        // the search is depth-first and stops at the first match.
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shown(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void incomingOrderIsAcceptedAndLeadsToFeeAndCancel() {
        State.Account d = driver();
        State.Order o = order(true);
        OrderActions.offer(o, d);
        // The order is offered to this driver first, then the offer screen is opened by route as
        // the app does.
        OrdersActivity a = open("OrdersActivity?order_id=" + o.id, OrdersActivity.class);
        waitUntil(() -> a.findViewById(R.id.tv_address) != null);
        assertEquals("蓝色港湾", text(a, R.id.tv_address));
        // The countdown starts at 29; the next test sees it reach 1 after 28 s and close the
        // screen 1 s later.
        assertEquals("29", text(a, R.id.tv_time));
        a.findViewById(R.id.iv_jiedan).performClick();
        waitForToast("接单成功，请尽快联系乘客");
        assertTrue(a.isFinishing());
        assertEquals("accepted", o.status);
        assertEquals(d.id, o.driverId);

        // next returns the activity the previous one started; on the order screen, buttons and the
        // status label are found by view tag.
        StartActivity s = next(a, StartActivity.class);
        waitUntil(() -> "结束代驾，结算费用".equals(tag(s, "fee")));
        assertEquals("已接单", tag(s, "status_text"));
        s.getWindow().getDecorView().findViewWithTag("fee").performClick();
        assertEquals(o.id, next(s, FeiYongTjActivity.class).getIntent().getStringExtra("order_id"));
        s.getWindow().getDecorView().findViewWithTag("cancel").performClick();
        assertEquals(o.id, next(s, CancelReasonActivity.class).getIntent().getStringExtra("order_id"));
    }

    @Test
    public void offerCountsDownAndRefusedOrderIsNotOfferedAgain() {
        State.Account d = driver();
        State.Order o = order(true);
        // These coordinates match the grab-list queries below, so the order is in range for them.
        o.lat = "40.5";
        o.lon = "117.5";
        OrderActions.offer(o, d);
        OrdersActivity a = open("OrdersActivity?order_id=" + o.id, OrdersActivity.class);
        waitUntil(() -> a.findViewById(R.id.tv_time) != null);
        ShadowLooper.idleMainLooper(28, TimeUnit.SECONDS);
        assertEquals("1", text(a, R.id.tv_time));
        assertFalse(a.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // 28 s showed "1" and one more second ends the countdown, finishing the screen.
        assertTrue(a.isFinishing());

        OrdersActivity b = open("OrdersActivity?order_id=" + o.id, OrdersActivity.class);
        waitUntil(() -> b.findViewById(R.id.iv_bujie) != null);
        b.findViewById(R.id.iv_bujie).performClick();
        waitUntil(b::isFinishing);
        assertEquals("open", o.status);
        // Refusing leaves the order open, yet for this driver orderInfo now calls it invalid and
        // the grab list near its position leaves it out.
        assertTrue(post("mod=dj_working&action=orderInfo&order_id=" + o.id).contains("订单已失效"));
        assertFalse(post("mod=dj_qingdanlist&action=index&n=0&lat=40.5&lon=117.5").contains("order_id---" + o.id + "-"));
        driver();
        // driver() logged in a new account and post uses its token, so the refused order is listed
        // again for it.
        assertTrue(post("mod=dj_qingdanlist&action=index&n=0&lat=40.5&lon=117.5").contains("order_id---" + o.id + "-"));
    }

    @Test
    public void grabListPagesAndTapGrabsThatVeryOrder() {
        State.Account d = driver();
        // Six open cash orders; the first page shows five rows and load more fetches the rest.
        for (int i = 0; i < 6; i++) order(false);
        QiangdanInfoActivity a = open("QiangdanInfoActivity", QiangdanInfoActivity.class);
        waitUntil(() -> rows(a) == 5);
        a.onLoadMore();
        waitUntil(() -> rows(a) > 5);
        ListView l = list(a.getWindow().getDecorView());
        // The id is read from the row before the tap, so the checks below prove the tap grabbed
        // that row's order.
        String id = ((HashMap<?, ?>) l.getItemAtPosition(6)).get("order_id").toString();
        l.performItemClick(null, 6, 6);
        waitForToast("抢单成功，请尽快联系乘客");
        assertEquals(d.id, State.orders.get(id).driverId);
        assertEquals(id, next(a, StartActivity.class).getIntent().getStringExtra("order_id"));
        // The grabbed order sat after position 5, so after a fresh load position 5 must still hold
        // the same order.
        Object sixth = ((HashMap<?, ?>) l.getItemAtPosition(5)).get("order_id");
        a.onRefresh();
        waitUntil(() -> rows(a) == 5);
        a.onLoadMore();
        waitUntil(() -> rows(a) > 5);
        assertEquals(sixth, ((HashMap<?, ?>) l.getItemAtPosition(5)).get("order_id"));

        driver();
        QiangdanInfoActivity b = open("QiangdanInfoActivity", QiangdanInfoActivity.class);
        waitUntil(() -> rows(b) == 5);
        ListView lb = list(b.getWindow().getDecorView());
        State.Order first = State.orders.get(((HashMap<?, ?>) lb.getItemAtPosition(0)).get("order_id").toString());
        // Marking the first row taken behind the app's back makes the grab fail with the too-late
        // toast and start no screen.
        first.status = "accepted";
        lb.performItemClick(null, 0, 0);
        waitForToast("手慢了，该订单已被抢走");
        assertNull(shadowOf(b).getNextStartedActivity());
        b.onRefresh();
        // After refresh the taken order must no longer head the list.
        waitUntil(() -> rows(b) == 5 && !((HashMap<?, ?>) lb.getItemAtPosition(0)).get("order_id").equals(first.id));
    }

    @Test
    public void cancelWithReasonAndCancellationInfo() {
        State.Account d = driver();
        State.Order o = taken(d, false);
        CancelReasonActivity a = open("CancelReasonActivity?order_id=" + o.id, CancelReasonActivity.class);
        waitUntil(() -> rows(a) == 5);
        assertTrue(text(a, R.id.cancelreason_text2).contains("服务分"));
        a.findViewById(R.id.cancelreason_submit).performClick();
        // Submitting with no reason checked is refused and the screen stays open.
        waitForToast("请选择取消原因");
        assertFalse(a.isFinishing());
        ListView l = a.findViewById(R.id.lv_cancel_reason);
        // Two rows are tapped, yet cancel_select ends up holding a single reason, the one expected
        // for row 0.
        l.getAdapter().getView(0, null, l).findViewById(R.id.cancelreason_checkbox).performClick();
        l.getAdapter().getView(1, null, l).findViewById(R.id.cancelreason_checkbox).performClick();
        ((EditText) a.findViewById(R.id.cancelreason_shuru)).setText("乘客改约明天");
        a.findViewById(R.id.cancelreason_submit).performClick();
        waitUntil(a::isFinishing);
        waitUntil(() -> o.status.equals("cancelled"));
        assertEquals("乘客要求取消", o.info.get("cancel_select"));
        assertEquals("乘客改约明天", o.info.get("cancel_reason"));

        OrderCancelActivity c = open("OrderCancelActivity?order_id=" + o.id, OrderCancelActivity.class);
        waitUntil(() -> rows(c) == 5);
        assertEquals("订单：蓝色港湾 → 亦庄", text(c, R.id.tv_title_first));
        // The chosen reason and the typed text are joined with a space after the prefix.
        assertEquals("已取消，原因：乘客要求取消 乘客改约明天", text(c, R.id.tv_title_second));
        assertEquals("可选的取消原因：", text(c, R.id.tv_title_third));
    }

    @Test
    public void feeSettlementByCashAndOnline() {
        State.Account d = driver();
        // An order this driver has not taken yields no fee data; once the loading dialog closes,
        // typing an extra fee leaves the total empty.
        FeiYongTjActivity none = open("FeiYongTjActivity?order_id=" + order(false).id, FeiYongTjActivity.class);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) none.findViewById(R.id.feiyong_qita)).setText("10");
        assertEquals("", text(none, R.id.fy_total));
        State.Order cash = taken(d, false);
        FeiYongTjActivity a = open("FeiYongTjActivity?order_id=" + cash.id, FeiYongTjActivity.class);
        waitUntil(() -> text(a, R.id.fy_total).equals("76.2"));
        assertEquals("37.2", text(a, R.id.secondFee));
        // A cash order, so the online payment button stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.xianshangzf).getVisibility());
        ((EditText) a.findViewById(R.id.feiyong_qita)).setText(".");
        // A lone dot counts as no extra fee and the total stays 76.2.
        assertEquals("76.2", text(a, R.id.fy_total));
        ((EditText) a.findViewById(R.id.feiyong_qita)).setText("10");
        // 76.2 + 10 entered as extra fee.
        assertEquals("86.2", text(a, R.id.fy_total));
        a.findViewById(R.id.xianjinzhifu).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals("您是否收到86.2元", ((TextView) dlg.findViewById(R.id.tv_fee)).getText().toString());
        dlg.findViewById(R.id.tv_pingjia).performClick();
        waitUntil(a::isFinishing);
        assertEquals("settled", cash.status);
        assertEquals("86.2", cash.info.get("total_fee"));
        // Cash settlement credits nothing to the driver's balance; the online one below adds the
        // 76.2 fare.
        assertEquals(0, d.balance, 0.001);

        State.Order online = taken(d, true);
        FeiYongTjActivity b = open("FeiYongTjActivity?order_id=" + online.id, FeiYongTjActivity.class);
        waitUntil(() -> b.findViewById(R.id.xianshangzf).getVisibility() == View.VISIBLE);
        b.findViewById(R.id.xianshangzf).performClick();
        waitUntil(b::isFinishing);
        // Online payment is pay_type 1, against 2 for cash in settled().
        assertEquals("1", online.info.get("pay_type"));
        assertEquals(76.2, d.balance, 0.001);
    }

    @Test
    public void ratingThenFinishedOrderDetail() {
        State.Account d = driver();
        State.Order o = settled(d);
        PingJiaActivity a = open("PingJiaActivity?order_id=" + o.id, PingJiaActivity.class);
        // The settled order was paid in cash with a total of 86.2 including the 10 extra.
        waitUntil(() -> text(a, R.id.tv_title).equals("已收取现金"));
        assertEquals("86.2元", text(a, R.id.tv_money));
        ViewGroup tags = a.findViewById(R.id.tfl_pl);
        assertEquals(6, tags.getChildCount());
        tags.getChildAt(0).performClick();
        tags.getChildAt(2).performClick();
        tags.getChildAt(1).performClick();
        // The second tap on chip 1 turns it off again, so only chips 0 and 2 are sent as tags.
        tags.getChildAt(1).performClick();
        ((RatingBar) a.findViewById(R.id.rb_ratingbarId)).setRating(4);
        ((EditText) a.findViewById(R.id.et_pinglun)).setText("很有礼貌");
        a.findViewById(R.id.btn_submit_pl).performClick();
        waitForToast("评价成功");
        assertEquals("rated", o.status);
        assertEquals("4", o.info.get("stars"));
        assertTrue(o.info.get("tags").contains("乘客很友善") && o.info.get("tags").contains("文明礼貌") && !o.info.get("tags").contains("准时上车"));
        // A second rating for the same order is refused by the server.
        assertTrue(post("mod=dj_smallappinfo&action=putComment&stars=5.0&comment=&select=[]&order_id=" + o.id).contains("该订单已评价"));

        MoneyDetailActivity m = open("MoneyDetailActivity?order_id=" + o.id, MoneyDetailActivity.class);
        waitUntil(() -> text(m, R.id.tv_total).equals("86.2"));
        assertEquals("10", text(m, R.id.tv_othermoney));
        assertEquals("非常满意", text(m, R.id.tv_pingjia));
        assertEquals("很有礼貌", text(m, R.id.tv_commen));
        assertEquals(4, ((RatingBar) m.findViewById(R.id.rb_ratingbarId)).getRating(), 0.01);
        // Two chips, matching the two tags kept when rating.
        assertEquals(2, ((ViewGroup) m.findViewById(R.id.tfl_pl)).getChildCount());
        m.findViewById(R.id.ll_jfguizhe).performClick();
        TextView rules = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The rules dialog opens with the base fare of 39 used in the fee formula.
        assertTrue(rules.getText().toString().startsWith("起步价39元"));
    }

    @Test
    public void orderHistoryPagesWithHeaderOrShowsEmpty() {
        // A fresh driver with no orders sees the empty text and a count of 0.
        driver();
        MyorderActivity none = open("MyorderActivity", MyorderActivity.class);
        waitUntil(() -> shown(none.getWindow().getDecorView(), "暂无数据"));
        assertEquals("共0单", tag(none, "count"));

        State.Account d = driver();
        // Seven orders: six accepted and one settled then marked rated; only the settled one adds
        // to income, 86.2.
        for (int i = 0; i < 6; i++) taken(d, false);
        State.Order rated = settled(d);
        rated.status = "rated";
        MyorderActivity a = open("MyorderActivity", MyorderActivity.class);
        // Six rows are the header plus the first page of five orders.
        waitUntil(() -> rows(a) == 6);
        assertEquals("共7单", tag(a, "count"));
        assertEquals("累计流水86.2元", tag(a, "income"));
        ListView l = list(a.getWindow().getDecorView());
        // Position 0 is the header; position 1 is the rated order, created last, which opens its
        // money detail.
        l.getAdapter().getView(1, null, l).performClick();
        assertEquals(rated.id, next(a, MoneyDetailActivity.class).getIntent().getStringExtra("order_id"));
        a.onLoadMore();
        // Eight rows: the header plus all seven orders.
        waitUntil(() -> rows(a) == 8);
    }
}
