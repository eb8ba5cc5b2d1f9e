/*
 * Shows a login screen and checks that account and password are filled in. It then posts them,
 * with a device value, to the server on a pooled thread; on success the returned user fields are
 * saved into the user preferences and the screen closes. onCreate binds the views, wires the click
 * handlers and starts listening to the soft keyboard. The keyboard listener reads bottomHeight,
 * which a posted task measures after the first layout, and either hides the bottom block or pulls
 * the content up by a negative top margin, undoing both when the keyboard closes. A loading dialog
 * covers the request and is stopped in both callbacks.
 */
package com.dorretor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.base.config.SharePreferenceUserUtil;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.dorretor.app.R;
import com.dorretor.app.bean.KeyBoardHelper;

/**
 * 登录
 */

public class LoginActivity extends CommonActivity {

    private LinearLayout ll_fanhui;
    private EditText mLogin_et_user, mLogin_et_passwd;
    private TextView mLogin_tv_login, mLogin_tv_regist, mLogin_tv_forgettpass;
    private ImageView qr_iv_shown;
    private LinearLayout qr_ll_shown;
    /**
     * Starts false to match the password field's hidden input type; the toggle handler below flips
     * it on each tap.
     */
    private Boolean isShowPassword = false;

    private KeyBoardHelper boardHelper;
    private LinearLayout layoutContent;
    /**
     * Height of the bottom block in pixels; it stays 0 until the task posted in onCreate runs
     * after the first layout pass.
     */
    private int bottomHeight;
    private LinearLayout layoutBottom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        /**
         * 添加极光推送
         */
        JPushInterface.setDebugMode(true);
        // Debug mode is set before init so that it already applies while the push library starts
        // up.
        JPushInterface.init(this);
        /**
         * 键盘收放监听
         */
        boardHelper = new KeyBoardHelper(this);
        boardHelper.onCreate();
        // The listener field is assigned when the object is constructed, before onCreate runs, so
        // it is not null here.
        boardHelper.setOnKeyBoardStatusChangeListener(onKeyBoardStatusChangeListener);
        initview();
        initdata();
        layoutBottom = (LinearLayout) findViewById(R.id.ll_login2);
        layoutContent = (LinearLayout) findViewById(R.id.ll_login3);
        //获取键盘弹起布局高度
        layoutBottom.post(new Runnable() {
            @Override
            public void run() {
                // getHeight returns 0 before the view is laid out, so the read is deferred with
                // post. If the keyboard pops before this runs, bottomHeight is still 0 and the
                // content is shifted up by the full keyboard height.
                bottomHeight = layoutBottom.getHeight();
            }
        });
    }

    public void initview() {

        qr_iv_shown = (ImageView) findViewById(R.id.lg_iv_shown);
        qr_ll_shown = (LinearLayout) findViewById(R.id.lg_ll_shown);
        ll_fanhui = (LinearLayout) findViewById(R.id.ll_fanhui);
        mLogin_et_user = (EditText) findViewById(R.id.login_et_user);
        mLogin_et_passwd = (EditText) findViewById(R.id.login_et_passwd);
        mLogin_tv_login = (TextView) findViewById(R.id.login_tv_login);
        mLogin_tv_regist = (TextView) findViewById(R.id.login_tv_regist);
        mLogin_tv_forgettpass = (TextView) findViewById(R.id.login_tv_forgettpass);

    }

    public void initdata() {
        //登录
        mLogin_tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = mLogin_et_user.getText().toString();
                String password = mLogin_et_passwd.getText().toString();
                //判断输入是否为空
                if (account.isEmpty() || password.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    login(account, password);//请求后台服务器的数据
                }
            }
        });
        //注册
        mLogin_tv_regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisteredActivity.class));//跳转到注册界面
                // Finishing removes this screen from the back stack, so Back from the register
                // screen does not return here.
                finish();
            }
        });
        //忘记密码
        mLogin_tv_forgettpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForGetPassWordActivity.class));//跳转到忘记密码界面
                // Same as for register: Back from the forgot-password screen skips this finished
                // screen.
                finish();
            }
        });
        /*
        是否展示密码的点击事件
         */
        qr_ll_shown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips isShowPassword and swaps icon and input type together, so the
                // three stay paired.
                if (isShowPassword == true) {
                    qr_iv_shown.setImageResource(R.drawable.zhnegyan);
                    mLogin_et_passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isShowPassword = false;
                } else {
                    qr_iv_shown.setImageResource(R.drawable.biyan);
                    mLogin_et_passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isShowPassword = true;
                }
            }
        });
        // Closes the screen without logging in.
        ll_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private KeyBoardHelper.OnKeyBoardStatusChangeListener onKeyBoardStatusChangeListener = new KeyBoardHelper.OnKeyBoardStatusChangeListener() {

        @Override
        public void OnKeyBoardPop(int keyBoardheight) {

            // Example: bottomHeight 600 with a keyboard of 400 only hides the bottom block and
            // leaves margins alone. bottomHeight 300 with a keyboard of 800 gives margin_top -500,
            // pulling the content up by 500 pixels. Equal heights give a margin of 0.
            if (bottomHeight > keyBoardheight) {
                //布局不改变,只隐藏底部logo
                layoutBottom.setVisibility(View.GONE);
            } else {
                int margin_top = bottomHeight - keyBoardheight;
                //修改顶部边距
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                lp.topMargin = margin_top;
                layoutContent.setLayoutParams(lp);
            }

        }

        @Override
        public void OnKeyBoardClose(int oldKeyBoardheight) {
            // Undoes either branch of OnKeyBoardPop; both checks run because the pop could have
            // taken either branch.
            if (layoutBottom.getVisibility() != View.VISIBLE) {
                //底部logo恢复显示
                layoutBottom.setVisibility(View.VISIBLE);
            }
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
            // setLayoutParams is called only when the margin actually changed, which avoids a
            // needless layout request.
            if (lp.topMargin != 0) {
                lp.topMargin = 0;
                layoutContent.setLayoutParams(lp);
            }

        }
    };

    //服务器登录
    public void login(String account, String password) {
        DialogUtil.showLoadingDialog(this);
        // vkey and vval are parallel arrays: each key is sent with the value at the same index, so
        // both must keep the same length and order.
        String[] vkey = {"mod", "action", "phone", "pass" ,"only_id"};
        String[] vval = {"dj_login", "login", account, password ,Global.getSpGlobalUtil().getEncryption()};
        // The request runs through the thread pool and reports back through the activity's
        // mhandler and the callback below.
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", vkey, vval, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata httpbackdata) {
                DialogUtil.stopDialog();
                // The returned id is used twice: it becomes the current login user and is also
                // stored in the preferences just below.
                Global.changeLoginUser(httpbackdata.getDataMapValueByKey("id"));
                SharePreferenceUserUtil spu = Global.getSpUserUtil();
                spu.setCredUserId(httpbackdata.getDataMapValueByKey("id"));
                spu.setDdleUserId(httpbackdata.getDataMapValueByKey("uid"));
                spu.setCredUseName(httpbackdata.getDataMapValueByKey("u_username"));
                spu.setCredUseShowName(httpbackdata.getDataMapValueByKey("showname"));
                spu.setCredUseMobile(httpbackdata.getDataMapValueByKey("u_phone"));
                spu.setCredAc(httpbackdata.getDataMapValueByKey("u_token"));
                // The same u_token value is written through both token setters.
                spu.setDdleAc(httpbackdata.getDataMapValueByKey("u_token"));
                spu.setCredUserPassWrod(httpbackdata.getDataMapValueByKey("u_trade_password"));
                spu.setCredUserAvatar(httpbackdata.getDataMapValueByKey("u_avatar"));
                spu.setIsCompany(httpbackdata.getDataMapValueByKey("is_company"));
                spu.setIsNeedReLogin(false);
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                // The screen closes only on success; on error it stays open with the typed values,
                // so the user can try again.
                finish();
            }

            @Override
            public void loadError(String s) {
                // Both callbacks close the loading dialog opened at the start of login, so none
                // is left open.
                DialogUtil.stopDialog();
                // The error text passed to the callback is shown unchanged.
                Toast.makeText(LoginActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        });


    }

}
