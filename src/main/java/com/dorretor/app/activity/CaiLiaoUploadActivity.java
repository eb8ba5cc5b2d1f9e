/*
 * Collects a driver's driving-experience details (whether they have experience, the platform they
 * worked on, their past order count and two photos) and submits them to the server. onCreate reads
 * the user id, prepares the photo picker, binds views, shows any photos already stored in global
 * preferences, then fetches the saved record to fill the form. A photo picked through DdleEditor
 * is stored in preferences under "dj_card"+uid or "other_auth"+uid. Submitting reads the photos
 * back from those keys rather than from fields, so any path stored earlier for this uid is sent.
 * The radio listeners keep s_dj_undergo and the visibility of ll_bottom in step.
 */
package com.dorretor.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.app.base.DdleCommonTopBar;
import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.Config;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.editor.DdleEditor;
import com.dorretor.app.R;

public class CaiLiaoUploadActivity extends CommonActivity {
    private ImageView iv_daijia;
    private ImageView iv_other;
    private String zm_imgUrl;
    /**
     * Opens photo selection, and its listener receives the resulting path together with the type
     * tag the selection was started with.
     */
    private DdleEditor editor;
    /**
     * Suffix for the per-user preference keys, so photos stored for one user id are not read for
     * another.
     */
    private String uid;
    private RadioButton mBtn_null;
    private RadioButton mBtn_have;
    // "1" when the driver has driving experience, "0" otherwise
    private String s_dj_undergo = "";
    private EditText et_pingtai;
    private EditText et_number;

