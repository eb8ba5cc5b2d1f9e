/*
 * Runs the driver certification screen and picks which of three panels to show from the server's
 * reply. Each onResume calls initData, which posts mod "dj_driverz" and action "index" with the
 * user token and reAuth, then switches between the list, result and promoter-phone panels on the
 * "tpl" key. In the promoter panel, checkInfo and then submit (action "find") run first; the
 * reply's msg goes into a confirmation dialog, and only confirming it lets agreeMethod send action
 * "submit". A successful apply or agreeMethod calls initData again, so the visible panel follows
 * the new server state. onCreate also asks for storage read and write permissions through
 * AndPermission with request code 100.
 */
package com.dorretor.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.CustomDialog;
import com.ws.app.utils.dialog.DialogUtil;
import com.dorretor.app.R;
import com.dorretor.app.adapter.DriverRenZhenAdapter;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.util.List;

public class DriverIdentificationActivity extends CommonActivity {
    private RelativeLayout mRoot;
    private EditText mEt_phone;
    private TextView mBtn_submit_promoter;
    private LinearLayout mHome_bottom_layout;
    private String mUrl;
    private RelativeLayout rl;
    private LinearLayout ll_tuiguang;
    private LinearLayout ll_liebiao;
    private LinearLayout ll_jieguo;
    private DriverRenZhenAdapter driverRenZhenAdapter;
    private ListView lv_renzheng;
    private ImageView iv_zhuangtai;
    private TextView tv_renzheng;
    private TextView tv_tip;
    private Button btn_renzheng;
    private String btnLink;
    private Button btn;
    private String states;
    /**
     * Sent as the "reAuth" value of every initData request. It is "0" unless the launching intent
     * carries a "reAuth" extra.
     */
    private String reAuth;

