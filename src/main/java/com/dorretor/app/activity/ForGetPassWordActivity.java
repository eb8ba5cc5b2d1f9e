/*
 * Resets the login password for a phone number with an SMS code and sends no session token. The
 * phone field may be prefilled from the "phonenum" intent extra. The send-code link and the submit
 * button both check the phone with isChinaPhoneLegal before calling getcode or resetPassword. Each
 * of those calls shows a loading dialog that both of its callbacks close. A successful getcode
 * starts a 60-second handler countdown that keeps the link disabled; a successful resetPassword
 * opens LoginActivity and finishes this screen.
 */
package com.dorretor.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.dorretor.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ForGetPassWordActivity extends CommonActivity {

    private EditText mEt_phonenum;      //输入手机号
    private EditText mEt_yanzhengma;    //输入验证码
    private TextView mTv_getyanzhengma; //点击获取验证码
    private EditText mEt_new_pwd;       //输入新密码
    private TextView mFind_btn_login;   //提交修改密码
    /**
     * Seconds left on the resend countdown; the handler sets it back to 60 at zero so each new
     * code request counts a full minute.
     */
    private int countdown = 60;
    private static final int THE_COUNTDOWN = 1;


    /**
     * Each THE_COUNTDOWN message lowers countdown by one and, while it is above zero, shows the
     * remaining seconds and posts itself again 1000 ms later. Starting from 60, the label shows 59
     * first and 1 last; the next tick enables the link again and restores its label colour.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case THE_COUNTDOWN:
                    countdown--;
                    if (countdown == 0) {
                        mTv_getyanzhengma.setText("获取验证码");
                        mTv_getyanzhengma.setEnabled(true);
                        mTv_getyanzhengma.setTextColor(Color.parseColor("#36a1ff"));
                        countdown = 60;
                    } else {
                        mTv_getyanzhengma.setText("重新获取" + countdown + "秒");
                        handler.sendEmptyMessageDelayed(THE_COUNTDOWN, 1000);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        //调试极光推送的代码
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        initViews();
        //控件赋值
        if (getIntent().hasExtra("phonenum")) {
            mEt_phonenum.setText(getIntent().getStringExtra("phonenum"));
        }
        // Listeners are attached after initViews because their handlers read the looked-up fields.
        initData();
    }

    /**
     * The submit control is cast to TextView, so the layout view only needs to be a TextView or a
     * subclass of it.
     */
    protected void initViews() {
        mEt_phonenum = (EditText) findViewById(R.id.et_phonenum);
        mEt_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
        mTv_getyanzhengma = (TextView) findViewById(R.id.tv_getyanzhengma);
        mEt_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        mFind_btn_login = (TextView) findViewById(R.id.find_btn_login);
    }

    private void initData() {
        //点击提交按钮
        mFind_btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure: empty phone, a phone that
                // fails isChinaPhoneLegal, empty code, then empty password. The text is read from
                // the fields again for each check and for the call.
                if (mEt_phonenum.getText().toString().isEmpty()) {
                    Toast.makeText(ForGetPassWordActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (!isChinaPhoneLegal(mEt_phonenum.getText().toString())) {
                    Toast.makeText(ForGetPassWordActivity.this, "输入手机格式不正确", Toast.LENGTH_SHORT).show();
                } else if (mEt_yanzhengma.getText().toString().isEmpty()) {
                    Toast.makeText(ForGetPassWordActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (mEt_new_pwd.getText().toString().isEmpty()) {
                    Toast.makeText(ForGetPassWordActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    //走访问接口的方法
                    resetPassword(mEt_phonenum.getText().toString(), mEt_yanzhengma.getText().toString(), mEt_new_pwd.getText().toString());

                }
            }
        });
        //点击获取验证码
        mTv_getyanzhengma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field gets its own message before the pattern check, so a blank field
                // never reports a format error.
                if (mEt_phonenum.getText().toString().isEmpty()) {
                    Toast.makeText(ForGetPassWordActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (isChinaPhoneLegal(mEt_phonenum.getText().toString())) {
                    //访问获取验证码接口
                    getcode(mEt_phonenum.getText().toString());

                } else {
                    Toast.makeText(ForGetPassWordActivity.this, "输入手机格式不正确", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //获取验证码
    public void getcode(String phonenum) {
        // This request sends only the phone number, with no session token.
        DialogUtil.showLoadingDialog(this);
        String[] key = {"mod", "action", "phone"};
        String[] value = {"dj_findpass", "send", phonenum};
        ThreadPoolUtils.getStrFromServer("https://api.app-service.example/api.php", key, value, mhandler,
                new GetHtmlRunnable.CallBack() {
                    @Override
                    public void loadSuccess(Httpbackdata data) {
                        DialogUtil.stopDialog();
                        Toast.makeText(ForGetPassWordActivity.this, "验证码请求成功", Toast.LENGTH_SHORT).show();
                        // A disabled view gets no clicks, so no second code request can start
                        // until the countdown ends.
                        mTv_getyanzhengma.setEnabled(false);
                        mTv_getyanzhengma.setTextColor(Color.parseColor("#C7C7C7"));
                        // The first tick is sent with no delay, so the label switches to the
                        // countdown at once.
                        handler.sendEmptyMessage(THE_COUNTDOWN);
                    }

                    @Override
                    public void loadError(String error) {
                        DialogUtil.stopDialog();
                        showLong(error);
                    }
                });

    }

    public void resetPassword(String phonenum, String yanzhengma, String new_pwd) {
        DialogUtil.showLoadingDialog(this);
        String[] key = {"mod", "action", "phone", "code", "pass"};
        // Keys and values pair by index; the new password is sent under "pass" and the code under
        // "code".
        String[] value = {"dj_findpass", "index", phonenum, yanzhengma, new_pwd};
        ThreadPoolUtils.getStrFromServer("https://api.app-service.example/api.php", key, value, mhandler,
                new GetHtmlRunnable.CallBack() {
                    @Override
                    public void loadSuccess(Httpbackdata data) {
                        DialogUtil.stopDialog();
                        Toast.makeText(ForGetPassWordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        // After a successful reset the user is sent to LoginActivity to sign in
                        // again, and this screen finishes so that Back skips it.
                        startActivity(new Intent(ForGetPassWordActivity.this, LoginActivity.class));
                        ForGetPassWordActivity.this.finish();
                    }

                    @Override
                    public void loadError(String error) {
                        DialogUtil.stopDialog();
                        showLong(error);
                    }
                });
    }

    /**
     * Accepts exactly 11 characters: a three-character prefix from the listed groups, then 8
     * digits. For example, "13812345678" matches as "138" followed by "12345678". The 14 prefix
     * passes only as 145 to 149, so "14412345678" fails, and "12812345678" fails too. The pattern
     * is compiled again on every call.
     */
    public static boolean isChinaPhoneLegal(String str) throws PatternSyntaxException {
        String regExp = "^((13[0-9])|(15[0-35-9])|(18[0-9])|(17[0-9])|(14[5-9])|(16[2567])|(19[0-9]))\\d{8}$";
        // matches() must cover the whole input; a null str would make matcher throw a
        // NullPointerException, but both callers pass the field's toString().
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending countdown ticks, which would otherwise keep updating this closed screen.
        handler.removeCallbacksAndMessages(null);
    }
}
