/*
 * Takes an amount from a text field and submits it. The submit view sends its click to this
 * activity's onClick, which runs checkInfo and calls submit only when the amount passes. The
 * outcome of the request is shown as a long toast either way.
 */
package com.dorretor.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.dorretor.app.R;

public class MoneyPutActivity extends CommonActivity {

    private EditText mEt_money_put;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_put);
        initView();
    }

    @Override
    public void initView() {
        mEt_money_put = (EditText) findViewById(R.id.et_money_put);
        // Registers the activity itself as the listener, so clicks arrive in the onClick override
        // below.
        findViewById(R.id.tv_submit_put).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_submit_put:
                if (checkInfo()) {
                    submit( );
                }
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void submit() {
        String keys[] = {"mod", "action", "u_token", ""};

        String vales[] = {
                "",
                "",
                "",
                mEt_money_put.getText().toString().trim()
        };

        ThreadPoolUtils.getStrFromServer("https://service.example/api.php", keys, vales, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {
                // Success only shows a toast. The entered amount stays in the field and the screen
                // stays open.
                showLong("提交成功");
            }

            @Override
            public void loadError(String error) {
                showLong(error);
            }
        });
    }

    private boolean checkInfo() {
        boolean res = false;
        String yue = mEt_money_put.getText().toString().trim();
        // The checks run in order: empty text, then a whole-number value below 1. For example, "0"
        // shows the minimum-amount message and "5" passes. Integer.parseInt accepts whole numbers
        // only.
        if (TextUtils.isEmpty(yue)) {
            showLong("金额不能为空");
        } else if (Integer.parseInt(yue) < 1) {
            showLong("充值金额不能少于1元");
        } else {
            res = true;

        }
        return res;
    }
}
