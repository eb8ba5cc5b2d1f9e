/*
 * Fetches the current order from the server on every onResume and renders it into the
 * activity_start layout under the header bar. keys and vals are sent as one request. On success
 * the returned map is bound by tag into the inflated layout. On failure a toast shows, then the
 * error view, and tapping that view comes back through onReLoadContent to fetch again.
 */
package com.dorretor.app.activity;

import com.wenshi.view.activity.WsActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.dorretor.app.R;

/**
 * The order in progress, loaded by order_id each time the screen shows. Its next steps (settle the
 * fee, cancel) are actions that the server sends with the order.
 */
public class StartActivity extends WsActivity {
    @Override
    protected void onResume() {
        super.onResume();
        initdata();
    }

    private void initdata() {
        // keys[i] pairs with vals[i]; the order id comes from the launching intent and lat/lon
        // from the stored location.
        String[] keys = {"mod", "action", "u_token", "order_id", "lat", "lon"};
        String[] vals = {"dj_working", "orderInfo", Global.getUtoken(), getIntent().getStringExtra("order_id"),
                Global.getSpGlobalUtil().getLat(), Global.getSpGlobalUtil().getLon()};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                renderView(data.getDataMap(), R.layout.activity_start);
                getWsWiewDelegate().setHeadercenter("订单详情");
            }

            @Override
            public void loadError(String error) {
                showLong(error);
                getWsWiewDelegate().renderErrorView();
            }
        });
    }

    @Override
    public void onReLoadContent() {
        initdata();
    }
}
