/*
 * Shows the user center as a header view above a list of rows. The data is reloaded from the index
 * action each time the activity resumes, so it refreshes on return from other screens. The header
 * is inflated once in onCreate. It is filled from the same response as the page and the list.
 */
package com.dorretor.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.wenshi.view.WsViewTools;
import com.wenshi.view.activity.WsListViewActivity;
import com.wenshi.view.adapter.WsViewAdapter;
import com.ws.app.base.config.Global;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.dorretor.app.R;

import java.util.HashMap;

public class PersonCenterActivity extends WsListViewActivity {

    private View mhead;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("bxj", "走过！！");
        super.onCreate(savedInstanceState);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        getWsWiewDelegate().setHeadercenter("个人中心");
        getWsWiewDelegate().setHeaderLeft(R.drawable.left,"返回",null);
        mhead =LayoutInflater.from(this).inflate(R.layout.item_head_personcenter,null);
    }

    @Override
    public void onReLoadContent() {

    }

    /**
     * onResume also runs right after the first onCreate, so the first load starts here too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {


        // the token itself is not written to the log
        Logger.e("PersonCenterActivity","u_token :: "+(Global.getUtoken() == null ? "null" : "***"));

        // Takes the token from Global.getUtoken(), whereas the profile screen takes the credential
        // from getSpUserUtil().
        String[] keys = {"mod","action","u_token"};
        String[] valse = {"dj_usercenter","index",Global.getUtoken()};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", keys, valse, mHandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                addHeader(mhead);
                renderView(data.getDataMap());

                WsViewTools.renderView(PersonCenterActivity.this, mhead,data.getDataMap());
                // A row of type "item" or "line" gets its own layout, and any other type returns
                // 0. Every row needs a type value, because it is dereferenced directly.
                initAdapterData(data.getDataListArray(), new WsViewAdapter.IWsViewGetLayoutId() {
                    @Override
                    public int getLayoutId(HashMap<String, String> item, int postion) {
                        if (item.get("type").equals("item")){
                            return R.layout.item_activity_personcenter;
                        }else if (item.get("type").equals("line")){
                            return R.layout.item_view_hui;
                        }

                        return 0;
                    }
                });
            }

            @Override
            public void loadError(String error) {
                renderView(null);
                showLong(error);
            }
        });

    }
}
