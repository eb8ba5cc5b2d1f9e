/*
 * Shows the fee breakdown for one order and lets the driver settle it online or in cash. onCreate
 * reads the "order_id" extra, binds the views and calls initdata, which fills the fee lines and
 * stores the server total in baseTotal. The TextWatcher on the other-fee field recomputes the
 * shown total from baseTotal as the user types. Both payment paths post "dj_changestatus" with the
 * typed other fee and the shown total, and close the screen on success. Online pays straight away,
 * while cash first asks in setDialog whether the money was received.
 */
package com.dorretor.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.dorretor.app.R;

import java.math.BigDecimal;

/**
 * 价格明细
 */
public class FeiYongTjActivity extends CommonActivity {
    private TextView total;//总费用
    private TextView firstTitle;
    private TextView firstFee;
    private TextView secondTitle;
    private TextView secondFee;
    private TextView thirdTitle;
    private TextView thirdFee;
    private TextView otherTitle;//其他费用标题
    private EditText feiyong_qita;//其他费用
    private TextView xianshangzf;//线上支付
    private TextView xianjinzhifu;//现金支付
    private TextView firstju;
    private TextView firstjuli;
    /**
     * Stays null if the intent has no "order_id" extra. It is sent with every request on this
     * screen.
     */
    private String order_id;
    /**
     * Read once in onCreate and reused for every request on this screen.
     */
    private String u_token;
    /**
     * The server total as text, kept apart from the shown total so each edit of the other fee is
     * added to the original base rather than to an earlier sum.
     */
    private String baseTotal;

