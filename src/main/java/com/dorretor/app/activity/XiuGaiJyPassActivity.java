/*
 * Runs a form that changes the password of type tradePass. On creation it loads a title and a
 * phone number from the server, a tap on the code view asks the server to send a code to that
 * phone, and submit posts the code with both passwords. Every request carries the token read once
 * in onCreate, opens a loading dialog and closes it in both callbacks. After a successful send, a
 * Handler counts down once per second on the code view, which stays disabled until the count
 * reaches zero.
 */
package com.dorretor.app.activity;

import android.annotation.SuppressLint;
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

public class XiuGaiJyPassActivity extends CommonActivity {
    private EditText xgjy_yanzhengma;
    private TextView xgjy_huoquyzm;
    private EditText xgjy_newpass;
    private EditText xgjy_qrpass;
    private Button xgjy_submit;
    private String u_token;
    private String phonenum;
    /**
     * The only message `what` that the countdown Handler acts on.
     */
    private static final int THE_COUNTDOWN = 1;
    /**
     * Seconds left in the countdown; it is decremented before it is shown, so the first tick shows
     * 59, and it goes back to 60 when it reaches zero.
     */
    private int countdown = 60;
    private String yanzhengma;
    private String newpass;
    private String qrpass;
    private TextView xgjy_phone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initdata runs, because every request below sends this token.
        u_token = Global.getUtoken();
        setContentView(R.layout.activity_xiugaijypass);
        initview();
        initdata();
        xgjy_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yanzhengma = xgjy_yanzhengma.getText().toString();
                newpass = xgjy_newpass.getText().toString();
                qrpass = xgjy_qrpass.getText().toString();
                // Only the first empty field gets a toast, and submit runs only when all three
                // fields have text; the two passwords are sent as typed, without being compared
                // here.
                if (yanzhengma.isEmpty()) {
                    Toast.makeText(XiuGaiJyPassActivity.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                } else if (newpass.isEmpty()) {
                    Toast.makeText(XiuGaiJyPassActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
                } else if (qrpass.isEmpty()) {
                    Toast.makeText(XiuGaiJyPassActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
                } else {
                    submit(yanzhengma, newpass, qrpass);
                }
            }
        });
        xgjy_huoquyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendyzm();
            }
        });
    }

    public void initview() {
        xgjy_yanzhengma = (EditText) findViewById(R.id.xgjy_yanzhengma);
        xgjy_huoquyzm = (TextView) findViewById(R.id.xgjy_huoquyzm);
        xgjy_newpass = (EditText) findViewById(R.id.xgjy_newpass);
        xgjy_qrpass = (EditText) findViewById(R.id.xgjy_qrpass);
        xgjy_submit = (Button) findViewById(R.id.xgjy_submit);
        xgjy_phone = (TextView) findViewById(R.id.xgjy_phone);
    }

    /**
     * Sends the phone number stored by initdata with businessId 18. On success it disables the
     * code view and posts the first countdown tick at once; each later tick is scheduled by the
     * Handler itself.
     */
    public void sendyzm() {
        DialogUtil.showLoadingDialog(this);
        String[] paraKeys = new String[]{"mod", "action", "phone", "businessId", "u_token"};
        String[] paraValues = new String[]{"dj_setting", "send", phonenum, "18", u_token};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", paraKeys, paraValues, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata result) {
                DialogUtil.stopDialog();
                Toast.makeText(XiuGaiJyPassActivity.this, "验证码请求成功", Toast.LENGTH_SHORT).show();
                xgjy_huoquyzm.setEnabled(false);
                xgjy_huoquyzm.setTextColor(Color.parseColor("#000000"));
                handler.sendEmptyMessage(THE_COUNTDOWN);
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                Toast.makeText(XiuGaiJyPassActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each THE_COUNTDOWN message decrements countdown. While the count is above zero it shows the
     * remaining seconds and sends itself again one second later; at zero it restores the text,
     * colour and enabled state and resets the count. Starting from 60, the ticks show 59 down to
     * 1, and the view is enabled again about 59 seconds after the send succeeded.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case THE_COUNTDOWN:
                    countdown--;
                    if (countdown != 0) {
                        xgjy_huoquyzm.setText("重新获取" + countdown + "秒");
                        handler.sendEmptyMessageDelayed(THE_COUNTDOWN, 1000);
                    } else {
                        xgjy_huoquyzm.setText("获取验证码");
                        xgjy_huoquyzm.setEnabled(true);
                        xgjy_huoquyzm.setTextColor(Color.parseColor("#36a1ff"));
                        countdown = 60;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fills the phone view with the response's title and keeps its phone value for sendyzm; on
     * error only a long message is shown.
     */
    public void initdata() {
        DialogUtil.showLoadingDialog(this);
        String[] paraKeys = new String[]{"mod", "action", "u_token"};
        String[] paraValues = new String[]{"dj_setting", "editPassInit", u_token};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", paraKeys, paraValues, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata result) {
                DialogUtil.stopDialog();
                xgjy_phone.setText(result.getDataMapValueByKey("title"));
                phonenum = result.getDataMapValueByKey("phone");
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }

    /**
     * Sends newpass as pass1, qrpass as pass2 and the code as code, with type tradePass and
     * businessId 18. On success it opens PersonCenterActivity; on failure it shows the server's
     * message and leaves the typed fields as they are.
     */
    public void submit(String yanzhengma, String newpass, String qrpass) {
        DialogUtil.showLoadingDialog(this);
        String[] paraKeys = new String[]{"mod", "action", "u_token", "pass1", "pass2", "code", "type", "businessId"};
        String[] paraValues = new String[]{"dj_setting", "editPassSubmit", u_token, newpass, qrpass, yanzhengma, "tradePass", "18"};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", paraKeys, paraValues, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata result) {
                DialogUtil.stopDialog();
                // finish() keeps Back from returning to this screen.
                startActivity(new Intent(XiuGaiJyPassActivity.this, PersonCenterActivity.class));
                XiuGaiJyPassActivity.this.finish();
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
