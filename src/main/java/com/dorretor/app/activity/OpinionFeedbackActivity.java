/*
 * Collects feedback text and sends it with the user token; checkInfo must pass before submit runs.
 * Success shows a toast and closes the screen, while an error shows the message and leaves the
 * text in place for another try.
 */
package com.dorretor.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.dorretor.app.R;

public class OpinionFeedbackActivity extends CommonActivity {

    private EditText mEt_opinion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion_feedback);
        initView();
    }


    @Override
    public void initView() {
        mEt_opinion = (EditText) findViewById(R.id.et_opinion);
        findViewById(R.id.tv_submit_opinion).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_submit_opinion:
                // On failure checkInfo has already shown its toast, so nothing else happens here.
                if (checkInfo()) {
                    submit();
                }

                break;

            default:
                break;
        }
    }


    private void submit() {
        String[] keys = {"mod", "action", "content", "u_token"};
        // Sends the trimmed text, the same string checkInfo measured.
        String[] vals = {"Suggest", "submit", mEt_opinion.getText().toString().trim(), Global.getUtoken()};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata result) {
                showLong("提交成功");
                finish();
            }

            @Override
            public void loadError(String error) {
                showLong(error);
            }
        });
    }

    /**
     * 检查所填信息
     */
    private boolean checkInfo() {
        // Returns true only for trimmed text of 10 or more chars; empty and short input each show
        // their own toast and end at false. For example, "  hello  " trims to 5 chars and is
        // rejected as short.
        String str = mEt_opinion.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            showLong("意见不能为空");
        } else if (str.length() < 10) {
            showLong("字数不能少于10字");
        } else {
            return true;
        }
        return false;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

}
