/*
 * Screen for applying to become an agent: on each resume it loads the application page from the
 * server and fills a footer and list with the response, and submit sends the application with the
 * phone number passed in the starting Intent. A loading dialog covers submission; success shows a
 * message, opens PersonCenterActivity and closes this screen, while failure shows the error and
 * stays.
 */
package com.dorretor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.wenshi.view.WsViewTools;
import com.wenshi.view.activity.WsListViewActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.dorretor.app.R;

import java.util.HashMap;

public class BecomeAgentActivity extends WsListViewActivity {

    private View mHead;
    private View mFoot;
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWsWiewDelegate().setHeadercenter("申请代理");
        getWsWiewDelegate().setHeaderLeft(R.drawable.left, "返回", null);
        // mPhone stays null when the starting Intent carries no phone extra, and that null is what
        // submit sends.
        if (getIntent().hasExtra("phone")) {
            mPhone = getIntent().getStringExtra("phone");
        }

        // Runs once, so the same footer view is inflated once and reused by every later load.
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the page current after returning from another screen.
        initData();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initView() {
        super.initView();
        mFoot = getLayoutInflater().inflate(R.layout.item_foot_become_agent, null);
    }

    private void initData() {
        String[] names = {"mod", "action", "u_token"};
        String[] values = {"dj_applydl", "index", Global.getUtoken()};
        final String url = "https://app-server.example/api.php";
        ThreadPoolUtils.getStrFromServer(url, names, values, handler, new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                addFoot(mFoot);
                // The response map is rendered into the footer and into the page; list entries use
                // item_list_become_agent.
                WsViewTools.renderView(BecomeAgentActivity.this, mFoot, data.getDataMap());
                renderView(data.getDataMap());
                initAdapterData(data.getDataListArray(), R.layout.item_list_become_agent);
            }

            @Override
            public void loadError(String msg) {
                // On failure the empty view is shown and no message is displayed.
                getWsWiewDelegate().renderEmptyView();
            }
        });
    }

    public void submit(View view, HashMap<String, String> data) {
        DialogUtil.showLoadingDialog(BecomeAgentActivity.this);
        String[] names = {"mod", "action", "u_token", "phone"};
        String[] values = {"dj_applydl", "addapplydl", Global.getUtoken(), mPhone};
        final String url = "https://app-server.example/api.php";
        ThreadPoolUtils.getStrFromServer(url, names, values, handler, new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                showLong("提交成功");
                startActivity(new Intent(BecomeAgentActivity.this, PersonCenterActivity.class));
                finish();
            }

            @Override
            public void loadError(String msg) {
                showLong(msg);
                DialogUtil.stopDialog();
            }
        });
    }

    @Override
    public void onReLoadContent() {}

}
