/*
 * Shows a paged list of orders for the driver whose uid arrives in the launching intent, using the
 * refresh and load-more base activity. initdata fetches one page. Page 0 replaces the list, and
 * any later page is appended. pageIndex counts the pages asked for by load-more and goes back to 0
 * on refresh.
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

/*司机详情 推荐下的订单列表*/
public class DriverDetailActivity extends WsReFreshAndLoadMoreActivity {
    private int pageIndex = 0;
    private String u_token,uid;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        u_token = Global.getUtoken();
        getWsWiewDelegate().setHeadercenter("司机详情");
        getWsWiewDelegate().setHeaderLeft(R.drawable.left,"返回",null);

        // Without the extra, uid stays null and is put into the request values as it is.
        if (getIntent().hasExtra("uid")) {
            uid = getIntent().getStringExtra("uid");
        }
        initdata(0);
    }

    public void initdata(final int page) {
        String[] keys={"mod","action","u_token","uid","n"};
        // The page number goes as the "n" parameter; after two load-mores, for example, n is "2".
        String[] vals={"tuiguang_list","getTuijianOrderList",u_token,uid,""+page};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php",keys,vals,handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                renderView(data.getDataMap());
                if (page == 0) {
                    initAdapterData(data.getDataListArray(), R.layout.item_driverdetail);
                } else {
                    addAdapterData(data.getDataListArray());
                }
            }

            @Override
            public void loadError(String error) {
                // A failed request still sets or appends an empty list, then renders the empty
                // view, on later pages too.
                if (page == 0) {
                    initAdapterData(new ArrayList<HashMap<String, String>>());
                } else {
                    addAdapterData(new ArrayList<HashMap<String, String>>());
                }
                getWsWiewDelegate().renderEmptyView();
            }
        });
    }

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
        // pageIndex is raised before the request and not lowered on error, so the next load-more
        // asks for the following number even if this one failed.
        pageIndex++;
        initdata(pageIndex);
    }

}
