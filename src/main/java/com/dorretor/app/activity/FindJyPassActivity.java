/*
 * Lets a user reset the trade password ("tradePass") with an SMS code. onCreate reads the token
 * once. initdata then fetches the phone hint and the phone number that sendyzm later sends the
 * code to. submit posts the code and both password fields; on success it opens
 * PersonCenterActivity and closes this screen. Each request shows a loading dialog that both of
 * its callbacks close. A successful code request starts a 60-second resend countdown on the code
 * link, driven by the handler.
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

public class FindJyPassActivity extends CommonActivity {

    private TextView fsjy_phone;//显示服务端返回的手机号提示
    private EditText fjy_yanzhengma;//验证码
    private TextView fjy_huoquyzm;//获取验证码
    private EditText fjy_newpass;//新密码
    private EditText fjy_qrpass;//确认新密码
    private Button fjy_submit;//确定修改

    /**
     * Set only by initdata's success callback; until then it stays null, and sendyzm puts that
     * null into its request.
     */
    private String phonenum;
    /**
     * Overwritten from the input fields on every submit click, before validation.
     */
    private String yanzhengma;
    private String newpass;
    private String qrpass;
    /**
     * Read once in onCreate, so a token that Global changes later is not seen by this screen's
     * requests.
     */
    private String u_token;

    /**
     * Seconds left before the code link is enabled again; it is reset to 60 at zero so the next
     * request counts a full minute.
     */
    private int countdown = 60;
    private static final int THE_COUNTDOWN = 1;

    /**
     * Each THE_COUNTDOWN message lowers countdown by one and, while it is above zero, posts itself
     * again 1000 ms later. Starting from 60, the first tick shows 59 seconds and the label reaches
     * 1 after 58 more ticks. The tick after that enables the link again and restores its colour,
     * about 59 seconds after the request succeeded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case THE_COUNTDOWN:
                    countdown--;
                    if (countdown == 0) {
                        fjy_huoquyzm.setText("获取验证码");
                        fjy_huoquyzm.setEnabled(true);
                        fjy_huoquyzm.setTextColor(Color.parseColor("#36a1ff"));
                        countdown = 60;
                    } else {
                        fjy_huoquyzm.setText("重新获取" + countdown + "秒");
                        handler.sendEmptyMessageDelayed(THE_COUNTDOWN, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findjypass);

        // Must run before initdata, which puts u_token into its request.
        u_token = Global.getUtoken();

        // Views are looked up before initdata and the listeners, whose callbacks write to them.
        initview();//初始化布局

        initdata();

        //确定修改
        fjy_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yanzhengma = fjy_yanzhengma.getText().toString();
                newpass = fjy_newpass.getText().toString();
                qrpass = fjy_qrpass.getText().toString();
                // Fields are checked in order, and only the first empty one is reported; both
                // password fields share the same message. Only emptiness is checked before the
                // values go to submit.
                if (yanzhengma.isEmpty()) {
                    Toast.makeText(FindJyPassActivity.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                } else if (newpass.isEmpty()) {
                    Toast.makeText(FindJyPassActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
                } else if (qrpass.isEmpty()) {
                    Toast.makeText(FindJyPassActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
                } else {
                    submit(yanzhengma, newpass, qrpass);
                }
            }
        });

        //点击获取验证码
        fjy_huoquyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendyzm();
            }
        });
    }

    public void initview() {
        fjy_yanzhengma = (EditText) findViewById(R.id.fjy_yanzhengma);
        fjy_huoquyzm = (TextView) findViewById(R.id.fjy_huoquyzm);
        fjy_newpass = (EditText) findViewById(R.id.fjy_newpass);
        fjy_qrpass = (EditText) findViewById(R.id.fjy_qrpass);
        fjy_submit = (Button) findViewById(R.id.fjy_submit);
        fsjy_phone = (TextView) findViewById(R.id.fsjy_phone);
    }

    //获取验证码
    public void sendyzm() {
        // The phone is not read from the screen here; phonenum comes from initdata's response.
        DialogUtil.showLoadingDialog(this);
        String[] key = {"mod", "action", "phone", "businessId", "u_token"};
        String[] value = {"dj_setting", "send", phonenum, "17", u_token};
        ThreadPoolUtils.getStrFromServer("https://api.app-service.example/api.php", key, value, mhandler,
                new GetHtmlRunnable.CallBack() {
                    @Override
                    public void loadSuccess(Httpbackdata data) {
                        DialogUtil.stopDialog();
                        Toast.makeText(FindJyPassActivity.this, "验证码请求成功", Toast.LENGTH_SHORT).show();
                        // A disabled view gets no clicks, so no second code request can start
                        // until the countdown enables the link again.
                        fjy_huoquyzm.setEnabled(false);
                        fjy_huoquyzm.setTextColor(Color.parseColor("#000000"));
                        // The first tick is sent with no delay, so the label switches to the
                        // countdown right after the success toast.
                        handler.sendEmptyMessage(THE_COUNTDOWN);
                    }

                    @Override
                    public void loadError(String error) {
                        DialogUtil.stopDialog();
                        Toast.makeText(FindJyPassActivity.this, error, Toast.LENGTH_SHORT).show();

                    }
                });
    }

    //初始化参数
    public void initdata() {
        DialogUtil.showLoadingDialog(this);
        String[] key = {"mod", "action", "u_token"};
        String[] value = {"dj_setting", "editPassInit", u_token};
        ThreadPoolUtils.getStrFromServer("https://api.app-service.example/api.php", key, value, mhandler,
                new GetHtmlRunnable.CallBack() {
                    @Override
                    public void loadSuccess(Httpbackdata data) {
                        DialogUtil.stopDialog();
                        // The hint shows whatever text the server returns under "title", while the
                        // value under "phone" is kept for sendyzm.
                        fsjy_phone.setText(data.getDataMapValueByKey("title"));
                        phonenum = data.getDataMapValueByKey("phone");
                    }

                    @Override
                    public void loadError(String error) {
                        DialogUtil.stopDialog();
                        showLong(error);
                    }
                });
    }

    //确定修改
    public void submit(String yanzhengma, String newpass, String qrpass) {
        DialogUtil.showLoadingDialog(this);
        String[] key = {"mod", "action", "u_token", "pass1", "pass2", "code", "type", "businessId"};
        // Values pair with key by index, so both arrays must keep the same order and length;
        // newpass is sent as pass1 and qrpass as pass2.
        String[] value = {"dj_setting", "editPassSubmit", u_token, newpass, qrpass, yanzhengma, "tradePass", "17"};
        ThreadPoolUtils.getStrFromServer("https://api.app-service.example/api.php", key, value, mhandler,
                new GetHtmlRunnable.CallBack() {
                    @Override
                    public void loadSuccess(Httpbackdata data) {
                        DialogUtil.stopDialog();
                        // On success the user lands on PersonCenterActivity, and this screen is
                        // finished so that Back does not return to it.
                        startActivity(new Intent(FindJyPassActivity.this, PersonCenterActivity.class));
                        FindJyPassActivity.this.finish();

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
