/*
 * Shows a paged driver list inside the refresh and load-more list that the base activity provides.
 * onCreate stores the "sign2" extra in sign and loads page 0. onRefresh sets pageIndex back to 0
 * and loads that page, while onLoadMore increments pageIndex before asking for the next page. In
 * initdata, a page 0 reply replaces the adapter contents and any later page is appended.
 */
package com.dorretor.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.wenshi.view.activity.WsReFreshAndLoadMoreActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.dorretor.app.R;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * 司机列表界面
 */
public class DriverInfoActivity extends WsReFreshAndLoadMoreActivity {
    private String sign;
    /**
     * The number of the last page requested. onRefresh resets it and onLoadMore advances it before
     * sending.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWsWiewDelegate().setHeadercenter("代理司机列表");
        getWsWiewDelegate().setHeaderLeft(R.drawable.left, "返回", null);
        if (getIntent().hasExtra("sign2")) {
            sign = getIntent().getStringExtra("sign2");
        }
        initdata(0);
    }

    public void initdata(final int page) {
        String[] keys = {"mod", "action", "u_token", "s", "n"};
        // "s" carries sign, which stays null if the intent had no "sign2" extra, and "n" carries
        // the page as text. For example, the second load-more after a refresh sends "2".
        String[] vals = {"tuiguang_list", "lists", Global.getUtoken(), sign, page + ""};

        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                renderView(data.getDataMap());
                if (page == 0) {
                    initAdapterData(data.getDataListArray(), R.layout.item_driverinfo);
                } else {
                    addAdapterData(data.getDataListArray());
                }
            }

            @Override
            public void loadError(String message) {
                // On failure the same replace-or-append choice is made with an empty list, and
                // then the empty view is drawn.
                if (page == 0) {
                    initAdapterData(new ArrayList<HashMap<String, String>>());
                } else {
                    addAdapterData(new ArrayList<HashMap<String, String>>());
                }
                getWsWiewDelegate().renderEmptyView();
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onReLoadContent() {

    }

    @Override
    public void onRefresh() {
        pageIndex = 0;
        initdata(0);
    }

    @Override
    public void onLoadMore() {
        initdata(++pageIndex);
    }
}
