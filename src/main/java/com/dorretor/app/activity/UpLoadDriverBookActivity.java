/*
 * Shows and submits the user's driving licence details: front and back photos, licence number,
 * vehicle type picked from a server-supplied list, and start and end validity dates. onCreate
 * wires the views, registers the photo editor callback, reloads photos saved earlier, then asks
 * the server for the current record. Each photo name the editor returns is stored in shared
 * preferences under a per-user key, and submit reads the photos back from those keys rather than
 * from fields. The two date pickers share one year/month/day state, and each writes its result
 * into its own field.
 */
package com.dorretor.app.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.Config;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.editor.DdleEditor;
import com.dorretor.app.R;
import com.dorretor.app.adapter.SelectAdapter2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class UpLoadDriverBookActivity extends CommonActivity {
    private TextView et_time;
    private EditText et_number;
    private TextView et_type;
    private LinearLayout ll_et;
    private ImageView iv_driverbook_zm;
    private ImageView iv_driverbook_fm;
    private DdleEditor editor;
    private Button btn;
    private Button btn_submit;

    private String key_time_start;
    private String key_time_end;
    private String key_type_ben;
    private String key_code;
    private String key_zm;
    private String key_fm;

    private Spinner mSpinner;


    private SelectAdapter2 adapter;
    /**
     * Handed to every ThreadPoolUtils request in this class; it handles no message itself beyond
     * the base behaviour.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }

    };
    /**
     * Button label text from the server's "btn" value, applied in initData.
     */
    private String btns;
    private String uid;
    private String time = "";
    private String number = "";
    private String types = "";
    private String type = "";
    private String zm_imgUrl = "";
    private String fm_imgUrl = "";
    private TextView et_end_time;
    private String end_time = "";
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog: 1 builds the start-date
     * picker, 2 the end-date picker.
     */
    final int DATE_DIALOG = 1;
    final int DATE_DIALOG2 = 2;
    /**
     * Set to today in initViews and overwritten by whichever picker last set a date; each dialog
     * opens at whatever these hold when onCreateDialog builds it.
     */
    int mYear;
    int mMonth;
    int mDay;

    private PopupWindow mPopupWindow;
    private String u_photo_face;
    private String u_photo_side;
    private String u_code;
    private String u_type;
    private String u_time_end;
    private String u_time_start;
    private String canClick;
    private String photo_face_url = "";
    private String photo_side_url = "";
    private String photo_else_url = "";

    /**
     * Prefixes joined with uid to form per-user preference keys, e.g. "photo_face" with uid "42"
     * gives "photo_face42", so two users on one device keep separate photos.
     */
    private String photo_face = "photo_face";
    private String photo_side = "photo_side";
    private String photo_else = "photo_else";
    private String photo_ziliao = "photo_ziliao";

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Vehicle types from the server, one map per entry read through its "type" key; empty until
     * initData succeeds, so the drop-down has no entries before then.
     */
    private ArrayList<HashMap<String, String>> driverBook = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driverbookandprove);
        uid = Global.getSpUserUtil().getDdleUserId();
        Log.e("bxj", "uid"+uid);

        // Views must exist first, because initUserImg and the initData callback write into them.
        initViews();
        initImageEditor();
        initUserImg();
        initData();


    }

    /**
     * Fetches the stored licence record; the server also decides the submit button's label and
     * whether it can be pressed.
     */
    private void initData() {
        String[] keys = {"mod", "action", "u_token"};
        String[] vals = {"dj_drivingLicense", "index", Global.getUtoken()};
        ThreadPoolUtils.getStrFromServer("https://api.server.example/api.php",keys,vals,handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                driverBook = data.getDataListArray();//获取数据
                String hasInfo = data.getDataMapValueByKey("hasInfo");
                btns = data.getDataMapValueByKey("btn");
                btn.setText(btns);
                canClick = data.getDataMapValueByKey("canClick");
                // "0" disables and greys the button, "1" enables it, and any other value leaves it
                // as the layout set it.
                if (canClick.equals("0")){//不能点   0
                    btn.setEnabled(false);
                    btn.setBackgroundColor(Color.parseColor("#a8a8a8"));
                }else if (canClick.equals("1")){
                    btn.setEnabled(true);
                }

                // Fields are filled only when the server reports a record; otherwise they keep
                // what initUserImg loaded.
                if (hasInfo.equals("1")){//有数据
                    // 界面上的控件显示数据
                    u_photo_face = data.getDataMapValueByKey("photo_face");//正面照
                    u_photo_side = data.getDataMapValueByKey("photo_side");//反面照
                    u_code = data.getDataMapValueByKey("code");
                    u_type = data.getDataMapValueByKey("type");
                    u_time_end = data.getDataMapValueByKey("time_end");
                    u_time_start = data.getDataMapValueByKey("time_start");
                    // An empty URL is skipped so it does not replace a photo already shown from
                    // preferences; server URLs are used as given, with no prefix.
                    if (!u_photo_face.equals("")){
                        ThreadPoolUtils.getImgFromServer(u_photo_face,iv_driverbook_zm);
                    }
                    if (!u_photo_side.equals("")){
                        ThreadPoolUtils.getImgFromServer(u_photo_side,iv_driverbook_fm);

                    }
                    et_number.setText(u_code);
                    et_type.setText(u_type);
                    et_time.setText(u_time_start);
                    et_end_time.setText(u_time_end);

                    }


            }

            @Override
            public void loadError(String error) {
                showLong(error);
            }
        });
    }

    /**
     * Reloads photos chosen in an earlier visit: the stored value is a bare name, so
     * Config.getDrivingLicensePre() is put in front to form the full image URL.
     */
    private void initUserImg() {
        Log.e("bxj", "sp" + Global.getSpGlobalUtil().getUserUploadImg(photo_face+uid));
        Log.e("bxj", "sp" + Config.getDrivingLicensePre());
        // Only a non-null, non-empty stored name is loaded; otherwise the view keeps its layout
        // image.
        if (Global.getSpGlobalUtil().getUserUploadImg(photo_face+uid) != null && !Global.getSpGlobalUtil().getUserUploadImg(photo_face+uid).equals("")) {
            ThreadPoolUtils.getImgFromServer(Config.getDrivingLicensePre() + Global.getSpGlobalUtil().getUserUploadImg(photo_face+uid), iv_driverbook_zm);
        }
        if (Global.getSpGlobalUtil().getUserUploadImg(photo_side+uid) != null && !Global.getSpGlobalUtil().getUserUploadImg(photo_side+uid).equals("")) {
            ThreadPoolUtils.getImgFromServer(Config.getDrivingLicensePre() + Global.getSpGlobalUtil().getUserUploadImg(photo_side+uid), iv_driverbook_fm);
        }

    }

    private void initViews() {

        iv_driverbook_zm = (ImageView) findViewById(R.id.iv_upload_img_z);
        iv_driverbook_zm.setOnClickListener(UpLoadDriverBookActivity.this);
        iv_driverbook_fm = (ImageView) findViewById(R.id.iv_upload_img_f);
        iv_driverbook_fm.setOnClickListener(UpLoadDriverBookActivity.this);
        et_number = (EditText) findViewById(R.id.et_db_number);
        et_type = (TextView) findViewById(R.id.et_db_type);//选择车型
        et_type.setOnClickListener(this);
        et_time = (TextView) findViewById(R.id.et_db_time);//开始有效期
        et_end_time = (TextView) findViewById(R.id.et_db_end_time);//结束有效期
        et_time.setOnClickListener(this);
        et_end_time.setOnClickListener(this);
        // 初始化当前日期
        final Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);
        //提交
        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(this);
        mSpinner =  (Spinner) findViewById(R.id.spinner);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Acts only after a tap on the type field has tagged the spinner with "che"; the
                // chosen entry's "type" is copied into the type field.
                if (mSpinner.getTag().equals("che")) {
                    et_type.setText(adapter.getItem(position).get("type"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (mSpinner.getTag().equals("che")) {
                    et_type.setText("");
                }

            }

        });

    }


    /**
     * The editor reports each chosen photo through onBackData, whose type argument is the tag
     * passed to StartOnImgExtra in onClick.
     */
    private void initImageEditor() {
        editor = new DdleEditor(this);
        editor.setDdleEditorLisenter(new DdleEditor.DdleEditorLisenter() {

            @Override
            public void onBackData(String type, String txt, String imgs) {
                ImageLoader.getInstance().clearDiskCache();
                if (type.equals("driverbook_zm")) {
                    zm_imgUrl=imgs;
                    // Stored per user so that submit, and initUserImg on a later visit, can find
                    // the photo name.
                    Global.getSpGlobalUtil().setUserUploadImg(photo_face+uid, zm_imgUrl);
                    Logger.e("b2bimgurl", " imgurl :: " + imgs);
                    ThreadPoolUtils.getImgFromServer(Config.getDrivingLicensePre()+imgs, iv_driverbook_zm);
                } else if (type.equals("driverbook_fm")) {
                    fm_imgUrl=imgs;
                    Global.getSpGlobalUtil().setUserUploadImg(photo_side+uid, fm_imgUrl);
                    Logger.e("b2bimgurl", " imgurl :: " + imgs);
                    ThreadPoolUtils.getImgFromServer(Config.getDrivingLicensePre()+imgs, iv_driverbook_fm);
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_upload_img_z:
                //点击图片
                editor.StartOnImgExtra("driverbook_zm", "fromPhone", "请选择照片");
                break;
            case R.id.iv_upload_img_f:
                //点击图片
                editor.StartOnImgExtra("driverbook_fm", "fromPhone", "请选择照片");
                break;
            // Photo names come from preferences, not the image views, so a photo picked in an
            // earlier session is still submitted.
            case R.id.btn://提交

                Log.e("bxj","type"+type);
                Log.e("bxj", "ss");
                time = et_time.getText().toString();
                number = et_number.getText().toString();
                Log.e("bxj", "number"+number);
                types = et_type.getText().toString();
                Log.e("bxj", "tine"+time);
                end_time = et_end_time.getText().toString();
                photo_face_url = Global.getSpGlobalUtil().getUserUploadImg(photo_face+uid);
                photo_side_url = Global.getSpGlobalUtil().getUserUploadImg(photo_side+uid);
                Log.e("bxj", "1111111"+photo_side_url  );
                submit();
                break;
            // Rebuilds the adapter from the latest driverBook on each tap, so a list that arrives
            // after an earlier tap is picked up.
            case R.id.et_db_type:
                mSpinner.setVisibility(View.VISIBLE);
                mSpinner.setTag("che");
                adapter=new SelectAdapter2(this,driverBook);
                mSpinner.setAdapter(adapter);
                // The drop-down starts at the type already shown, so its automatic first selection
                // puts back that type instead of the first entry.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (et_type.getText().toString().equals(adapter.getItem(i).get("type"))) {
                        mSpinner.setSelection(i);
                    }
                }
                // Opens the drop-down list at once, so a single tap on the type field shows the
                // choices.
                mSpinner.performClick();
                break;
            case R.id.et_db_time://开始有效期

                showDialog(DATE_DIALOG);

                break;
            case R.id.et_db_end_time://结束有效期
                showDialog(DATE_DIALOG2);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the collected values; on success it shows the server's "msg" and closes the screen,
     * and on error it shows the error and keeps the screen open.
     */
    public void submit() {
        Log.e("bxj", "url_zm"+photo_face_url+"url_fm"+photo_side_url+"code"+types+"time_stime"+time+"end_time"+time);
            String[] keys = {"mod", "action", "u_token", "photo_face", "photo_side", "code", "time_start", "time_end", "type"};
            // Paired with keys by position, e.g. keys[5] "code" takes number from the
            // licence-number field and keys[8] "type" takes types from the type field; both arrays
            // must keep the same order.
            String[] vals = {"dj_drivingLicense", "submit", Global.getUtoken(), photo_face_url, photo_side_url, number, time, end_time, types};
            ThreadPoolUtils.getStrFromServer("https://api.server.example/api.php",keys,vals,handler, new GetHtmlRunnable.CallBack() {
                @Override
                public void loadSuccess(Httpbackdata data) {
                    showLong(data.getDataMapValueByKey("msg"));
                    finish();

                }

                @Override
                public void loadError(String error) {
                    showLong(error);
                }
            });




    }

    /**
     * Any id other than the two date dialog ids returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG:
                dialog = new DatePickerDialog(this, mdateListener, mYear,
                        mMonth, mDay);
                break;
            case DATE_DIALOG2:
                dialog = new DatePickerDialog(this, mdateListener2, mYear,
                        mMonth, mDay);
                break;
        }
        return dialog;
    }

    /**
     * Start-date listener: stores the pick in the shared fields, then renders it with display.
     */
    private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            display();
        }
    };
    /**
     * End-date listener: same shared fields, rendered with display2 into the end field.
     */
    private DatePickerDialog.OnDateSetListener mdateListener2 = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            display2();
        }
    };

    /**
     * Adds 1 because DatePicker months count from 0: a month index of 2 with day 5 shows as
     * year-3-5, without zero padding.
     */
    public void display() {
        et_time.setText(new StringBuffer().append(mYear).append("-").append(
                mMonth + 1).append("-").append(mDay).append(""));
    }

    public void display2() {
        et_end_time.setText(new StringBuffer().append(mYear).append("-").append(
                mMonth + 1).append("-").append(mDay).append(""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
