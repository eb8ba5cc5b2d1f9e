/*
 * Shows a paged list from the tuiguang_list "lists" action, filtered by the "sign1" intent extra,
 * on a base activity with pull-to-refresh and load-more. Page 0 replaces the adapter data, and
 * later pages append to it. pageIndex tracks the last page requested.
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

public class DlInfoActivity extends WsReFreshAndLoadMoreActivity {

    private String sign;


    /**
     * Reset to 0 on refresh and pre-incremented on load-more, so the first load-more asks for page
     * 1.
     */
    private int pageIndex=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWsWiewDelegate().setHeadercenter("代理列表");
        getWsWiewDelegate().setHeaderLeft(R.drawable.left, "返回", null);
        if (getIntent().hasExtra("sign1")) {
            sign = getIntent().getStringExtra("sign1");

        }
        initdata(0);


    }

    public void initdata(final int page) {
        String keys[] = {"mod", "action", "u_token","s","n"};

        // sign stays null without the extra, and the page number is sent as a string in "n".
        String vals[] = {"tuiguang_list", "lists", Global.getUtoken(), sign, page + ""};

        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                // The whole top-level map goes to renderView before any rows are handled.
                renderView(data.getDataMap());
                if (page == 0) {
                    initAdapterData(data.getDataListArray(), R.layout.item_dlinfo);
                } else {
                    addAdapterData(data.getDataListArray());
                }

            }

            @Override
            public void loadError(String error) {
                // Failure still passes an empty list to the method that page would have used, then
                // shows the empty view. pageIndex is not stepped back, so after a failed page 2
                // the next load-more asks for page 3.
                if (page == 0)
                    initAdapterData(new ArrayList<HashMap<String, String>>());
                else
                    addAdapterData(new ArrayList<HashMap<String, String>>());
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
