/*
 * Shows one incoming order, fetched by the order_id extra, and lets the user accept or decline it.
 * The screen closes itself when a countdown runs out. onCreate starts the orderInfo request. Its
 * success callback renders the layout, keeps psid and time, binds the two buttons and starts the
 * countdown on the shared handler. Each button posts psid with its own action. Both success paths
 * finish the activity, and the accept path first opens StartActivity with the same order_id. The
 * countdown keeps ticking during those requests, so reaching zero finishes the activity whatever
 * they return.
 */
package com.dorretor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.wenshi.view.activity.WsActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.dorretor.app.R;

public class OrdersActivity extends WsActivity {

    private TextView tv_address;
    private TextView iv_bujie;
    private TextView iv_jiedan;
    private String psid;
    private TextView tv_time;
    private String time;
    /**
     * Seconds left before the screen closes. It is set from the server's time field and lowered by
     * one on each message.
     */
    private int countdown;
    private static final int THE_COUNTDOWN = 0x001;
    private String order_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        order_id = getIntent().getStringExtra("order_id");
        initdata();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    /**
     * Each THE_COUNTDOWN message lowers countdown by one. If the result is above zero, it shows
     * the value and posts the next message a second later; otherwise it finishes the activity.
     * With time "3", the first message shows 2 and the next shows 1. The third message, about two
     * seconds after loading, finishes the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case THE_COUNTDOWN:
                    Logger.e("zzzzzzzzz", time);
                    Logger.e("zzzzzzzzz", countdown + "");

                    countdown--;

                    if (countdown > 0) {
                        tv_time.setText(countdown + "");
                        handler.sendEmptyMessageDelayed(THE_COUNTDOWN, 1000);
                    } else {
                        finish();
                    }

                    break;
            }
        }
    };

    /**
     * Loads the order by order_id with the stored latitude and longitude. The layout, the button
     * bindings and the countdown all exist only after this succeeds. A failure only shows the
     * error in a toast.
     */
    private void initdata() {

        String lat = Global.getSpGlobalUtil().getLat();
        String lon = Global.getSpGlobalUtil().getLon();

        String[] keys = {"mod", "action", "u_token", "order_id", "lat", "lon"};
        String[] vals = {"dj_working", "orderInfo", Global.getSpUserUtil().getCredAc(), order_id, lat, lon};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {

                renderView(data.getDataMap(), R.layout.activity_orders);
                getWsWiewDelegate().setHeadercenter("新订单");


                // Both the accept and the decline requests send psid, not order_id.
                psid = data.getDataMapValueByKey("psid");
                time = data.getDataMapValueByKey("time");
                Logger.e("http", order_id);

                tv_time = (TextView) findViewById(R.id.tv_time);
                tv_address = (TextView) findViewById(R.id.tv_address);
                iv_jiedan = (TextView) findViewById(R.id.iv_jiedan);

                iv_jiedan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agreeOrder(psid);
                    }
                });


                iv_bujie = (TextView) findViewById(R.id.iv_bujie);
                iv_bujie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refuseOrder(psid);

                    }
                });

                // Integer.parseInt throws unless time holds a whole number. sendEmptyMessage runs
                // the first tick at once rather than a second later.
                countdown = Integer.parseInt(time);
                handler.sendEmptyMessage(THE_COUNTDOWN);
            }

            @Override
            public void loadError(String error) {
                Toast.makeText(OrdersActivity.this, error, Toast.LENGTH_SHORT).show();

            }
        });

    }

    @Override
    public void onReLoadContent() {
    }

    /**
     * Sends the accept action for psid while a loading dialog shows. On success it shows the
     * server's msg, opens StartActivity with this activity's order_id and finishes. On failure it
     * also finishes, with the error toast.
     */
    private void agreeOrder(String psid) {
        DialogUtil.showLoadingDialog(OrdersActivity.this);

        String[] keys = {"mod", "action", "u_token", "psid"};
        String[] vals = {"dj_working", "agreeOrder", Global.getSpUserUtil().getCredAc(), psid};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                showLong(data.getDataMapValueByKey("msg"));
                startActivity(new Intent(OrdersActivity.this, StartActivity.class).putExtra("order_id", order_id));

                finish();
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                finish();
                Toast.makeText(OrdersActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the decline action for psid. Success closes the screen without a message. Failure
     * keeps the screen open with the error shown, until the countdown ends.
     */
    private void refuseOrder(String psid) {
        DialogUtil.showLoadingDialog(OrdersActivity.this);

        String[] keys = {"mod", "action", "u_token", "psid"};
        String[] vals = {"dj_working", "refuseOrder", Global.getSpUserUtil().getCredAc(), psid};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                finish();
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                Toast.makeText(OrdersActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
