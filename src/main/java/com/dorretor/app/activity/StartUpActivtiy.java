/*
 * Splash screen that shows a full-window image for three seconds and then opens MapViewActivity. A
 * one-shot Handler callback does the switch; when the stored last version differs from the current
 * one it also saves the current version. In both cases this activity finishes.
 */
package com.dorretor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.utils.imgutil.ImageUtil;
import com.dorretor.app.R;

public class StartUpActivtiy extends CommonActivity{

    /**
     * Empty handler kept as a field; nothing in this class posts to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private ImageView iv_spia;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flag and the no-title feature are set before setContentView, which
        // requestWindowFeature requires.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//状态栏透明
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.activity_spia);
        iv_spia=(ImageView)findViewById(R.id.iv_spia);
        iv_spia.setImageBitmap(ImageUtil.readBitMap(this, R.drawable.sply));

        // Message 0 is sent with a 3000 ms delay, so the switch runs on the main thread three
        // seconds after onCreate.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                String version = Global.getVersion();
                String lastVersion = Global.getSpGlobalUtil().getLastVersion();
                if (!version.equals(lastVersion)){
                    startActivity(new Intent(getApplicationContext(),
                            MapViewActivity.class));
                    // Saving the version after starting the map screen means the first branch is
                    // taken only once per new version.
                    Global.getSpGlobalUtil().setLastVersion(version);
                    finish();
                }else{
                    startActivity(new Intent(getApplicationContext(),
                            MapViewActivity.class));
                    finish();
                }
                return false;
            }
        }).sendEmptyMessageDelayed(0,3000);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
