/*
 * Loads cancel information for one order and shows three title lines and a list of reasons the
 * user can choose from. The order id comes from the launching Intent, and an empty string is sent
 * when the extra is missing. initView binds every view that loadSuccess writes to, and registers
 * the agree and wait buttons with the activity's onClick. Each reason row of the response becomes
 * a CancalOrder with only its title set, and the adapter reports the chosen reason back into
 * select.
 */
package com.dorretor.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.app.view.ListViewForScrollView;
import com.dorretor.app.R;
import com.dorretor.app.adapter.CancelReasonAdapter;
import com.dorretor.app.bean.CancalOrder;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderCancelActivity extends CommonActivity {

    private ListViewForScrollView mLv_order_cancel;
    private TextView mTv_agree;
    private String select ;
    private TextView mTv_wait;
    private ScrollView mSv_order_cancle;
    private TextView mTv_title_first;
    private TextView mTv_title_second;
    private TextView mTv_title_third;
    private String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cancel);
        // Without the extra, order_id stays null and the request sends an empty string instead.
        if(getIntent().hasExtra("order_id")){
            order_id = getIntent().getStringExtra("order_id");
        }
        initData();
    }

    @Override
    protected void initView() {
        // The base setup runs before these lookups.
        super.initView();
        mSv_order_cancle = (ScrollView) findViewById(R.id.sv_order_cancle);
        mTv_title_first = (TextView) findViewById(R.id.tv_title_first);
        mTv_title_second = (TextView) findViewById(R.id.tv_title_second);
        mTv_title_third = (TextView) findViewById(R.id.tv_title_third);
        mLv_order_cancel = (ListViewForScrollView) findViewById(R.id.lv_order_cancel);
        mTv_agree = (TextView) findViewById(R.id.tv_agree);
        mTv_wait = (TextView) findViewById(R.id.tv_wait);
        mTv_agree.setOnClickListener(this);
        mTv_wait.setOnClickListener(this);

    }
    private CancelReasonAdapter adapter;
    /**
     * Only loadSuccess appends to this list, and initData runs once from onCreate, so it holds one
     * response's reasons.
     */
    private ArrayList<CancalOrder> mArrayList= new ArrayList<>();
    private void initData() {

        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action","u_token","order_id"};
        // Keys and values pair by index; order_id is never sent as null.
        String[] vals = {"dj_finish", "setOrderCancleInfo", Global.getUtoken(), order_id == null ? "" : order_id};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata result) {
                // The loading dialog is closed on both paths.
                DialogUtil.stopDialog();
                mTv_title_first.setText(result.getDataMapValueByKey("title_first"));
                mTv_title_second.setText(result.getDataMapValueByKey("title_second"));
                mTv_title_third.setText(result.getDataMapValueByKey("title_third"));
                // Only each row's title is copied; for a response with three rows the list gets
                // three items in row order.
                ArrayList<HashMap<String,String>> lists = result.getDataListArray();
                for (int i = 0; i < lists.size(); i++) {
                    CancalOrder cancalOrder  = new CancalOrder();
                    cancalOrder.setTitle(lists.get(i).get("title"));
                    mArrayList.add(cancalOrder);
                }
                // The adapter is built only after the list is filled, then gets the chosen-reason
                // listener.
                adapter = new CancelReasonAdapter(OrderCancelActivity.this,mArrayList);
                mLv_order_cancel.setAdapter(adapter);
                adapter.setGetCheck(new CancelReasonAdapter.GetIsCheckListener() {
                    @Override
                    public void getCheck(String reason, int i) {
                        // Keeps the text of the most recent choice; the index argument is not
                        // stored.
                        select = reason;
                        Log.e("OrderCancelActivity","reason"+select);
                    }
                });
            }

            @Override
            public void loadError(String error) {
                // On error the titles and the list are left as the layout set them.
                showLong(error);
                DialogUtil.stopDialog();
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

}
