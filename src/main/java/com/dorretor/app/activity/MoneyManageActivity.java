/*
 * Lists the user's wallet entries under a "我的钱包" title. onCreate reads the token once, inflates a
 * header view, then requests the wallet. On success, a non-empty list gets the header added and
 * filled from the response map before the rows are bound with item_list_money_manage. An empty
 * list renders the empty view instead.
 */
package com.dorretor.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.wenshi.view.WsViewTools;
import com.wenshi.view.activity.WsListViewActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.dorretor.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MoneyManageActivity extends WsListViewActivity {
    private String  u_token;
    private LinearLayout mHead_view;
    private LinearLayout money_manage_url;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        u_token = Global.getUtoken();
        getWsWiewDelegate().setHeadercenter("我的钱包");
        getWsWiewDelegate().setHeaderLeft(R.drawable.left, "返回", null);
        initView();
        initData();
    }
    @Override
    public void onReLoadContent() {

    }

    @Override
    public void initView() {
        // Inflated with no parent, so it is attached only when addHeader runs in the success
        // callback.
        mHead_view = (LinearLayout) getLayoutInflater().inflate(R.layout.item_head_money_manage, null);
         money_manage_url = (LinearLayout)mHead_view.findViewById(R.id.money_manage_url);


    }
    private void initData() {

        String keys[] = {"mod", "action", "u_token"};

        String vales[] = {
                "dj_wallet",
                "wallet",
                u_token
        };

        ThreadPoolUtils.getStrFromServer("https://service.example/api.php", keys, vales, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
                // The name_tx_url value is kept in url whether or not the list turns out empty.
                url = data.getDataMapValueByKey("name_tx_url");
                ArrayList<HashMap<String, String>> array = data.getDataListArray();
                // An empty list skips the header entirely, so only the empty view shows.
                if (array.size() <= 0) {

                    getWsWiewDelegate().renderEmptyView();
                } else {
                    addHeader(mHead_view);
                    // Header fields are filled from the same response map that the page itself is
                    // rendered from.
                    WsViewTools.renderView(MoneyManageActivity.this, mHead_view, data.getDataMap());
                    renderView(data.getDataMap());
                    initAdapterData(array, R.layout.item_list_money_manage);
                }
            }
            @Override
            public void loadError(String error) {
                showLong(error);
                // After the error toast, renderView is called with null, so the page is rendered
                // without response data.
                renderView(null);
            }
        });
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };


}
