/*
 * Fetches two labelled entries for the current user token from the server and shows their names in
 * two text views; tapping either view opens a detail screen with the matching sign value from the
 * same response. onCreate reads the token, binds the views, then starts the request, because both
 * the request and its success callback depend on that order. The response values are parked in
 * fields until a tap reads them.
 */
package com.dorretor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.dorretor.app.R;

public class MyDLActivity extends CommonActivity {


    private TextView dl_dl;
    private TextView dl_sj;
    /**
     * Read once in onCreate and sent as the u_token parameter.
     */
    private String u_token;
    private String num1;
    private String num2;
    /**
     * Null until loadSuccess fills them, so a tap before the response arrives puts a null extra in
     * the Intent.
     */
    private String sign1;
    private String sign2;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        u_token = Global.getUtoken();
        setContentView(R.layout.activity_mydl);
        initviews();
        initdata();
        dl_dl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(MyDLActivity.this,DlInfoActivity.class);
                i.putExtra("sign1",sign1);
                startActivity(i);
            }
        });
        dl_sj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(MyDLActivity.this,DriverInfoActivity.class);
                i.putExtra("sign2",sign2);
                startActivity(i);
            }
        });

    }

    public void initviews() {
        dl_dl = (TextView)findViewById(R.id.dl_dl);
        dl_sj = (TextView)findViewById(R.id.dl_sj);
    }

    public void initdata() {
        DialogUtil.showLoadingDialog(this);
        // Keys and values are paired by index, so the request carries mod=tuiguang_list,
        // action=index and the token.
        String[] keys = {"mod", "action", "u_token"};
        String[] val = {"tuiguang_list", "index", u_token};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, val, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata result) {
                // Closes the loading dialog opened at the start of initdata; loadError closes it
                // too.
                DialogUtil.stopDialog();
                Logger.e("qisiloulie",result.getDataMapValueByKey("name1"));
                dl_dl.setText(result.getDataMapValueByKey("name1"));
                dl_sj.setText(result.getDataMapValueByKey("name2"));
                num1=result.getDataMapValueByKey("num1");
                num2=result.getDataMapValueByKey("num2");
                // The click listeners set in onCreate read these at tap time, not at setup time.
                sign1=result.getDataMapValueByKey("sign1");
                sign2=result.getDataMapValueByKey("sign2");
            }

            @Override
            public void loadError(String error) {
                showLong(error);
                DialogUtil.stopDialog();
            }
        });
    }

    /**
     * Handed to getStrFromServer; its handleMessage adds nothing beyond Handler's own.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
