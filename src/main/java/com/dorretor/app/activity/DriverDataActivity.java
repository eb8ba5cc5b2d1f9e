/*
 * Lets the driver view and submit a base profile: province, city, two text fields and two yes/no
 * choices. On create, the views are wired first, then an init request sets the submit button's
 * label and enabled state and, when data exists, prefills the fields. Province and city picks
 * share one Spinner. Each area-list load replaces its adapter and sets its tag, and the tag
 * decides which field a later selection fills. Every request goes through ThreadPoolUtils with
 * callbacks that write into the activity's fields, and submit closes the screen once the server
 * answers, whether the call succeeds or fails.
 */
package com.dorretor.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ws.app.base.DdleCommonTopBar;
import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.dorretor.app.R;
import com.dorretor.app.adapter.SelectAdapter;

import java.util.HashMap;

public class DriverDataActivity extends CommonActivity {
    private Spinner mSpinner;
    private DdleCommonTopBar mDdle_top_bar;
    private EditText mEt_pingtai,mEt_jingyan;
    private Button mBtn_login;
    private TextView tv_province,tv_city;
    private RadioGroup rg_pth,rg_city;
    private RadioButton btn_pth_null,btn_pth_have,btn_cy_null,btn_cy_have;
    /**
     * pth_id and cy_id start as "1" and only the null buttons' listeners change them, so an
     * untouched form sends "1" for both; shi_id starts null.
     */
    private String s_pingtai,s_jingyan,shi_id,pth_id="1",cy_id="1";
    /**
     * shengId starts empty, so the city picker refuses to open until a province is picked or
     * loaded by initData.
     */
    private String shengFen,chengshi,shengId="";
    /**
     * Shared by the province and city lists; each successful area load replaces it, so spinner
     * selections read from whichever list arrived last.
     */
    private SelectAdapter adapter;
    /**
     * Handed to every request; its handleMessage only defers to the base class.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Holds the raw values of the init response; canClick and btn drive the submit button, the
     * rest prefill the form.
     */
    private String canClick,btn,province_id,city_id,street,driving_age,mandarin,know_street;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driverdata);
        // initViews must run first, because the init callback writes into mBtn_login, the edit
        // texts and the radio buttons.
        initViews();
        initData();
    }

    private void initData() {
        // The dialog is closed in both loadSuccess and loadError.
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod","action","u_token"};
        String[] vals = {"dj_driverBaseInfo","driverBaseInfoInit", Global.getUtoken()};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php",keys,vals,handler,new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                canClick = data.getDataMapValueByKey("canClick");
                btn = data.getDataMapValueByKey("btn");
                mBtn_login.setText(btn);
                // "0" disables and greys the button, "1" enables it, and any other value leaves it
                // as laid out.
                if (canClick.equals("0")){
                    mBtn_login.setEnabled(false);
                    mBtn_login.setBackgroundColor(Color.parseColor("#a8a8a8"));
                }else if (canClick.equals("1")){
                    mBtn_login.setEnabled(true);
                }
                // Fields are prefilled only when hasBaseInfo is "1". The loaded province and city
                // ids become shengId and shi_id, so submitting without new picks keeps them; the
                // labels show their names from the area lists.
                if (data.getDataMapValueByKey("hasBaseInfo").equals("1")){
                    province_id = data.getDataMapValueByKey("province");/*省id*/
                    city_id = data.getDataMapValueByKey("city");/*城区*/
                    street = data.getDataMapValueByKey("street");/*平台*/
                    driving_age = data.getDataMapValueByKey("driving_age");/*经验*/
                    mandarin = data.getDataMapValueByKey("mandarin");/*普通话*/
                    know_street = data.getDataMapValueByKey("know_street");/*周边街道*/
                    shengId = province_id;
                    shi_id = city_id;
                    // The two lookups run independently; the city list is asked for with
                    // province_id as area_id, the same query initCityes builds, so tv_city shows a
                    // name only if city_id is in that province's list.
                    showAreaName(new String[]{"mod","action"}, new String[]{"dj_area","province"}, province_id, tv_province);
                    showAreaName(new String[]{"mod","action","area_id"}, new String[]{"dj_area","city",province_id}, city_id, tv_city);
                    mEt_pingtai.setText(street);
                    mEt_jingyan.setText(driving_age);
                    // Checking btn_pth_null fires its listener and sets pth_id to "0"; unchecking
                    // it sets "1", so the loaded value carries through to submit. Values other
                    // than "0" and "1" leave both buttons and pth_id untouched.
                    if (mandarin.equals("0")){
                        btn_pth_null.setChecked(true);
                        btn_pth_have.setChecked(false);
                    }else if (mandarin.equals("1")){
                        btn_pth_null.setChecked(false);
                        btn_pth_have.setChecked(true);
                    }
                    // Same as mandarin, but for cy_id through btn_cy_null's listener.
                    if (know_street.equals("0")){
                        btn_cy_null.setChecked(true);
                        btn_cy_have.setChecked(false);
                    }else if (know_street.equals("1")){
                        btn_cy_null.setChecked(false);
                        btn_cy_have.setChecked(true);
                    }
                }
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });

    }

    private void initViews() {
        /*选择是否会普通话*/
        rg_pth=findViewById(R.id.rg_pth);
        /*选择是否熟悉周边街道*/
        rg_city=findViewById(R.id.rg_city);
        /*没有*/
        btn_pth_null=findViewById(R.id.btn_pth_null);
        /*有*/
        btn_pth_have=findViewById(R.id.btn_pth_have);

        btn_cy_null=findViewById(R.id.btn_cy_null);
        btn_cy_have=findViewById(R.id.btn_cy_have);

        // pth_id is "0" only while btn_pth_null is checked and "1" otherwise; the have button
        // changes it only by unchecking this one.
        btn_pth_null.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    pth_id="0";
                }else {
                    pth_id="1";
                }
            }
        });

        // cy_id follows btn_cy_null the same way: "0" while checked, "1" otherwise.
        btn_cy_null.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    cy_id="0";
                }else {
                    cy_id="1";
                }
            }
        });

        rg_pth.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                int radioButtonId = radioGroup.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton)findViewById(radioButtonId);
            }
        });

        rg_city.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                int radioButtonId = radioGroup.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton)findViewById(radioButtonId);
            }
        });

        tv_province=findViewById(R.id.tv_province);
        tv_province.setOnClickListener(this);
        tv_city=findViewById(R.id.tv_city);
        tv_city.setOnClickListener(this);

        mDdle_top_bar=findViewById(R.id.ddle_top_bar);
        mEt_pingtai=findViewById(R.id.et_pingtai);
        mEt_jingyan=findViewById(R.id.et_jingyan);
        mBtn_login=findViewById(R.id.btn_login);
        mBtn_login.setOnClickListener(this);
        mSpinner=findViewById(R.id.spinner);
        // One spinner serves both pickers; the tag set by the last successful area load decides
        // whether a pick sets the province or the city.
        mSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mSpinner.getTag().equals("sheng")){
                    // Items of the area list are maps with area_id and name keys; the id goes to
                    // submit, the name to the label.
                    shengId=adapter.getItem(position).get("area_id");
                    shengFen=adapter.getItem(position).get("name");
                    tv_province.setText(shengFen);
                }else if (mSpinner.getTag().equals("shi")){
                    shi_id=adapter.getItem(position).get("area_id");
                    chengshi=adapter.getItem(position).get("name");
                    tv_city.setText(chengshi);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing a label here leaves shengId or shi_id as they were.
                if (mSpinner.getTag().equals("sheng")){
                    tv_province.setText("");
                }else if (mSpinner.getTag().equals("shi")){
                    tv_city.setText("");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Province and city labels and the submit button share this activity as their click
        // listener.
        switch (v.getId()){
            case R.id.tv_province:
                mSpinner.setVisibility(View.VISIBLE);
                // Picking a province clears shi_id, so a city chosen under the earlier province is
                // not submitted with the new one.
                shi_id="";
                initProvince();
                break;
            case R.id.tv_city:
                // shengId is set either by the init load or by a province pick, and the city list
                // is requested with it as area_id.
                if (TextUtils.isEmpty(shengId)){
                    showLong("请先选中省份");
                }else {
                    mSpinner.setVisibility(View.VISIBLE);
                    initCityes();
                }
                break;
            case R.id.btn_login:
                // Both texts are read only at click time, so submit sends whatever the fields hold
                // at that moment.
                s_jingyan=mEt_jingyan.getText().toString();//获取经验
                s_pingtai=mEt_pingtai.getText().toString();//平台
                submit();
                break;
        }
    }

    private void initProvince() {
        String[] keys = {"mod","action"};
        String[] vals = {"dj_area","province"};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php",keys,vals,handler,new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                // The tag is set before the adapter, so selections from the new list go to the
                // province; performClick then opens the dropdown at once.
                mSpinner.setTag("sheng");
                adapter = new SelectAdapter(DriverDataActivity.this, data.getDataListArray());
                mSpinner.setAdapter(adapter);
                mSpinner.performClick();
            }

            @Override
            public void loadError(String error) {
                // On failure only a message is shown; the spinner keeps its earlier adapter and
                // tag.
                showLong(error);
            }
        });
    }
    private void initCityes() {
        String[] keys = {"mod","action","area_id"};
        // shengId is read when the request is built, so the list belongs to the province selected
        // at that moment.
        String[] vals = {"dj_area","city",shengId};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php",keys, vals,handler,new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                // Tag "shi" routes later selections to shi_id and tv_city.
                mSpinner.setTag("shi");
                adapter = new SelectAdapter(DriverDataActivity.this, data.getDataListArray());
                mSpinner.setAdapter(adapter);
                mSpinner.performClick();
            }

            @Override
            public void loadError(String error) {
                showLong(error);
            }
        });
    }
    /**
     * Shows on tv the name that the area list asked for with keys and vals gives the id areaId.
     */
    private void showAreaName(String[] keys, String[] vals, final String areaId, final TextView tv) {
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php",keys, vals,handler,new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                // The whole list is scanned without stopping, so if an area_id appears twice the
                // last name wins; with no match tv keeps its text.
                for (HashMap<String, String> item : data.getDataListArray()){
                    if (areaId.equals(item.get("area_id"))){
                        tv.setText(item.get("name"));
                    }
                }
            }

            @Override
            public void loadError(String error) {
                showLong(error);
            }
        });
    }
    private void submit() {
        // Province and city are sent as ids, mandarin and know_street as the "0"/"1" values from
        // the radio listeners.
        String[] keys = {"mod","action","province","city","street","driving_age","mandarin","know_street","u_token"};
        // Values pair with keys by position, so both arrays must change together. shi_id is null
        // until a city is picked or loaded, or empty after a province click.
        String[] vals = {"dj_driverBaseInfo","submit",shengId,shi_id,s_pingtai,s_jingyan,pth_id,cy_id, Global.getUtoken()};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php",keys, vals,handler,new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                // Success shows the server's msg text.
                showLong(data.getDataMapValueByKey("msg"));
                Log.e("bxj","sss");
                finish();
            }

            @Override
            public void loadError(String error) {
                // Failure also finishes the activity, so the screen closes after any server
                // answer.
                showLong(error);
                finish();
            }
        });
    }
}
