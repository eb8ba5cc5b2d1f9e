/*
 * Sets up JPush, inflates the statistics layout and binds five text views for the total and its
 * parts. initData loads nothing, so the views show what the layout itself holds.
 */
package com.dorretor.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ws.app.base.activity.CommonActivity;
import com.dorretor.app.R;

public class MoneyStatisticsActivity extends CommonActivity {
    private TextView mTv_money_total;
    private TextView mTv_qibujia;
    private TextView mTv_xingche;
    private TextView mTv_denghou;
    private TextView mTv_qita;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      //设置极光推送
        JPushInterface.setDebugMode(true);
        // JPush is initialised with debug mode on before the layout is set, each time this screen
        // is created.
        JPushInterface.init(this);

        setContentView(R.layout.activity_money_statustics);
        initViews();
        initData();
    }

    private void initData() {

    }

    private void initViews() {
         mTv_money_total = (TextView)findViewById(R.id.tv_money_total);
         mTv_qibujia = (TextView)findViewById(R.id.tv_qibujia);
         mTv_xingche = (TextView)findViewById(R.id.tv_xingche);
         mTv_denghou = (TextView)findViewById(R.id.tv_denghou);
         mTv_qita = (TextView)findViewById(R.id.tv_qita);
    }
}