    public DriverIdentificationActivity() {
        reAuth = "0";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_renzhegn);
        // onCreate reads this before onResume runs initData, so the first request already carries
        // the intent's value.
        if (getIntent().hasExtra("reAuth")) {
            reAuth = getIntent().getStringExtra("reAuth");
        }
        findPermission();
        // Listeners are registered on the activity itself, so every click ends up in onClick,
        // which switches on the view id.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate refreshes the panel each time the user comes
        // back, for example from a page opened by a row link or by btnLink.
        initData();
    }

    private void initViews() {
        rl = findViewById(R.id.rl);
        mEt_phone = findViewById(R.id.et_phone);
        mBtn_submit_promoter = findViewById(R.id.btn_submit_promoter);
        mBtn_submit_promoter.setOnClickListener(this);
        ll_tuiguang = (LinearLayout) findViewById(R.id.ll_tuiguang);
        ll_liebiao = (LinearLayout) findViewById(R.id.ll_liebiao);
        ll_jieguo = (LinearLayout) findViewById(R.id.ll_jieguo);
        lv_renzheng = findViewById(R.id.lv_renzhegn);
        iv_zhuangtai = findViewById(R.id.iv_zhuangtai);
        tv_renzheng = findViewById(R.id.tv_renzheng);
        tv_tip = findViewById(R.id.tv_tip);
        btn_renzheng = findViewById(R.id.btn_renzheng);
        btn_renzheng.setOnClickListener(this);
        btn = findViewById(R.id.btn);
        btn.setOnClickListener(this);
    }

    /**
     * Each known tpl value ("list", "info" or "tgphone") leaves exactly one of the three panels
     * visible. Any other value leaves the layout as it was. Both paths close the loading dialog.
     */
    private void initData() {
        DialogUtil.showLoadingDialog(this);
        // keys and vals pair up by index, so both arrays must keep the same length and order, and
        // a new parameter goes into both at the same position.
        String[] keys = {"mod", "action", "u_token", "reAuth"};
        String[] vals = {"dj_driverz", "index", Global.getUtoken(), reAuth};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                String tpl = data.getDataMapValueByKey("tpl");
                if (tpl.equals("list")) {
                    ll_liebiao.setVisibility(View.VISIBLE);
                    ll_jieguo.setVisibility(View.GONE);
                    ll_tuiguang.setVisibility(View.GONE);
                    // Each successful "list" reply builds a new adapter over that reply's list,
                    // replacing any earlier one, so rows are never added twice.
                    driverRenZhenAdapter = new DriverRenZhenAdapter(DriverIdentificationActivity.this, data.getDataListArray());
                    lv_renzheng.setAdapter(driverRenZhenAdapter);
                    lv_renzheng.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The click reads "link" from the same list the adapter was built on,
                            // using the tapped position as its index. The row's link is passed to
                            // Global.parseUrlShow.
                            Global.parseUrlShow(data.getDataListArray().get(position).get("link"), DriverIdentificationActivity.this);
                        }
                    });
                } else if (tpl.equals("info")) {
                    // Kept in a field because the btn_renzheng click, which comes later, opens
                    // this link.
                    btnLink = data.getDataMapValueByKey("btnLink");
                    String showBtn = data.getDataMapValueByKey("showBtn");
                    ll_liebiao.setVisibility(View.GONE);
                    ll_jieguo.setVisibility(View.VISIBLE);
                    ll_tuiguang.setVisibility(View.GONE);
                    ThreadPoolUtils.getImgFromServer(data.getDataMapValueByKey("img"), iv_zhuangtai);
                    tv_renzheng.setText(data.getDataMapValueByKey("msg"));
                    tv_tip.setText(data.getDataMapValueByKey("tip"));
                    String btnText = data.getDataMapValueByKey("btn");
                    // Only "1" shows the button, with the server's "btn" text, and only "0" hides
                    // it. Any other value leaves the button as the layout or an earlier reply set
                    // it.
                    if (showBtn.equals("1")) {
                        btn_renzheng.setVisibility(View.VISIBLE);
                        btn_renzheng.setText(btnText);
                    } else if (showBtn.equals("0")) {
                        btn_renzheng.setVisibility(View.GONE);
                    }
                } else if (tpl.equals("tgphone")) {
                    ll_tuiguang.setVisibility(View.VISIBLE);
                    ll_liebiao.setVisibility(View.GONE);
                    ll_jieguo.setVisibility(View.GONE);
                }
            }

            @Override
            public void loadError(String message) {
                // The loading dialog is closed before the error text appears, so a failed load
                // never leaves the spinner up.
                DialogUtil.stopDialog();
                showLong(message);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // AndPermission routes the result to the methods annotated with request code 100 itself,
        // through the callback given in findPermission.
    }

    @PermissionYes(100)
    private void getYes(List<String> grantPermissions) {

    }

    /**
     * AndPermission calls this for denials under request code 100. The settings dialog appears
     * only when a permission was denied for good; an ordinary denial does nothing here.
     */
    @PermissionNo(100)
    private void getNo(List<String> deniedPermissions) {
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, 1).show();
        }
    }

    public void findPermission() {
        // callback(this) lets AndPermission reach the @PermissionYes(100) and @PermissionNo(100)
        // methods, so the request code here must match those annotations.
        AndPermission.with(this).requestCode(100).callback(this).permission("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE").send();
    }

    /**
     * Passed to every server call in this class. It only hands messages on to the base Handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // submit runs only if checkInfo accepted the phone field. Otherwise checkInfo has
            // already shown its message.
            case R.id.btn_submit_promoter:
                if (checkInfo()) {
                    submit();
                }
                break;
            // Starts a reload, closes this screen and then opens btnLink, the link kept from the
            // most recent "info" reply.
            case R.id.btn_renzheng:
                initData();
                finish();
                Global.parseUrlShow(btnLink, DriverIdentificationActivity.this);
                break;
            case R.id.btn:
                apply();
                break;
        }
    }

    /**
     * Posts action "applay" with no loading dialog. On success it shows the server's msg and
     * reloads through initData, so the panel reflects the new application state.
     */
    private void apply() {
        String[] keys = {"mod", "action", "u_token"};
        String[] vals = {"dj_driverz", "applay", Global.getUtoken()};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                showLong(data.getDataMapValueByKey("msg"));
                initData();
            }

            @Override
            public void loadError(String message) {
                showLong(message);
            }
        });
    }

    /**
     * 温馨提示
     */
    private void showBaseDialog(Httpbackdata data) {
        // The dialog text is the msg from submit's "find" reply. Only the positive button goes on
        // to agreeMethod; the negative one only closes the dialog.
        CustomDialog dialog = new CustomDialog.Builder(this).setTitle("温馨提示").setIconVisible(true).setMessage(data.getDataMapValueByKey("msg")).setOffEnable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                agreeMethod();
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        // Touches outside the dialog are ignored, so the user has to pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //同意协议的方法
    private void agreeMethod() {
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "u_token", "phone"};
        // The phone is read from the field again when the dialog is confirmed, untrimmed, so it is
        // whatever the field holds at that moment.
        String[] vals = {"dj_driverApply", "submit", Global.getUtoken(), mEt_phone.getText().toString()};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                showLong(data.getDataMapValueByKey("msg"));
                initData();
            }

            @Override
            public void loadError(String message) {
                DialogUtil.stopDialog();
                showLong(message);
            }
        });
    }

    /**
     * Fails only when the trimmed text is empty. For example "   " is rejected with a message,
     * while " 138 " passes and the check goes no further.
     */
    private boolean checkInfo() {
        boolean canDo = true;
        String phone = mEt_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showLong("推广人手机号不能为空");
            canDo = false;
        }
        return canDo;
    }

    /**
     * Step one of the promoter flow. Action "find" sends the phone, and a successful reply opens
     * showBaseDialog instead of submitting, so nothing is committed until the user confirms.
     */
    private void submit() {
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "u_token", "phone"};
        String[] vals = {"dj_driverApply", "find", Global.getUtoken(), mEt_phone.getText().toString()};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                showBaseDialog(data);
            }

            @Override
            public void loadError(String message) {
                DialogUtil.stopDialog();
                showLong(message);
            }
        });
    }

    private void tiaoguo() {
        String[] keys = {"mod", "action", "u_token"};
        String[] vals = {"dj_driverApply", "skip", Global.getUtoken()};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                showLong(data.getDataMapValueByKey("msg"));
                initData();
            }

            @Override
            public void loadError(String message) {
                showLong(message);
            }
        });
    }
}
