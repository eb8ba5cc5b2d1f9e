/*
 * Shows the cancellation reasons for one order, lets the driver pick one and add free text, then
 * sends the cancellation. onCreate reads the "order_id" extra, binds views, loads the reasons with
 * the callOffIndex action, and wires the two buttons. The adapter reports the picked reason's text
 * into select, and submitCancel sends it with the typed text and the location stored in global
 * preferences. Every request shows a loading dialog that both callbacks close.
 */
package com.dorretor.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.dorretor.app.R;
import com.dorretor.app.adapter.CancelReasonAdapter;
import com.dorretor.app.bean.CancalOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CancelReasonActivity extends CommonActivity {

    private ListView lv_cancel_reason;
    /**
     * Filled once by the initdata callback; entries are appended, so a second load would add to
     * it.
     */
    private List<CancalOrder>list=new ArrayList<>();
    private CancelReasonAdapter adapter;
    private String order_id;
    private TextView cancelreason_text1;
    private TextView cancelreason_text2;
    private String quxiao;
    private TextView cancelreason_submit;
    private TextView cancelreason_no_submit;
    /**
     * Stays null until the adapter reports a choice, and is sent as it stands.
     */
    private String select;
    private EditText cancelreason_shuru;
    private String reason;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelreason);
       // Without the extra, order_id stays null and is sent that way in every request.
       if(getIntent().hasExtra("order_id")){
           order_id=getIntent().getStringExtra("order_id");
       }
        // Views must be bound before initdata and before the listeners below use them.
        initviews();
        initdata();
        cancelreason_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCancel();
            }
        });
        cancelreason_no_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    public void initviews() {
        cancelreason_text1 = (TextView)findViewById(R.id.cancelreason_text1);
        cancelreason_text2 = (TextView)findViewById(R.id.cancelreason_text2);
        lv_cancel_reason = (ListView)findViewById(R.id.lv_cancel_reason);
        cancelreason_submit = (TextView)findViewById(R.id.cancelreason_submit);
        cancelreason_no_submit = (TextView)findViewById(R.id.cancelreason_no_submit);
        cancelreason_shuru = (EditText)findViewById(R.id.cancelreason_shuru);

    }

    public void initdata() {
        DialogUtil.showLoadingDialog(this);

        String keys[] = {"mod", "action", "u_token","order_id"};
        // The token here comes from getCredAc(), not from Global.getUtoken().
        String vals[] = {"dj_working", "callOffIndex", Global.getSpUserUtil().getCredAc(), order_id};

        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
        DialogUtil.stopDialog();

                ArrayList<HashMap<String, String>> dataList = data.getDataListArray();
                // The top-level "content" fills the second text view, and "quxiao" is kept in a
                // field.
                cancelreason_text2.setText(data.getDataMapValueByKey("content"));
                quxiao = data.getDataMapValueByKey("quxiao");


                // Only each row's "title" is kept; every row becomes one CancalOrder in server
                // order.
                for (int i = 0; i < dataList.size(); i++) {
                    CancalOrder cancalOrder = new CancalOrder();
                    cancalOrder.setTitle(dataList.get(i).get("title"));

                    list.add(cancalOrder);
                }

                    // The adapter is built after the loop so it sees the full list, and the check
                    // listener is attached to it here.
                    adapter=new CancelReasonAdapter(CancelReasonActivity.this,list);
                         lv_cancel_reason.setAdapter(adapter);
                        adapter.setGetCheck(new CancelReasonAdapter.GetIsCheckListener() {
                            @Override
                            public void getCheck(String text,int position) {
                                    // Each report overwrites select, so the last reported text is
                                    // what submitCancel sends.
                                    select=text;

                                Log.e("bxj","reason"+reason);
                            }
                        });

            }

            @Override
            public void loadError(String error) {
          // On failure the list stays empty and only the error text is shown.
          DialogUtil.stopDialog();
                showLong(error);

            }
        });
    }

    /**
     * Sends the same callOffIndex request as initdata, but its success callback only closes the
     * dialog.
     */
    public void submit() {


        DialogUtil.showLoadingDialog(this);

            String keys[] = {"mod", "action", "u_token","order_id"};
            String vals[] = {"dj_working", "callOffIndex", Global.getSpUserUtil().getCredAc(), order_id};



        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {

                DialogUtil.stopDialog();

        }

    @Override
    public void loadError(String error) {
        DialogUtil.stopDialog();
        showLong(error);

    }
});
        }

    public void submitCancel() {
        // Read at tap time; an empty field is sent as "".
        reason = cancelreason_shuru.getText().toString();

        DialogUtil.showLoadingDialog(this);

        String keys[] = {"mod", "action", "u_token","order_id","select","reason","lon","lat"};
        // Longitude and latitude come from global preferences as currently stored, not from a
        // fresh fix.
        String vals[] = {"dj_working", "callOff", Global.getSpUserUtil().getCredAc(),order_id,select,reason,Global.getSpGlobalUtil().getLon(),Global.getSpGlobalUtil().getLat()};



        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {

                // On success the server's "msg" is shown and the screen closes. On error it stays
                // open so the driver can resubmit.
                DialogUtil.stopDialog();
                showLong(data.getDataMapValueByKey("msg"));
                finish();

        }

    @Override
    public void loadError(String error) {
        DialogUtil.stopDialog();
        showLong(error);

    }
});
    }
}
