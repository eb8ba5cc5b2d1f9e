/*
 * Settings list screen with a logout footer. onCreate sets the header, inflates the footer and
 * binds its logout text, then initData asks the server for the settings list. On success the
 * footer is appended and both footer and list are rendered from the response; on error the page is
 * rendered with null data. Logout blanks the stored user credentials, clears cookies, switches the
 * global state to a logged-out user and returns to MapViewActivity. clearCache empties the image
 * loader's memory and disk caches.
 */
package com.dorretor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wenshi.view.WsViewTools;
import com.wenshi.view.activity.WsListViewActivity;
import com.ws.app.base.config.Global;
import com.ws.app.base.config.SharePreferenceUserUtil;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.HttpHeaderTool;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.dorretor.app.R;

import java.util.HashMap;

public class SetUpActivity extends WsListViewActivity {
    private View mfoot;
    private TextView tuichu_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWsWiewDelegate().setHeadercenter("设置");
        getWsWiewDelegate().setHeaderLeft(R.drawable.left, "返回", null);
        // Inflated with no parent; it only becomes part of the list when initData's success
        // callback adds it.
        mfoot = LayoutInflater.from(this).inflate(
                R.layout.activity_foot_setup, null);
        // Must follow the inflation above, because it looks the logout view up inside mfoot.
        initviews();
        tuichu_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each stored credential is overwritten with an empty string rather than removed,
                // so later reads see blank values.
                SharePreferenceUserUtil spu = Global.getSpUserUtil();
                spu.setCredUserId("");
                spu.setCredUseName("");
                spu.setCredUseShowName("");
                spu.setCredUseMobile("");
                spu.setCredAc("");
                spu.setCredUserPassWrod("");
                spu.setCredUserAvatar("");
                spu.setIsCompany("");
                spu.setDdleAc("");
                spu.setCreditAc("");
                spu.setDdleUserId("");
                HttpHeaderTool.clearCookie();
                Global.setNologinUser();
                startActivity(new Intent(SetUpActivity.this,MapViewActivity.class));
                finish();
                Toast.makeText(SetUpActivity.this, "已经退出登录", Toast.LENGTH_SHORT).show();
            }
        });
        initData();
    }

    private void initviews(){
        tuichu_user=(TextView)mfoot.findViewById(R.id.tuichu_user);
    }

    private void initData() {
        String url = "https://app.example/api.php";
        String[] keys = {"mod","action","u_token","version"};
        String[] valse = {"dj_setting","getList", Global.getUtoken(),Global.getVersionName()};
        ThreadPoolUtils.getStrFromServer(url,keys,valse,mHandler,new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata httpbackdata) {
                // Because the footer is added only here, a failed load shows no logout control.
                addFoot(mfoot);
                WsViewTools.renderView(SetUpActivity.this, mfoot,httpbackdata.getDataMap());
                renderView(httpbackdata.getDataMap());
                initAdapterData(httpbackdata.getDataListArray(), R.layout.item_setup);
            }

            @Override
            public void loadError(String errorMsg) {
                // Passing null still lets the base class render the page after a failed load.
                renderView(null);
                showLong(errorMsg);
            }
        });
    }

    @Override
    public void onReLoadContent() {

    }
    /**
     * clickData is not read; both caches of the shared ImageLoader instance are cleared either
     * way.
     */
    public void clearCache(HashMap<String, String> clickData) {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        showLong("清除成功");
    }


    /**
     * Adds nothing beyond the default handling; it is only passed to getStrFromServer.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

}
