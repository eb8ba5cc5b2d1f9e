/*
 * Signs a user in with a mobile number and an SMS code. The code button calls verificationCode,
 * which asks the server to send a code. On success it disables the button and starts a
 * once-per-second countdown run by the handler field. The login button checks the inputs in a
 * fixed order and then calls loginRequest, whose success callback stores the returned user fields
 * through Global and closes the screen. The countdown value is shared between the handler and the
 * button state, and onDestroy clears pending ticks.
 */
package com.dorretor.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.dorretor.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class MoblieLoginActivity extends CommonActivity {

    private EditText et_mobile_num  ;
    private EditText et_mobile_putma ;
    private Button   btn_login ;
    private TextView tv_huoqu_ma     ;
    private LinearLayout  ll_login  ;


    /**
     * Seconds left before a new code can be requested. The handler lowers it before each display
     * and sets it back to 60 when it reaches 0, so every new request starts from 60.
     */
    private int countdown=60;
    /**
     * The message code that drives one countdown step through the handler.
     */
    private static final int THE_COUNTDOWN =1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置极光推送
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        //设置键盘模式
         getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_moblielogin);
        // Views must be bound before initData, because the listeners it sets read these fields.
        initViews();
        initData();
    }



    private void initViews() {
        et_mobile_num = (EditText)findViewById(R.id.et_mobile_num);//手机号
        et_mobile_putma  = (EditText)findViewById(R.id.et_mobile_putma);  //输入验证码
        btn_login  = (Button)findViewById(R.id.btn_login);
        tv_huoqu_ma = (TextView)findViewById(R.id.tv_huoqu_ma);
        ll_login = (LinearLayout)findViewById(R.id.ll_login);
    }

    private void initData() {


        //获取短信验证码
        tv_huoqu_ma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                verificationCode();
            }
        });
        //登录
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_mobile_num.getText().toString();
                String code= et_mobile_putma.getText().toString();
                // The checks run in order (empty number, number format, empty code), and only the
                // first failure is shown. The request is sent only when all three pass.
                if(!phone.isEmpty()){
                    if(isChinaPhoneLegal(phone)){
                       if(!code.isEmpty()){
                           loginRequest(phone,code);
                       }else{
                           Toast.makeText(MoblieLoginActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                       }
                    }else{
                        Toast.makeText(MoblieLoginActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();

                    }
                }else{
                    Toast.makeText(MoblieLoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * 判断手机号格式
     */
    public static boolean isChinaPhoneLegal(String str) throws PatternSyntaxException {
        // Matches exactly 11 digits: a three-digit prefix from the listed ranges followed by eight
        // more digits. For example, 13812345678 passes (13 then 8). 15412345678 fails because the
        // 15 range skips 4. A 10-digit number fails the eight-digit tail.
        String regExp = "^((13[0-9])|(15[0-35-9])|(18[0-9])|(17[0-9])|(14[5-9])|(16[2567])|(19[0-9]))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 手机号验证码登录
     *
     */
    private void loginRequest(String phone,String code){
        // Both callbacks close this dialog, so every outcome of the request ends it.
        DialogUtil.showLoadingDialog(this);

        String keys[] = {"mod", "action", "mobile", "code"};

        String vales[] = {
                "zx_login",
                "login",
                phone,
                code

        };

        ThreadPoolUtils.getStrFromServer("https://service.example/api.php", keys, vales, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();

                // Switches Global's current user to the returned id before the profile fields are
                // written to preferences.
                Global.changeLoginUser(data.getDataMapValueByKey("id"));

                SharePreferenceUserUtil spu = Global.getSpUserUtil();
                spu.setCredUserId(data.getDataMapValueByKey("id"));
                spu.setCredUseName(data.getDataMapValueByKey("u_username"));
                spu.setCredUseShowName(data.getDataMapValueByKey("showname"));
                spu.setCredUseMobile(data.getDataMapValueByKey("u_phone"));
                spu.setCredAc(data.getDataMapValueByKey("u_token"));
                spu.setCredUserPassWrod(data.getDataMapValueByKey("u_trade_password"));
                spu.setCredUserAvatar(data.getDataMapValueByKey("u_avatar"));

                spu.setIsCompany(data.getDataMapValueByKey("is_company"));


                //根据 hasdk 决定是否显示引导
                if(data.getDataMapValueByKey("hasdk").equals("0")){
                    Global.getSpGlobalUtil().setGuideShowNext(true);
                }else if(data.getDataMapValueByKey("hasdk").equals("1")){
                    Global.getSpGlobalUtil().setGuideShowNext(false);
                }

                Toast.makeText(MoblieLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                // Closing the screen returns to whichever screen opened the login.
                finish();
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                Toast.makeText(MoblieLoginActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * 获取验证码
     */
    private void verificationCode(){
        DialogUtil.showLoadingDialog(this);

        // The number is sent exactly as typed, with no local check. Any rejection comes back
        // through loadError as a toast.
        final String phone = et_mobile_num.getText().toString();

        String keys[] = {"mod", "action", "phone"};

        String vales[] = {
                "zx_login",
                "code",
                phone
        };
        ThreadPoolUtils.getStrFromServer("https://service.example/api.php", keys, vales, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                Toast.makeText(MoblieLoginActivity.this, "验证码请求成功", Toast.LENGTH_SHORT).show();
                // Disabling the text view blocks a second request until the countdown ends and
                // enables it again.
                tv_huoqu_ma.setEnabled(false);//改为不可点击
                tv_huoqu_ma.setTextColor(Color.parseColor("#C7C7C7"));//修改验证码文本颜色
                // The first tick runs at once, so the label shows 59 right away. Each later tick
                // is posted 1000 ms after the previous one.
                handler.sendEmptyMessage(THE_COUNTDOWN);

            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                Toast.makeText(MoblieLoginActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case THE_COUNTDOWN://验证码定时器
                    // Trace from 60: the first tick shows 59, and after 59 ticks the value reaches
                    // 0. That restores the label, colour and click and resets the value to 60, so
                    // the label counts from 59 down to 1.
                    countdown--;
                    if(countdown!=0){
                        tv_huoqu_ma.setText("重新获取"+countdown+"秒");
                        handler.sendEmptyMessageDelayed(THE_COUNTDOWN, 1000);
                    }else{
                        tv_huoqu_ma.setText("获取验证码");
                        tv_huoqu_ma.setEnabled(true);
                        tv_huoqu_ma.setTextColor(Color.parseColor("#36a1ff"));
                        countdown=60;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending countdown ticks, which would otherwise keep updating this closed screen.
        handler.removeCallbacksAndMessages(null);
    }
}
