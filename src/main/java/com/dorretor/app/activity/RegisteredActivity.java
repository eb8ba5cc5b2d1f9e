/*
 * Runs the phone-number registration form: it loads the agreement text and link, requests a
 * verification code and submits the registration. onCreate binds the views before chushihua and
 * initdata use them. Four text watchers copy the phone, code and both password fields into shared
 * members, and they enable the register button only while all four are non-empty.
 * registeredRequest sends those copied values. A successful code request starts a countdown driven
 * by handler messages, and a successful registration stores the returned account fields in user
 * preferences and opens MapViewActivity.
 */
package com.dorretor.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.base.config.SharePreferenceUserUtil;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.dorretor.app.R;

public class RegisteredActivity extends CommonActivity {
    private LinearLayout mLl_login3;
    /**
     * 返回按钮
     */
    private LinearLayout ll_fanhui11;
    /**
     * 登录按钮
     */
    private TextView mRegist_tv_regist;

    /**
     * Message code for a countdown tick; it is the only what value the handler acts on.
     */
    private static final int THE_COUNTDOWN = 1;
    private LinearLayout mLl_login2;
    private TextView mLogin_imageView;
    private TextView mRe_tv_huoqu_ma;
    private EditText mEt_huoqu_code;
    private EditText mLogin_et_user;
    private EditText mLogin_et_passwd;
    private EditText mLogin_et_qrpasswd;
    /**
     * Register button; the text watchers set its enabled state and its look.
     */
    private TextView mregist_tv_resist;
    /**
     * Copies of the form fields. Each text watcher writes them and registeredRequest reads them;
     * they stay null until a watcher has run.
     */
    private String mPass1;
    private String mPass2;
    private String phone;
    private String mCode;
    private TextView regist_xieyi;
    /**
     * 计时器
     */
    private int countdown = 60;
    private Boolean isShowPassword = false;

