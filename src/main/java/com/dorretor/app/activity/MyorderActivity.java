/*
 * Shows the user's orders page by page in the base class's refresh and load-more list. Each
 * request sends the page number as n; page 0 replaces the adapter data and later pages append to
 * it. A header view is inflated in onCreate, then added and filled from the first successful
 * response only. onRefresh resets the page counter to 0, and onLoadMore bumps it before
 * requesting.
 */
package com.dorretor.app.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.wenshi.view.WsViewTools;
import com.wenshi.view.activity.WsReFreshAndLoadMoreActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.dorretor.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyorderActivity extends WsReFreshAndLoadMoreActivity {
    private View mhead;
    /**
     * True until the first successful load adds the header; it is never set back to true, so the
     * header is added at most once.
     */
    private boolean needHeader=true;
    private int pageIndex=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //极光推送测试
        JPushInterface.setDebugMode(true);
        JPushInterface.init(MyorderActivity.this);
        getWsWiewDelegate().setHeadercenter("订单中心");
        getWsWiewDelegate().setHeaderLeft(R.drawable.left, "返回", null);
        // Inflated without a parent; addHeader attaches it to the list later.
        mhead= LayoutInflater.from(this).inflate(R.layout.activity_head_myorder,null);
        initdata(0);
    }

    public void initdata(final int page){
        String[] keys = {"mod", "action","u_token","n"};
        String[] vals = {"dj_usercenter", "orderList", Global.getUtoken(),page+""};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata result) {
                if(needHeader) {
                    addHeader(mhead);
                    WsViewTools.renderView(MyorderActivity.this, mhead, result.getDataMap());
                    needHeader=false;
                }
                renderView(result.getDataMap());

                // An empty list on any page skips the adapter and only renders the empty view.
                if(result.getDataListNum()==0){getWsWiewDelegate().renderEmptyView();}
                else{
                if(page==0){
                    initAdapterData(result.getDataListArray(), R.layout.item_activity_myorder);
                }
                else {
                     addAdapterData(result.getDataListArray());
                }
            }}

            @Override
            public void loadError(String error) {
                if(page==0){initAdapterData(new ArrayList<HashMap<String, String>>());}
                else{ addAdapterData(new ArrayList<HashMap<String, String>>());}
                getWsWiewDelegate().renderEmptyView();

            }
        });
    }

    @Override
    public void onReLoadContent() {

    }

    @Override
    public void onRefresh() {
        pageIndex=0;
        initdata(0);
        needHeader=false;
    }

    @Override
    public void onLoadMore() {
        needHeader=false;
        // Incremented before the request, so after the first page the first load-more asks for
        // page 1, the next for page 2.
        pageIndex++;
        initdata(pageIndex);
    }
}