    /**
     * 创建HANDLER
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 编辑框文字改变时监听事件
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shown total = base + typed other fee. With baseTotal "35.5" and "10" typed, it shows
            // "45.5". With "35" and "10" it shows "45.0", because both are read as doubles first.
            // Until initdata has loaded baseTotal there is no base, and the total is left as it is.
            if (baseTotal == null) {
                return;
            }
            if (!s.toString().equals("") && !s.toString().equals(".")) {
                total.setText(BigDecimal.valueOf(Double.parseDouble(baseTotal)).add(BigDecimal.valueOf(Double.parseDouble(s.toString()))).toPlainString());
            } else {
                // 其他费用清空后恢复原总价 (a lone "." is no fee yet)
                total.setText(baseTotal);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Works on the text from before the edit. onTextChanged runs next with the new text
            // and sets the total again, so the value from onTextChanged is the one that stays.
            if (baseTotal != null && !s.toString().equals("") && !s.toString().equals(".")) {
                total.setText(BigDecimal.valueOf(Double.parseDouble(baseTotal)).add(BigDecimal.valueOf(Double.parseDouble(s.toString()))).toPlainString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feiyongtj);
        u_token = Global.getUtoken();
        if (getIntent().hasExtra("order_id")) {
            order_id = getIntent().getStringExtra("order_id");
        }
        initview();
        initdata();
        // The online path sends at once, while the cash path first asks for confirmation through
        // setDialog.
        xianshangzf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOnlinePay();
            }
        });
        xianjinzhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialog();
            }
        });
    }

    public void initview() {
        firstju = (TextView) findViewById(R.id.firstju);
        firstjuli = (TextView) findViewById(R.id.firstjuli);
        firstTitle = (TextView) findViewById(R.id.firstTitle);
        firstFee = (TextView) findViewById(R.id.firstFee);
        secondTitle = (TextView) findViewById(R.id.secondTitle);
        secondFee = (TextView) findViewById(R.id.secondFee);
        thirdTitle = (TextView) findViewById(R.id.thirdTitle);
        thirdFee = (TextView) findViewById(R.id.thirdFee);
        feiyong_qita = (EditText) findViewById(R.id.feiyong_qita);
        xianshangzf = (TextView) findViewById(R.id.xianshangzf);
        xianjinzhifu = (TextView) findViewById(R.id.xianjinzhifu);
        otherTitle = (TextView) findViewById(R.id.otherTitle);
        total = (TextView) findViewById(R.id.fy_total);
        // The watcher is attached before initdata has filled baseTotal.
        feiyong_qita.addTextChangedListener(watcher);//文字改变监听事件
    }

    private void initdata() {
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "u_token", "order_id"};
        String[] vals = {"dj_fee_info", "info", u_token, order_id};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                renderView(data.getDataMap());
                // The displayed total and baseTotal come from the same "total" key, so the
                // two agree until an other fee is typed.
                total.setText(data.getDataMapValueByKey("total"));
                // baseTotal is set only here, so it stays null if the load fails and typing then
                // leaves the total as it is.
                baseTotal = data.getDataMapValueByKey("total");
                firstTitle.setText(data.getDataMapValueByKey("firstTitle"));
                firstFee.setText(data.getDataMapValueByKey("firstFee"));
                secondTitle.setText(data.getDataMapValueByKey("secondTitle"));
                secondFee.setText(data.getDataMapValueByKey("secondFee"));
                thirdTitle.setText(data.getDataMapValueByKey("thirdTitle"));
                thirdFee.setText(data.getDataMapValueByKey("thirdFee"));
                otherTitle.setText(data.getDataMapValueByKey("otherTitle"));
                firstjuli.setText(data.getDataMapValueByKey("tripTitle"));
                firstju.setText(data.getDataMapValueByKey("tripDistance"));
                // This only makes the online option visible. Any other value leaves xianshangzf as
                // the layout set it.
                if(data.getDataMapValueByKey("xianshang_pay_show").equals("1")){
                    xianshangzf.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void loadError(String message) {
                // A failure only closes the loading dialog, with no message, and the fee lines
                // keep their layout text.
                DialogUtil.stopDialog();
            }
        });
    }

    /**
     * 上传信息(线上成功)
     */
    private void submitOnlinePay() {
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "u_token", "order_id", "to_status", "pay_type", "other_fee", "total_fee"};
        // other_fee is the field text as typed and may be empty. total_fee is the total as
        // displayed, for example "45.5" after typing 10 on a base of "35.5".
        String[] vals = {"dj_changestatus", "changeStatus", u_token, order_id, "51", "1", feiyong_qita.getText().toString(), total.getText().toString()};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                finish();
            }

            @Override
            public void loadError(String message) {
                // On failure the screen stays open, so the user can try again with the same
                // values.
                showLong(message);
                DialogUtil.stopDialog();
            }
        });
    }

    /**
     * 上传信息(现金成功)
     */
    private void submitCashPay() {
        // Same request as submitOnlinePay but with to_status "60" and pay_type "2". The screen
        // closes only on success.
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "u_token", "order_id", "to_status", "pay_type", "other_fee", "total_fee"};
        // The request uses the same key order as submitOnlinePay; only the to_status and pay_type
        // values differ.
        String[] vals = {"dj_changestatus", "changeStatus", u_token, order_id, "60", "2", feiyong_qita.getText().toString(), total.getText().toString()};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                finish();
            }

            @Override
            public void loadError(String message) {
                showLong(message);
                DialogUtil.stopDialog();
            }
        });
    }

    /**
     * 询问是该否收到
     */
    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您是否收到元");
        // Only "已收到" sends submitCashPay. "没有" just closes the dialog.
        builder.setPositiveButton("已收到", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {//线下交易成功
                submitCashPay();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("没有", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 询问是该否收到(弹框)
     */
    public void setDialog() {
        // The amount is taken when the dialog opens, so it includes any other fee typed so far.
        // With 45.5 shown, the message reads "您是否收到45.5元".
        String amount = total.getText().toString();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // dlg is created before its content view and declared final so the two click listeners can
        // dismiss it.
        final AlertDialog dlg = builder.create();
        View view = LayoutInflater.from(FeiYongTjActivity.this).inflate(R.layout.dialog_fee, null);
        TextView tv_fee = (TextView) view.findViewById(R.id.tv_fee);
        TextView tv_pingjia = (TextView) view.findViewById(R.id.tv_pingjia);
        tv_fee.setText("您是否收到" + amount + "元");
        TextView tv_dengdai = (TextView) view.findViewById(R.id.tv_dengdai);
        tv_dengdai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // tv_pingjia sends submitCashPay and closes the dialog. tv_dengdai only closes it, without
        // sending anything.
        tv_pingjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCashPay();
                dlg.dismiss();
            }
        });
        // The inflated view has to be attached before show() so the dialog opens with the fee text
        // and both buttons.
        dlg.setView(view);
        dlg.show();
    }
}
