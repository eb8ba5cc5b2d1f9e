/*
 * Shows the user's profile as a list under a header view and lets the user replace the avatar.
 * onCreate requests storage permissions, sets up the editor and inflates the header before
 * initData and initViews use it. initData fills the header, the page and the list from one
 * userInfo response. A tap on the header's upload area starts the editor's image picker. The
 * picker's callback stores the returned image value in imgurl and calls tijiao. tijiao saves it on
 * the server, and only after that are the stored avatar and the portrait updated.
 */
package com.dorretor.app.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wenshi.view.WsCircleImageView;
import com.wenshi.view.WsViewTools;
import com.wenshi.view.activity.WsListViewActivity;
import com.wenshi.view.adapter.WsViewAdapter;
import com.ws.app.base.config.Global;
import com.ws.app.http.Config;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.ImageUrl;
import com.ws.app.utils.editor.Bimp;
import com.ws.app.utils.editor.DdleEditor;
import com.dorretor.app.R;
import com.dorretor.app.wsJpush.AppInit;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.util.HashMap;
import java.util.List;

public class PercentDataActivity extends WsListViewActivity {

    private WsCircleImageView wsCircleImageView;
    private String u_token;
    private LinearLayout ll_personal_center;
    private LinearLayout ll_personal_center_not;
    private View mhead;
    private LinearLayout ll;
    private String imgurl;
    private DdleEditor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        findPermission();
        new AppInit(this);

        getWsWiewDelegate().setHeadercenter("个人资料");
        getWsWiewDelegate().setHeaderLeft(R.drawable.left, "返回", null);
        initEdit();


        // Inflated with no parent, so it appears only once loadSuccess passes it to addHeader.
        mhead = LayoutInflater.from(this).inflate(R.layout.item_head_persondata, null);

        u_token = Global.getSpUserUtil().getCredAc();
        initData();
        initViews();
    }

    /**
     * Binds views inside the header, not the activity layout. Clicks on the upload area go to this
     * activity's onClick.
     */
    private void initViews() {
        wsCircleImageView = (WsCircleImageView) mhead.findViewById(R.id.iv_portrait);
        ll = (LinearLayout) mhead.findViewById(R.id.shangchuan);
        ll.setOnClickListener(this);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Fills three places from one userInfo response: the header through WsViewTools, the
     * activity's own views through renderView, and the list rows. A failure does nothing.
     */
    private void initData() {

        String[] keys = {"mod", "action", "u_token"};
        String[] valse = {"dj_usercenter", "userInfo", u_token};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", keys, valse, mHandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                addHeader(mhead);

                WsViewTools.renderView(PercentDataActivity.this, mhead, data.getDataMap());

                renderView(data.getDataMap());
                // Each row's type picks its layout: "1" and "2" get the two row layouts, and any
                // other value returns 0. Every row must carry a type value, because
                // item.get("type") is dereferenced directly.
                initAdapterData(data.getDataListArray(), new WsViewAdapter.IWsViewGetLayoutId() {
                    @Override
                    public int getLayoutId(HashMap<String, String> item, int postion) {
                        if (item.get("type").equals("1")) {
                            return R.layout.item_percentdata;
                        } else if (item.get("type").equals("2")) {

                            return R.layout.item_percentdata1;
                        }
                        return 0;
                    }
                });
            }

            @Override
            public void loadError(String error) {

            }
        });


    }

    @Override
    public void onReLoadContent() {

    }

    private void initEdit() {
        editor = new DdleEditor(this);
        editor.setDdleEditorLisenter(new DdleEditor.DdleEditorLisenter() {
            @Override
            public void onBackData(String type, String txt, String imgs) {
                // Clears the image disk cache on every editor callback, before the type is
                // checked, so images are fetched again rather than read from disk.
                ImageLoader.getInstance().clearDiskCache();
                // Only the type passed in onClick leads to an upload; other types are ignored.
                if (type.equals("accountchangetx")) {

                    Log.e("bxj", Config.getAvatarPre() + imgs);
                    imgurl = imgs;

                    tijiao();
                    Log.e("bxj", "imgs" + imgs);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.shangchuan:
                Bimp.clearArrayList();

                // The first argument is the type echoed back to onBackData. It must match the
                // check in initEdit for the upload to happen.
                editor.StartOnImgExtra("accountchangetx", "avatar", "请选择一张自己的头像");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // AndPermission calls the @PermissionYes(100) and @PermissionNo(100) methods itself,
        // through the callback given in findPermission.
    }

    @PermissionYes(100)
    private void getYes(List<String> grantedPermissions) {


    }

    /**
     * 失败回调的方法，用注解即可，List<String> deniedPermissions为被拒绝的权限们
     **/
    // 用@PermissionNo标记当用户拒绝授权时的回调。
    @PermissionNo(100)
    private void getNo(List<String> deniedPermissions) {
        // 是否有不再提示并拒绝的权限。
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            // 用默认的提示语。
            AndPermission.defaultSettingDialog(this, 1).show();

        }
    }

    /**
     * 用户申请权限
     */
    public void findPermission() {

        // Request code 100 must match the values on the @PermissionYes and @PermissionNo methods.
        // callback(this) makes AndPermission look for those methods on this activity.
        AndPermission.with(this)
                .requestCode(100)
                .callback(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .send();

    }

    /**
     * Stores and shows the new avatar only once the server has taken it; a failure is shown and
     * leaves the old avatar in place.
     */
    public void tijiao() {
        // Sends the editor's image value as avatar, so onBackData must set imgurl before this
        // runs.
        String[] keys = {"mod", "action", "u_token", "avatar"};
        String[] valse = {"dj_usercenter", "editAvatar", u_token, imgurl};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", keys, valse, mHandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                // Builds two separate URLs from imgurl. The stored avatar comes from ImageUrl, and
                // the portrait loads from the avatar prefix plus imgurl.
                Global.getSpUserUtil().setCredUserAvatar(ImageUrl.getMiddleAvatarUrlByUid(imgurl));
                Global.getSpUserUtil().setEditAvatar(true);
                ThreadPoolUtils.getImgFromServer(Config.getAvatarPre() + imgurl, wsCircleImageView);
            }

            @Override
            public void loadError(String error) {
                showLong(error);
            }
        });
    }
}