    private Button mBtn_login;
    /**
     * The four s_ fields are filled from the views and preferences only when the submit button is
     * tapped, just before submit() reads them.
     */
    private String s_number = "";
    private String s_pingtai = "";
    private String s_img_dj_card = "";
    private String s_img_other_auth = "";
    /**
     * Values from the daiJiaUndergoInit response; the record fields are set only when hasDjUndergo
     * is "1".
     */
    private String hasDjUndergo;
    private String canClick;
    private String btn;
    private String dj_undergo;
    private String worked_in;
    private String his_order_num;
    private String dj_card;
    private String other_auth;
    private LinearLayout ll_bottom;
    private DdleCommonTopBar mDdle_top_bar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ziliaoupdate);
        // uid must be set before initUserImg builds its keys and before any editor callback stores
        // a photo.
        uid = Global.getSpUserUtil().getDdleUserId();
        initImageEditor();
        initViews();
        // Runs after initViews because it loads into iv_daijia and iv_other, which are null until
        // then.
        initUserImg();
        // Called last because its callback writes into the views and radio buttons bound above.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initUserImg() {
        Log.e("bxj", "sp" + Global.getSpGlobalUtil().getUserUploadImg("dj_card"));
        Log.e("bxj", "sp" + Config.getDrivingLicensePre());
        // Preferences hold a relative path, and the full image URL is the prefix plus that path,
        // e.g. a stored "a.jpg" loads from Config.getDrivingLicensePre() + "a.jpg". Null or ""
        // skips the load.
        if (Global.getSpGlobalUtil().getUserUploadImg("dj_card" + uid) != null && !Global.getSpGlobalUtil().getUserUploadImg("dj_card" + uid).equals("")) {
            ThreadPoolUtils.getImgFromServer(Config.getDrivingLicensePre() + Global.getSpGlobalUtil().getUserUploadImg("dj_card" + uid), iv_daijia);
        }

        if (Global.getSpGlobalUtil().getUserUploadImg("other_auth" + uid) != null && !Global.getSpGlobalUtil().getUserUploadImg("other_auth" + uid).equals("")) {
            ThreadPoolUtils.getImgFromServer(Config.getDrivingLicensePre() + Global.getSpGlobalUtil().getUserUploadImg("other_auth" + uid), iv_other);
        }
    }

    private void initData() {
        // keys and vals pair by index, so both arrays must keep the same order and length.
        String keys[] = {"mod", "action", "u_token"};
        String vals[] = {"dj_driverBaseInfo", "daiJiaUndergoInit", Global.getUtoken()};

        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                hasDjUndergo = data.getDataMapValueByKey("hasDjUndergo");
                canClick = data.getDataMapValueByKey("canClick");
                btn = data.getDataMapValueByKey("btn");

                // The button label is whatever text the server sends in "btn".
                mBtn_login.setText(btn);
                // "0" disables the button and greys it. "1" only makes it clickable again without
                // touching the background, and any other value leaves the button as the layout set
                // it.
                if (canClick.equals("0")) {
                    mBtn_login.setClickable(false);
                    mBtn_login.setBackgroundColor(Color.parseColor("#a8a8a8"));
                } else if (canClick.equals("1")) {
                    mBtn_login.setClickable(true);
                }
                // When hasDjUndergo is not "1" the form keeps its empty state and neither radio
                // button is checked.
                if (hasDjUndergo.equals("1")) {
                    dj_undergo = data.getDataMapValueByKey("dj_undergo");
                    worked_in = data.getDataMapValueByKey("worked_in");
                    his_order_num = data.getDataMapValueByKey("his_order_num");
                    dj_card = data.getDataMapValueByKey("dj_card");
                    other_auth = data.getDataMapValueByKey("other_auth");
                    et_number.setText(his_order_num);
                    et_pingtai.setText(worked_in);
                    // Checking a radio button fires its listener, so this also sets s_dj_undergo and
                    // shows or hides ll_bottom.
                    if (dj_undergo.equals("1")) {
                        mBtn_have.setChecked(true);
                        mBtn_null.setChecked(false);
                    } else if (dj_undergo.equals("0")) {
                        mBtn_null.setChecked(true);
                        mBtn_have.setChecked(false);
                    }
                    // Unlike the preference paths, these server values are loaded as given, with
                    // no prefix added. These loads are started after the ones in initUserImg, for
                    // the same two views.
                    if (!data.getDataMapValueByKey("dj_card").equals("")) {
                        ThreadPoolUtils.getImgFromServer(data.getDataMapValueByKey("dj_card"), iv_daijia);
                    }
                    if (!data.getDataMapValueByKey("other_auth").equals("")) {
                        ThreadPoolUtils.getImgFromServer(data.getDataMapValueByKey("other_auth"), iv_other);
                    }
                }
            }

            @Override
            public void loadError(String error) {
                // On failure the button keeps its layout state and the form stays empty.
                showLong(error);
            }
        });
    }

    private void initViews() {
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        mDdle_top_bar = (DdleCommonTopBar)findViewById(R.id.ddle_top_bar);
        mBtn_null = (RadioButton) findViewById(R.id.btn_jingyan_null);
        mBtn_have = (RadioButton) findViewById(R.id.btn_jingyan_have);
        // The two listeners mirror each other. "0" hides ll_bottom and "1" shows it, and until
        // either button is checked s_dj_undergo stays "" and is submitted that way.
        mBtn_null.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    s_dj_undergo = "0";
                    ll_bottom.setVisibility(View.GONE);
                } else {
                    s_dj_undergo = "1";
                    ll_bottom.setVisibility(View.VISIBLE);
                }
            }
        });
        mBtn_have.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    s_dj_undergo = "1";
                    ll_bottom.setVisibility(View.VISIBLE);
                } else {
                    s_dj_undergo = "0";
                    ll_bottom.setVisibility(View.GONE);
                }
            }
        });
        et_pingtai = (EditText) findViewById(R.id.et_pingtai);
        et_number = (EditText) findViewById(R.id.et_number);
        mBtn_login = (Button) findViewById(R.id.btn_login);
        // The activity itself handles these clicks, and onClick dispatches on the view id.
        mBtn_login.setOnClickListener(this);
        iv_daijia = (ImageView) findViewById(R.id.iv_daijia);
        iv_other = (ImageView) findViewById(R.id.iv_other);
        iv_daijia.setOnClickListener(this);
        iv_other.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Lets CommonActivity handle the click first, then the ids below are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login:
                s_pingtai = et_pingtai.getText().toString();
                s_number = et_number.getText().toString();
                // Photos are taken from preferences, not from dj_card/other_auth of the server
                // response. If nothing is stored under the key, the result of getUserUploadImg is
                // sent as is.
                s_img_dj_card = Global.getSpGlobalUtil().getUserUploadImg("dj_card" + uid);
                s_img_other_auth = Global.getSpGlobalUtil().getUserUploadImg("other_auth" + uid);

                submit();
                break;
            case R.id.iv_daijia:
                // The tag passed here comes back as type in onBackData and decides which
                // preference key and which view get the picked photo.
                editor.StartOnImgExtra("driverbook_zm", "fromPhone", "请选择照片");
                break;
            case R.id.iv_other:
                editor.StartOnImgExtra("driverbook_fm", "fromPhone", "请选择照片");
                break;
            default:
                break;
        }
    }

    private void initImageEditor() {
        editor = new DdleEditor(this);
        editor.setDdleEditorLisenter(new DdleEditor.DdleEditorLisenter() {
            @Override
            public void onBackData(String type, String txt, String imgs) {

                // Clears Universal Image Loader's disk cache on every callback, before either type
                // is handled.
                ImageLoader.getInstance().clearDiskCache();
                if (type.equals("driverbook_zm")) {
                    zm_imgUrl = imgs;
                    // Storing the path in preferences is what makes it part of the next submit.
                    Global.getSpGlobalUtil().setUserUploadImg("dj_card" + uid, imgs);
                    ThreadPoolUtils.getImgFromServer(Config.getDrivingLicensePre() + imgs, iv_daijia);
                    Logger.e("b2bimgurl", " imgurl :: " + imgs);
                }
                if (type.equals("driverbook_fm")) {
                    Logger.e("b2bimgurl", " imgurl :: " + imgs);
                    Global.getSpGlobalUtil().setUserUploadImg("other_auth" + uid, imgs);
                    ThreadPoolUtils.getImgFromServer(Config.getDrivingLicensePre() + imgs, iv_other);
                }


            }
        });
    }

    /**
     * Passed to every getStrFromServer call; handleMessage adds nothing beyond the base Handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    private void submit() {
        // s_dj_undergo is "" unless a radio button was checked, either by the user or by the init
        // response.
        String keys[] = {"mod", "action", "u_token", "dj_undergo", "worked_in", "his_order_num", "dj_card", "other_auth"};
        String vals[] = {"dj_driverBaseInfo", "daiJiaUndergoSubmit", Global.getUtoken(), s_dj_undergo, s_pingtai, s_number, s_img_dj_card, s_img_other_auth};

        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                // On success the server's "msg" is shown and the screen closes. On error it stays
                // open with the entered data, so the user can tap again.
                showLong(data.getDataMapValueByKey("msg"));
                finish();
            }

            @Override
            public void loadError(String error) {
                showLong(error);
            }
        });


    }


}