    /**
     * Created on the main thread, so ticks run there and can touch the views directly. Trace:
     * countdown starts at 60, and the first tick makes it 59 and shows 重新获取59秒. Each later tick
     * follows 1000 ms after the previous one. The tick that reaches 0 restores the button instead
     * of scheduling another, about 59 seconds after the code was sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case THE_COUNTDOWN:
                    countdown--;
                    if (countdown != 0) {
                        mRe_tv_huoqu_ma.setText("重新获取" + countdown + "秒");
                        mRe_tv_huoqu_ma.setTextColor(Color.parseColor("#a8a8a8"));
                        // Each tick schedules the next one, so the chain keeps going until
                        // countdown reaches 0.
                        handler.sendEmptyMessageDelayed(THE_COUNTDOWN, 1000);
                    } else {
                        mRe_tv_huoqu_ma.setText("获取验证码");
                        mRe_tv_huoqu_ma.setEnabled(true);
                        mRe_tv_huoqu_ma.setTextColor(Color.parseColor("#00c5a7"));
                        // Reset so that the next successful code request counts down from 60
                        // again.
                        countdown = 60;
                    }
                    break;

                default:
                    break;
            }
        }
    };



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered);
        // The push SDK is put in debug mode and initialized before the views are bound.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // initview must run first, because chushihua's callback writes to regist_xieyi and
        // initdata attaches listeners to the bound views.
        initview();
        chushihua();
        initdata();
    }

    private void chushihua() {
        // Fetches the registration page data; the dialog is stopped on both outcomes.
        DialogUtil.showLoadingDialog(this);
        String[] keys={"mod","action"};
        String[] vals={"dj_register","index"};
        ThreadPoolUtils.getStrFromServer("https://server.example/api.php", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
                DialogUtil.stopDialog();
                regist_xieyi.setText(data.getDataMapValueByKey("agreement"));
                // The click handler is attached only after a successful load, so on failure the
                // agreement view has none. It opens the returned link through Global.parseUrlShow.
                regist_xieyi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Global.parseUrlShow(data.getDataMapValueByKey("link"),RegisteredActivity.this);
                    }
                });
            }
            @Override
            public void loadError(String error) {
               // On failure the error is shown and the agreement text stays as the layout set it.
               DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }

    public void initview() {
        mLl_login3 = (LinearLayout) findViewById(R.id.ll_login3);
        ll_fanhui11 = (LinearLayout) findViewById(R.id.ll_fanhui11);
        mLogin_imageView = (TextView) findViewById(R.id.login_imageView);
        mLogin_et_user = (EditText) findViewById(R.id.login_et_user);
        mEt_huoqu_code = (EditText) findViewById(R.id.et_huoqu_code);
        mRe_tv_huoqu_ma = (TextView) findViewById(R.id.re_tv_huoqu_ma);
        mLogin_et_passwd = (EditText) findViewById(R.id.login_et_passwd);
        mLogin_et_qrpasswd = (EditText) findViewById(R.id.login_et_qrpasswd);
        mregist_tv_resist = (TextView) findViewById(R.id.regist_tv_resist);
        mLl_login2 = (LinearLayout) findViewById(R.id.ll_login2);
        mRegist_tv_regist = (TextView) findViewById(R.id.regist_tv_regist);
        regist_xieyi = (TextView) findViewById(R.id.regist_xieyi);
    }

    public void initdata() {

        //返回
        ll_fanhui11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisteredActivity.this.finish();
            }
        });


        //登录
        mRegist_tv_regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RegisteredActivity.this, LoginActivity.class));
                // Finishing here keeps the registration screen out of the back stack once the
                // login screen is open.
                finish();
            }
        });

        /*
         * 获取验证码
         * */
        mRe_tv_huoqu_ma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a countdown runs this button is disabled, so it cannot fire again until
                // the tick that reaches 0 re-enables it.
                verificationCode();

            }
        });


         /*
         * 注册
         * */
        mregist_tv_resist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the values the watchers last copied, not a fresh read of the fields.
                registeredRequest();

            }
        });
        //文本框监听事件
        editTextListener();
    }

    /*
    * 文本框是否为空
    * */
    private void editTextListener() {
        // All four watchers run the same check. Each one re-reads every field, so the button
        // reflects the whole form whichever field changed. For example, with all four fields
        // filled, clearing the code field makes mCode empty, so the button is disabled and shows
        // grey text on the f3f4f5 background.
        mLogin_et_user.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.e("editTextListener", "aaaaaaaaaa");
                mPass1 = mLogin_et_passwd.getText().toString();
                mPass2 = mLogin_et_qrpasswd.getText().toString();
                phone = mLogin_et_user.getText().toString();
                mCode = mEt_huoqu_code.getText().toString();
                if (phone.isEmpty()==false&&
                        mCode.isEmpty()==false&&
                        mPass1.isEmpty()==false&&
                        mPass2.isEmpty()==false){
                    Logger.e("editTextListener","1111111111");
                    mregist_tv_resist.setEnabled(true);
                    mregist_tv_resist.setTextColor(Color.parseColor("#FFFFFF"));
                    mregist_tv_resist.setBackgroundResource(R.drawable.shape_tv_anniu);
                }else {
                    mregist_tv_resist.setEnabled(false);
                    mregist_tv_resist.setTextColor(Color.parseColor("#999999"));
                    mregist_tv_resist.setBackgroundResource(R.color.f3f4f5);
                }
            }
        });

        // Same check as the phone watcher, triggered by edits to the code field.
        mEt_huoqu_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.e("editTextListener", "bbbbbbbbbbbbb");
                mPass1 = mLogin_et_passwd.getText().toString();
                mPass2 = mLogin_et_qrpasswd.getText().toString();
                phone = mLogin_et_user.getText().toString();
                mCode = mEt_huoqu_code.getText().toString();
                if (phone.isEmpty()==false&&
                        mCode.isEmpty()==false&&
                        mPass1.isEmpty()==false &&
                        mPass2.isEmpty()==false ){
                    Logger.e("editTextListener", "2222222222222");
                    mregist_tv_resist.setEnabled(true);
                    mregist_tv_resist.setTextColor(Color.parseColor("#FFFFFF"));
                    mregist_tv_resist.setBackgroundResource(R.drawable.shape_tv_anniu);
                }else {
                    mregist_tv_resist.setEnabled(false);
                    mregist_tv_resist.setTextColor(Color.parseColor("#999999"));
                    mregist_tv_resist.setBackgroundResource(R.color.f3f4f5);
                }
            }
        });
        // Same check, triggered by the password field.
        mLogin_et_passwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.e("editTextListener", "ccccccccccc");
                mPass1 = mLogin_et_passwd.getText().toString();
                mPass2 = mLogin_et_qrpasswd.getText().toString();
                phone = mLogin_et_user.getText().toString();
                mCode = mEt_huoqu_code.getText().toString();
                if (phone.isEmpty()==false&&
                        mCode.isEmpty()==false&&
                        mPass1.isEmpty()==false &&
                        mPass2.isEmpty()==false ){
                    Logger.e("editTextListener","33333333");
                    mregist_tv_resist.setEnabled(true);
                    mregist_tv_resist.setTextColor(Color.parseColor("#FFFFFF"));
                    mregist_tv_resist.setBackgroundResource(R.drawable.shape_tv_anniu);
                }else {
                    mregist_tv_resist.setEnabled(false);
                    mregist_tv_resist.setTextColor(Color.parseColor("#999999"));
                    mregist_tv_resist.setBackgroundResource(R.color.f3f4f5);
                }
            }
        });

        // Same check, triggered by the confirmation field; the two passwords are not compared
        // locally.
        mLogin_et_qrpasswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.e("editTextListener", "ddddddddddddddd");
                mPass1 = mLogin_et_passwd.getText().toString();
                mPass2 = mLogin_et_qrpasswd.getText().toString();
                phone = mLogin_et_user.getText().toString();
                mCode = mEt_huoqu_code.getText().toString();
                if (phone.isEmpty()==false&&
                        mCode.isEmpty()==false&&
                        mPass1.isEmpty()==false &&
                        mPass2.isEmpty()==false ){
                    Logger.e("editTextListener","444444444");
                    mregist_tv_resist.setEnabled(true);
                    mregist_tv_resist.setTextColor(Color.parseColor("#FFFFFF"));
                    mregist_tv_resist.setBackgroundResource(R.drawable.shape_tv_anniu);
                }else {
                    mregist_tv_resist.setEnabled(false);
                    mregist_tv_resist.setTextColor(Color.parseColor("#999999"));
                    mregist_tv_resist.setBackgroundResource(R.color.f3f4f5);
                }
            }
        });
    }

    /**
     * 注册请求
     */
    private void registeredRequest() {
        DialogUtil.showLoadingDialog(this);
        String[] keys={"mod","action","pass1","pass2","phone","code","p_phone","only_id"};
        // Both passwords, the phone and the code come from the watcher copies. p_phone is sent
        // empty, and only_id comes from the stored getEncryption value.
        String[] vals={"dj_register","register",mPass1,mPass2,phone,mCode,"",Global.getSpGlobalUtil().getEncryption()};
        ThreadPoolUtils.getStrFromServer("https://server.example/api.php", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
               DialogUtil.stopDialog();
                    // The returned id switches the global login user and is also saved as the cred
                    // user id. u_token is saved under both the Cred and the Ddle access setters.
                    Global.changeLoginUser(data.getDataMapValueByKey("id"));
                    SharePreferenceUserUtil spu = Global.getSpUserUtil();
                    spu.setCredUserId(data.getDataMapValueByKey("id"));
                    spu.setDdleUserId(data.getDataMapValueByKey("uid"));
                    spu.setCredUseName(data.getDataMapValueByKey("u_username"));
                    spu.setCredUseShowName(data.getDataMapValueByKey("showname"));
                    spu.setCredUseMobile(data.getDataMapValueByKey("u_phone"));
                    spu.setCredAc(data.getDataMapValueByKey("u_token"));
                    spu.setDdleAc(data.getDataMapValueByKey("u_token"));
                    spu.setCredUserPassWrod(data.getDataMapValueByKey("u_trade_password"));
                    spu.setCredUserAvatar(data.getDataMapValueByKey("u_avatar"));
                    spu.setIsCompany(data.getDataMapValueByKey("is_company"));
                    Toast.makeText(RegisteredActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    // After the account is saved, the user goes straight to MapViewActivity and
                    // this form is closed.
                    startActivity(new Intent(RegisteredActivity.this, MapViewActivity.class));
                    finish();
            }

            @Override
            public void loadError(String error) {
               DialogUtil.stopDialog();
                // The dialog is stopped and the error is toasted; the form keeps its input for
                // another try.
                Toast.makeText(RegisteredActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
    *调用验证码
    * */
    private void verificationCode() {
        DialogUtil.showLoadingDialog(this);
        // The phone is read straight from the field here instead of from the phone member, which
        // is null until a watcher has run.
        String phone = mLogin_et_user.getText().toString();
        String[] keys={"mod","action","phone"};
        String[] vals={"dj_register","code",phone};
        ThreadPoolUtils.getStrFromServer("https://server.example/api.php", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                    showLong("验证码已发送");
                    // The button is disabled and greyed before the first tick, so a second request
                    // cannot be sent during the countdown.
                    mRe_tv_huoqu_ma.setEnabled(false);
                    mRe_tv_huoqu_ma.setTextColor(Color.parseColor("#a8a8a8"));
                    // The first tick is immediate, so the label changes to 59 seconds right away.
                    handler.sendEmptyMessage(THE_COUNTDOWN);

            }

            @Override
            public void loadError(String error) {
               DialogUtil.stopDialog();
                // On failure the button stays enabled and no countdown starts.
                Toast.makeText(RegisteredActivity.this, error, Toast.LENGTH_SHORT).show();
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
