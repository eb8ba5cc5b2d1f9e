/*
 * Notice screen opened after a withdrawal is submitted; its only control, the tv_ikonw text,
 * closes it. Because TiXianActivity finishes itself when it opens this screen, closing it does not
 * return to the withdrawal form.
 */
package com.dorretor.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ws.app.base.activity.CommonActivity;
import com.dorretor.app.R;

public class TixianTongzhiActivity extends CommonActivity {
    private TextView tv_ikonw;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixiantongzhi);
        tv_ikonw=(TextView)findViewById(R.id.tv_ikonw);
        tv_ikonw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
