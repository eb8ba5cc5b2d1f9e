/*
 * Shows the help centre as a list fetched from the server. onCreate sets up push and the header.
 * onResume calls initData each time the screen comes back to the foreground, so the list is
 * fetched again on every resume. On success the returned map is rendered and the list is filled,
 * using one item layout for every row. On failure the view is rendered with null and the error is
 * shown.
 */
package com.dorretor.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.wenshi.view.activity.WsListViewActivity;
import com.wenshi.view.adapter.WsViewAdapter;
import com.ws.app.base.config.Global;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.dorretor.app.R;

import java.util.HashMap;

public class HelepCenterActivity extends WsListViewActivity {
    private View mhead;
    /**
     * Passed to the request; its handleMessage adds nothing to Handler's default behaviour.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("debug", "走过！！");
        super.onCreate(savedInstanceState);
        //调试极光推送的代码
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        getWsWiewDelegate().setHeadercenter("帮助中心");
        getWsWiewDelegate().setHeaderLeft(R.drawable.left, "返回", null);
    }

    /**
     * Left empty, so a reload request from the base class does nothing here; fetching happens in
     * onResume instead.
     */
    @Override
    public void onReLoadContent() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        // 只记录是否存在登录凭证，不输出凭证本身
        Logger.e("mod", "u_token :: " + (Global.getUtoken() == null ? "null" : "***"));
        String[] keys = {"mod", "action"};
        String[] valse = {"dj_help", "getHelp"};
        ThreadPoolUtils.getStrFromServer("https://api.app-service.example/api.php", keys, valse, mHandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                //获取list数据，进行列表加载
                HelepCenterActivity.this.renderView(data.getDataMap());
                // Every row uses item_activity_helpcenter, whatever its data or position.
                HelepCenterActivity.this.initAdapterData(data.getDataListArray(), new WsViewAdapter.IWsViewGetLayoutId() {
                    @Override
                    public int getLayoutId(HashMap<String, String> item, int postion) {
                        return R.layout.item_activity_helpcenter;
                    }
                });
            }

            @Override
            public void loadError(String error) {
                HelepCenterActivity.this.renderView(null);
                HelepCenterActivity.this.showLong(error);
            }
        });


    }


}
