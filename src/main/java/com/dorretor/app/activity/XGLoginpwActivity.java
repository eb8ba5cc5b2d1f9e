/*
 * Changes the login password in three steps: initdata fetches a display title and the phone
 * number, sendyzm sends a verification code to that number, and submit posts the code with the new
 * password twice. A successful code request disables the request button and starts a one-second
 * countdown driven by messages the handler sends to itself. The button is restored when the count
 * reaches zero. A successful submit opens the login screen and closes this one.
 */
package com.dorretor.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.dorretor.app.R;

public class XGLoginpwActivity extends CommonActivity {
    private String u_token;
    private TextView xglg_phone;
    private String phonenum;
    private EditText xiugailoginpw_yanzhengma;
    private TextView xiugailoginpw_huoquyzm;
    private EditText xiugailoginpw_newpass;
    private EditText xiugailoginpw_qrpass;
    private Button xiugailoginpw_login;
    private String yanzhengma;
    private String newpass;
    private String qrpass;
    //这里限定了60s
    private int countdown = 60;
    /**
     * The only message code the handler handles; each one is a single countdown tick.
     */
    private static final int THE_COUNTDOWN = 0x001;
    /**
     * Each tick decrements and, if not yet zero, relabels the button and schedules the next tick
     * 1000 ms later. The first tick arrives at once, so the label reads 59 straight away, and the
     * button comes back after about 59 more seconds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case THE_COUNTDOWN:
                    --countdown;
                    if (countdown != 0) {
                        xiugailoginpw_huoquyzm.setText("重新获取"+countdown+"秒");
                        handler.sendEmptyMessageDelayed(THE_COUNTDOWN,1000);
                    } else {
                        xiugailoginpw_huoquyzm.setText("获取验证码");
                        xiugailoginpw_huoquyzm.setEnabled(true);
                        xiugailoginpw_huoquyzm.setTextColor(Color.parseColor("#36a1ff"));
                        countdown =60;
                    }
                    break;

            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        u_token = Global.getUtoken();
        setContentView(R.layout.activity_xiugailoginpw);
        initview();
        initdata();
        // The fields are checked in order (code, new password, confirmation), and only the first
        // empty one is reported. Only emptiness is checked; both passwords go to submit as
        // entered.
        xiugailoginpw_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yanzhengma=xiugailoginpw_yanzhengma.getText().toString();
                newpass=xiugailoginpw_newpass.getText().toString();
                qrpass=xiugailoginpw_qrpass.getText().toString();
                if (yanzhengma.isEmpty()){
                    Toast.makeText(XGLoginpwActivity.this,"验证码不能为空！",Toast.LENGTH_SHORT).show();
                }else if (newpass.isEmpty()){
                    Toast.makeText(XGLoginpwActivity.this,"请输入密码！",Toast.LENGTH_SHORT).show();
                }else if (qrpass.isEmpty()){
                    Toast.makeText(XGLoginpwActivity.this,"请输入密码！",Toast.LENGTH_SHORT).show();
                }else {
                    submit(yanzhengma,newpass,qrpass);
                }
            }
        });
        xiugailoginpw_huoquyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              sendyzm();
            }
        });

    }

    public void initview(){
        xiugailoginpw_yanzhengma = (EditText)findViewById(R.id.xiugailoginpw_yanzhengma);
        xiugailoginpw_huoquyzm = (TextView)findViewById(R.id.xiugailoginpw_huoquyzm);
        xiugailoginpw_newpass = (EditText)findViewById(R.id.xiugailoginpw_newpass);
        xiugailoginpw_qrpass = (EditText)findViewById(R.id.xiugailoginpw_qrpass);
        xiugailoginpw_login = (Button) findViewById(R.id.xiugailoginpw_login);
        xglg_phone = (TextView)findViewById(R.id.xglg_phone);
    }

    /**
     * Sends phonenum, which initdata fills from the server, so the code goes to the number the
     * server holds rather than to anything typed.
     */
    public void sendyzm(){
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "phone", "businessId", "u_token"};
        String[] vals = {"dj_setting", "send", phonenum, "16", u_token};
        ThreadPoolUtils.getStrFromServer("https://api.server.example/api.php", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                Toast.makeText(XGLoginpwActivity.this, "验证码请求成功", Toast.LENGTH_SHORT).show();
                // Disabled while counting down, so a second tap cannot start another chain of
                // ticks that would make the count run twice as fast.
                xiugailoginpw_huoquyzm.setEnabled(false);
                xiugailoginpw_huoquyzm.setTextColor(Color.parseColor("#000000"));
                handler.sendEmptyMessage(THE_COUNTDOWN);
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                Toast.makeText(XGLoginpwActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Also supplies phonenum for sendyzm.
     */
    public void initdata(){
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "u_token"};
        String[] vals = {"dj_setting", "editPassInit", u_token };
        ThreadPoolUtils.getStrFromServer("https://api.server.example/api.php", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                xglg_phone.setText(data.getDataMapValueByKey("title"));
                phonenum = data.getDataMapValueByKey("phone");
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }

    /**
     * "16" matches the businessId in sendyzm, and "loginPass" marks this as a login-password
     * change; the server's result comes back only through the callback.
     */
    public void submit(String yanzhengma,String newpass,String qrpass){
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "u_token", "pass1", "pass2","code","type","businessId"};
        String[] vals = {"dj_setting", "editPassSubmit", u_token,newpass,qrpass,yanzhengma,"loginPass","16"};
        ThreadPoolUtils.getStrFromServer("https://api.server.example/api.php", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
               DialogUtil.stopDialog();
               startActivity(new Intent(XGLoginpwActivity.this,LoginActivity.class));
               finish();
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending countdown ticks, which would otherwise keep updating this closed screen.
        handler.removeCallbacksAndMessages(null);
    }
}
