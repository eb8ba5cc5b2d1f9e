/*
 * Lets the user set a trading password confirmed by an SMS code. onCreate reads the token, binds
 * the views, and initdata fetches a title to show and the phone number that sendyzm later sends
 * the code to. Tapping the code link calls sendyzm; on success the link is disabled and the
 * handler counts down once a second, restoring the link when the count reaches zero. Tapping
 * submit checks that the code and both password fields are non-empty and then posts them through
 * submit, which opens PersonCenterActivity and finishes this screen on success. Each request shows
 * the loading dialog before the call and stops it in both callbacks.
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

public class SetJyPassActivity extends CommonActivity {
    /**
     * Session token read once in onCreate and sent with every request from this screen.
     */
    private String u_token;
    private EditText jy_yanzhengma;
    private TextView jy_huoquyzm;
    private EditText jy_newpass;
    private EditText jy_qrpass;
    private Button jy_submit;
    private String yanzhengma;
    private String newpass;
    private String qrpass;
    private TextView sjy_phone;
    /**
     * Filled only by initdata's success callback; until then it is null, and sendyzm sends it as
     * it is.
     */
    private String phonenum;
    private static final int THE_COUNTDOWN = 1;  //倒计时消息
    /**
     * Seconds left before another code can be requested; the handler decrements it before showing
     * it and sets it back to 60 when it reaches 0.
     */
    private int countdown = 60;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        u_token = Global.getUtoken();
        setContentView(R.layout.activity_setjypass);
        // initview must run before initdata and the listeners below, because all of them use the
        // views it looks up.
        initview();
        initdata();
        jy_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yanzhengma=jy_yanzhengma.getText().toString();
                newpass=jy_newpass.getText().toString();
                qrpass=jy_qrpass.getText().toString();
                // The checks run in order and only the first empty field is reported; nothing is
                // sent until all three are filled.
                if (yanzhengma.isEmpty()){
                    Toast.makeText(SetJyPassActivity.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                }else if (newpass.isEmpty()){
                    Toast.makeText(SetJyPassActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
                }else if (qrpass.isEmpty()){
                    Toast.makeText(SetJyPassActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
                }else {
                    submit(yanzhengma,newpass,qrpass);
                }

            }
        });
        jy_huoquyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendyzm();
            }
        });
    }

    public void initview(){
        jy_yanzhengma=(EditText)findViewById(R.id.jy_yanzhengma);
          jy_huoquyzm=(TextView)findViewById(R.id.jy_huoquyzm);
          jy_newpass=(EditText)findViewById(R.id.jy_newpass);
          jy_qrpass=(EditText)findViewById(R.id.jy_qrpass);
          jy_submit=(Button)findViewById(R.id.jy_submit);
          sjy_phone=(TextView)findViewById(R.id.sjy_phone);

    }


    /**
     * 调用接口 获得验证码
     */
    public void sendyzm(){
        DialogUtil.showLoadingDialog(this);
        String[] keys={"mod","action","phone","businessId","u_token"};
        // The phone value is whatever initdata stored, sent with the same token as the other
        // requests.
        String[] vals={"dj_setting","send",phonenum,"19",u_token};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata httpbackdata) {
                DialogUtil.stopDialog();
                Toast.makeText(SetJyPassActivity.this, "验证码请求成功", Toast.LENGTH_SHORT).show();
                // Disabling the link blocks new code requests while the countdown runs; the
                // handler's zero branch enables it again.
                jy_huoquyzm.setEnabled(false);
                jy_huoquyzm.setTextColor(Color.parseColor("#000000"));
                // Starts the countdown at once; each later tick is posted by the handler itself
                // one second after the previous one.
                handler.sendEmptyMessage(THE_COUNTDOWN);
            }

            @Override
            public void loadError(String s) {
                DialogUtil.stopDialog();
                Toast.makeText(SetJyPassActivity.this, s, Toast.LENGTH_SHORT).show();

            }
        });


    }


    /**
     * 获取验证码 倒计时
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case THE_COUNTDOWN:
                    // Decrement comes first, so the first tick turns 60 into 59 and the label
                    // counts from 59 down to 1 before the reset branch runs about 59 seconds
                    // later.
                    --countdown;
                    if (countdown != 0) {
                        jy_huoquyzm.setText("重新获取" + countdown + "秒");
                        // Re-posting only while the count is non-zero is what ends the loop; the
                        // zero branch posts nothing.
                        handler.sendEmptyMessageDelayed(THE_COUNTDOWN,1000);
                    }

                    else if (countdown == 0) {
                        jy_huoquyzm.setText("获取验证码");
                        jy_huoquyzm.setEnabled(true);
                        jy_huoquyzm.setTextColor(Color.parseColor("#36a1ff"));
                        // Resetting to 60 lets the next successful code request start a full
                        // countdown again.
                        countdown = 60;
                    }

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 获取手机号码
     */
    public  void initdata(){
        DialogUtil.showLoadingDialog(this);
        String[] keys={"mod","action","u_token"};
        String[] vals={"dj_setting","editPassInit",u_token};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata httpbackdata) {
                DialogUtil.stopDialog();
                // title is only displayed, while phone is kept for sendyzm.
                sjy_phone.setText(httpbackdata.getDataMapValueByKey("title"));
                phonenum=httpbackdata.getDataMapValueByKey("phone");
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);

            }
        });

    }

    /**
     * 提交修改内容
     */

    public  void submit(String code,String pass1, String pass2){
        DialogUtil.showLoadingDialog(this);
        String[] keys={"mod","action","u_token","pass1","pass2","code","type","businessId"};
        // Both password entries are sent as pass1 and pass2 together with the code and the fixed
        // type value tradePass.
        String[] vals={"dj_setting","editPassSubmit",u_token,pass1,pass2,code,"tradePass","19"};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata httpbackdata) {
                DialogUtil.stopDialog();
                // On success the user goes to PersonCenterActivity and this form is finished, so
                // back does not return to it.
                startActivity(new Intent(SetJyPassActivity.this,PersonCenterActivity.class));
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
