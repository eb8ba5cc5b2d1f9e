/*
 * Shows a paged list of orders that can be grabbed near the stored location, and lets the user
 * take one by tapping it. initdata sends the list request with a page number. Page 0 replaces the
 * adapter data and later pages append, while onRefresh and onLoadMore keep pageIndex in step with
 * that number. Each successful load rebinds the item click, which sends the grab request for that
 * row's order_id.
 */
package com.dorretor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.wenshi.view.activity.WsReFreshAndLoadMoreActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.dorretor.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class QiangdanInfoActivity extends WsReFreshAndLoadMoreActivity {
    private String u_token;
    private String s_lat;
    private String s_lon;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Index of the last page requested by load-more. Refresh resets it to 0.
     */
    private int pageIndex=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token is read once here and reused for every list and grab request this screen
        // makes.
        u_token= Global.getUtoken();
        getWsWiewDelegate().setHeadercenter("即时抢单");
        getWsWiewDelegate().setHeaderLeft("返回");
        initdata(0);
    }

    /**
     * Latitude and longitude are re-read from shared preferences on each call, so every page uses
     * the latest stored position. The page is sent as the n parameter; for example, the third
     * load-more after a refresh sends n=3.
     */
    public void initdata(final int page){
        s_lat = Global.getSpGlobalUtil().getLat();//纬度
        s_lon = Global.getSpGlobalUtil().getLon();//经度
        String[] keys={"mod","action","u_token","n","lat", "lon"};
        String[] vals={"dj_qingdanlist","index",u_token, page+"", s_lat, s_lon};
        ThreadPoolUtils.getStrFromServer("https://server.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
               renderView(data.getDataMap());
                if(page==0){
                    initAdapterData(data.getDataListArray(), R.layout.item_activity_qiangdaninfo);
                }else{
                    addAdapterData(data.getDataListArray());
                }
                Logger.e("zzzzzzzzz","000000");
                // The listener is replaced on every successful load. The clicked row is read back
                // as a HashMap, and its order_id string is passed to grabOrder.
                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Logger.e("zzzzzzzzz","55555");
                        final String order_id= (String) ((HashMap) adapterView.getItemAtPosition(i)).get("order_id");
                        grabOrder(order_id);
                        Logger.e("zzzzzzzzz","111111111");
                    }
                });
            }
            @Override
            public void loadError(String error) {
                // Failure follows the same first-page/later-page split as success, but with an
                // empty list, before the delegate shows its error view.
                if(page==0){
                    initAdapterData(new ArrayList<HashMap<String, String>>());
                }else{
                    addAdapterData(new ArrayList<HashMap<String, String>>());
                }
                getWsWiewDelegate().renderErrorView();
            }
        });
        
    }

    @Override
    public void onReLoadContent() {
        // Reloading shows the no-orders toast and then requests the first page again.
        showLong("暂无订单！");
        initdata(0);
    }

    @Override
    public void onRefresh() {
          pageIndex = 0;
          initdata(0);
    }

    @Override
    public void onLoadMore() {
          // This is a pre-increment, so after a refresh the first load-more asks for page 1 and
          // does not repeat page 0.
          initdata(++pageIndex);
    }


    /**
     * 抢单
     */
    private void grabOrder(final String order_id) {
        // The loading dialog is stopped in both callbacks. On success the server's msg is toasted,
        // the order_id is passed to StartActivity, and this list is finished, so back does not
        // return to it.
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod","action","u_token","order_id"};
        String[] vals = {"dj_working","jiedan",u_token,order_id};
        ThreadPoolUtils.getStrFromServer("https://server.example/api.php", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
               DialogUtil.stopDialog();
                showLong(data.getDataMapValueByKey("msg"));
                Logger.e("zzzzzzzzz","3333333");
                startActivity(new Intent(QiangdanInfoActivity.this,StartActivity.class)
                        .putExtra("order_id",order_id));
                QiangdanInfoActivity.this.finish();
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }
}
