/*
 * Binds a bank card: the user picks a bank, province, city and branch in that order, types the
 * card number twice, and the activity posts the choice to the server, closing on success. Every
 * choice list is fetched from the same API with a mod/action pair plus the user token. One shared
 * spinner is reused for bank, province and city, and each select_ method swaps in its own adapter
 * and listener. Branches are picked from a separate searchable dialog. The chosen ids live in
 * fields that submit reads.
 */
package com.dorretor.app.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.dorretor.app.R;
import com.dorretor.app.adapter.SelectAdapter;
import com.dorretor.app.adapter.SelectBnakAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加银行卡
 **/
public class BindBankCardActivity extends CommonActivity {
    /**
     * Filled by initData with the server's "tip" value, not typed by the user.
     */
    private TextView tjbank_et_name;
    private TextView tjbank_tv_yinhan, tjbank_tv_provice, tjbank_tv_city, tjbank_tv_zhihang,tjbank_submit;
    private String card1, card2, zhihang_name;
    private Spinner tjbank_spinner;
    private SelectAdapter adapter;
    private SelectBnakAdapter bankadapter;
    private String u_token;
    private EditText tjbank_et_onekahao, tjbank_et_twokahao,otherZhihang;
    /**
     * An empty string means nothing is chosen yet; the click guards in onCreate test for it. pid
     * holds the bank id.
     */
    private String province_id="", city_id="", pid="";
    /**
     * Passed to every server request in this class; its own handleMessage only defers to the base
     * class.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private AlertDialog dia;
    private ListView listView;
    SimpleAdapter zhihangAdapter;
    /**
     * Set from the branch dialog; the value "other" makes the branch name come from the free-text
     * field otherZhihang instead of the branch label.
     */
    private String zhihang_id="";
    private View views;
    /**
     * Decides whether clearing the search box reloads the full branch list. select_zhihang sets it
     * false and a non-empty search sets it true.
     */
    private Boolean isStop=true;
    EditText search;
    ArrayList<HashMap<String, String>> filterData = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> oriData=new ArrayList<>();
    /**
     * The SimpleAdapter keeps this exact list, so showZhihangDialog and searchBank refill it in
     * place rather than assigning a new list.
     */
    private ArrayList<HashMap<String, String>> zhihangdata=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; later requests in this class reuse this copy, except searchBank, which
        // reads it again.
        u_token = Global.getUtoken();
        setContentView(R.layout.activity_bind_bank_card);
        // Views must be looked up before the dialog is built and before any request callback
        // writes to them.
        initView();
        initZhihangDailog();
        initData();
        //输入银行卡名称事件
        tjbank_tv_yinhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is made visible before the bank list loads so performClick in the
                // callback can open it.
                tjbank_spinner.setVisibility(View.VISIBLE);
                select_blank();
            }
        });
        //输入开户省份
        tjbank_tv_provice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tjbank_spinner.setVisibility(View.VISIBLE);
                // Province needs a bank first; pid is also set as soon as the bank list loads,
                // even before the user changes the selection.
                if (pid.equals("")){
                    showLong("请先选择银行");
                }else {
                    select_provice();
                }
            }
        });
        //输入开户城市
        tjbank_tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tjbank_spinner.setVisibility(View.VISIBLE);
                if (pid.equals("")){
                    showLong("请先选择银行");
                }else if (province_id.equals("")){
                    showLong("请选择省份");
                }else {
                    select_city();
                }
            }
        });
        //输入开户支行
        tjbank_tv_zhihang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch query needs all three ids, so each is checked in pick order and the
                // first missing one is reported.
                if (pid.equals("")){
                    showLong("请先选择银行");
                }else if (province_id.equals("")){
                    showLong("请选择省份");
                }else if (city_id.equals("")){
                    showLong("请选择市");
                }else {
                    tjbank_spinner.setVisibility(View.VISIBLE);
                    select_zhihang();
                }
            }
        });

        //提交按钮的点击事件
        tjbank_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                card1 = tjbank_et_onekahao.getText().toString();
                card2 = tjbank_et_twokahao.getText().toString();
                // A normal branch takes the name shown on the branch label; the "other" branch
                // takes whatever the user typed.
                if (!zhihang_id.equals("other")){
                    zhihang_name = tjbank_tv_zhihang.getText().toString();
                }else if (zhihang_id.equals("other")){
                    zhihang_name = otherZhihang.getText().toString();
                    Log.e("bxj","zhihang_name");
                }

                // The empty message only shows when both boxes are empty. With "123" and "" the
                // first test fails and the mismatch message shows instead, so any one-sided entry
                // is caught there.
                if (tjbank_et_onekahao.getText().toString().isEmpty() && tjbank_et_twokahao.getText().toString().isEmpty()) {
                    showLong("银行卡号不能为空");
                } else if (!tjbank_et_onekahao.getText().toString().equals(tjbank_et_twokahao.getText().toString())) {
                    showLong("两次输入银行卡号不一致");
                } else if (!jybankka(tjbank_et_onekahao.getText().toString())) {
                    showLong("请输入正确的银行卡号");
                } else {
                    submit();
                }
            }
        });

    }

    /**
     * 控件初始化
     */
    @Override
    public void initView() {
        otherZhihang=findViewById(R.id.et_zhmc);
        tjbank_spinner = findViewById(R.id.tjbank_spinner);
        tjbank_et_name = findViewById(R.id.tjbank_et_name);
        tjbank_tv_yinhan = findViewById(R.id.tjbank_tv_yinhan);
        tjbank_tv_provice = findViewById(R.id.tjbank_tv_provice);
        tjbank_tv_city = findViewById(R.id.tjbank_tv_city);
        tjbank_tv_zhihang = findViewById(R.id.tjbank_tv_zhihang);
        tjbank_et_onekahao = findViewById(R.id.tjbank_et_onekahao);
        tjbank_et_twokahao = findViewById(R.id.tjbank_et_twokahao);
        tjbank_submit=findViewById(R.id.tjbank_submit);
    }

    /**
     * 网络请求获取开户姓名
     */
    private String jianyanbankk;
    /**
     * Runs once at start-up to fetch the holder name and the card-number pattern that jybankka
     * later uses.
     */
    private void initData() {
        DialogUtil.showLoadingDialog(this);
        String[] keys = new String[]{"mod", "action", "u_token"};
        String[] vals = new String[]{"dj_addBank", "addBank",u_token};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                tjbank_et_name.setText(data.getDataMapValueByKey("tip"));
                // Stays null until this answers or if it fails.
                jianyanbankk = data.getDataMapValueByKey("bankCardReg");
                Logger.e("asdasdasdas",jianyanbankk);
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }

    /**
     * 网络请求获取银行卡
     */
    public void select_blank() {
        DialogUtil.showLoadingDialog(this);
        String[] keys = new String[]{"mod", "action", "u_token"};
        String[] vals = new String[]{"dj_addBank", "getBank",u_token};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                // The spinner now lists banks, opens at once, and the first bank's id becomes the
                // default pid.
                bankadapter = new SelectBnakAdapter(BindBankCardActivity.this, data.getDataListArray());
                tjbank_spinner.setAdapter(bankadapter);
                tjbank_spinner.performClick();
                pid = data.getDataListArray().get(0).get("id");
                // A branch picked before belongs to the old bank, so it must be picked again.
                zhihang_id = "";
                tjbank_tv_zhihang.setText("");
                otherZhihang.setVisibility(View.GONE);
                // The first selection event only copies the bank name and then replaces this
                // listener with one that copies both name and id, so pid changes only on later
                // selections; until then it keeps the first bank's id from the line above.
                tjbank_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        tjbank_tv_yinhan.setText(bankadapter.getItem(i).get("name"));
                        tjbank_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parentView, View itemView, int position,
                                                       long rowId) {
                                tjbank_tv_yinhan.setText(bankadapter.getItem(position).get("name"));
                                pid=bankadapter.getItem(position).get("id");
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parentView) {

                            }
                        });
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }

    /**
     * 网络请求获取省份
     */
    public void select_provice() {
        DialogUtil.showLoadingDialog(this);
        String[] keys = new String[]{"mod", "action", "u_token"};
        String[] vals = new String[]{"dj_addBank", "getProvince",u_token};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                // Province and city share the adapter field; each load overwrites the other's
                // adapter.
                adapter = new SelectAdapter(BindBankCardActivity.this, data.getDataListArray());
                tjbank_spinner.setAdapter(adapter);
                tjbank_spinner.performClick();
                // The first province is taken as the default, so the city guard passes as soon as
                // this list loads.
                province_id = data.getDataListArray().get(0).get("area_id");
                // The city and branch picked before belong to the old province, so they are
                // dropped and must be picked again.
                city_id = "";
                zhihang_id = "";
                tjbank_tv_city.setText("");
                tjbank_tv_zhihang.setText("");
                otherZhihang.setVisibility(View.GONE);
                // Each selection copies the province name to its label and its area_id to
                // province_id.
                tjbank_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        tjbank_tv_provice.setText(adapter.getItem(i).get("name"));
                        province_id = adapter.getItem(i).get("area_id");
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }

    /**
     * 网络请求获取城市
     */
    public void select_city() {
        DialogUtil.showLoadingDialog(this);
        // The city list is filtered by the province chosen before.
        String[] keys = new String[]{"mod", "action", "u_token", "province_id"};
        String[] vals = new String[]{"dj_addBank", "getCity",u_token, province_id};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                adapter = new SelectAdapter(BindBankCardActivity.this, data.getDataListArray());
                tjbank_spinner.setAdapter(adapter);
                tjbank_spinner.performClick();
                // As with provinces, the first city becomes the default and clears the branch.
                city_id = data.getDataListArray().get(0).get("area_id");
                // A branch picked before belongs to the old city, so it must be picked again.
                zhihang_id = "";
                tjbank_tv_zhihang.setText("");
                otherZhihang.setVisibility(View.GONE);
                tjbank_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        tjbank_tv_city.setText(adapter.getItem(i).get("name"));
                        city_id = adapter.getItem(i).get("area_id");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }

    /**
     * 网络请求获取支行
     */
    public void select_zhihang( ) {
        DialogUtil.showLoadingDialog(this);
        // This endpoint spells its keys provinceid, cityid and bankid without underscores, unlike
        // the others.
        String[] keys = new String[]{"mod","action","u_token","provinceid","cityid", "bankid"};
        String[] vals = new String[]{"dj_getBranchBanks","index",u_token, province_id, city_id, pid};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                // Set false before showZhihangDialog clears the search box, so the empty-text
                // callback that clearing causes does not call select_zhihang again.
                isStop=false;
                showZhihangDialog(data.getDataListArray());
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }

    /**
     * 银行卡号验证
     */
    public boolean jybankka(String cardNumber) {
        // String.matches tests the whole input against the pattern, not a substring. Without the
        // pattern (initData failed or has not answered) the number is left to the server to check.
        boolean chk= jianyanbankk == null || cardNumber.matches(jianyanbankk);
        Logger.e("saasadaasdasddadad",chk+"");
        return chk;
    }

    /**
     * 添加银行卡数据上传到服务器
     */
    public void submit(){
        DialogUtil.showLoadingDialog(this);
        // bank_type carries pid, zhbank_name the branch name picked in the submit click handler,
        // and both typed card numbers are sent.
        String[] keys=new String[]{"mod","action","u_token","province_id","city_id","bank_type","zhbank_name","card_number","card_number2","zone"};
        String[] vals=new String[]{"dj_addBank","addBankCard",u_token, province_id, city_id,pid,zhihang_name,card1,card2,""};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php",keys,vals,handler,new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
              // A successful bind closes the screen; on error the form stays filled for another
              // try.
              finish();
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }

    //选择银行支行
    @SuppressWarnings("unchecked")
    private void initZhihangDailog(){
        // The dialog and its list are built once here and reused each time the branch list is
        // shown.
        views = LayoutInflater.from(this).inflate(R.layout.credit_dialog_select_zhihang, null);
        listView = views.findViewById(R.id.listView_dialog);
        search = views.findViewById(R.id.et_input);
        // Each row shows a branch's "name" and "address" taken from the maps in zhihangdata.
        zhihangAdapter = new SimpleAdapter(this, zhihangdata, R.layout.credit_item_dialog_select_zhihang
                , new String[]{"name","address"}, new int[]{R.id.textView1,R.id.textView2});
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row is read back from the adapter, so after a search it is the
                // filtered row, not the row at that index in the full list.
                zhihang_id=((HashMap<String, String>) zhihangAdapter.getItem(position)).get("id");
                setTextValue(R.id.tjbank_tv_zhihang, ((HashMap<String, String>) zhihangAdapter.getItem(position)).get("name"));
                // The free-text field is shown only for the "other" entry and hidden again if a
                // normal branch is picked later.
                if (zhihang_id.equals("other")){
                    otherZhihang.setVisibility(View.VISIBLE);
                }else {
                    otherZhihang.setVisibility(View.GONE);
                }

                dia.dismiss();
            }
        });
        listView.setAdapter(zhihangAdapter);

        // setView with zero padding lets the inflated layout fill the dialog.
        dia=new AlertDialog.Builder(this).create();
        dia.setView(views, 0, 0, 0, 0);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text queries the server for matches and arms isStop, so a later
                // clear reloads the full list.
                if(!s.toString().equals("")){
                    isStop=true;
                    searchBank(s.toString());
                }else if(isStop){
                    select_zhihang();
                }
            }
        });
    }

    private void showZhihangDialog(ArrayList<HashMap<String, String>> data) {
        // Clearing the search first makes each opening start unfiltered.
        search.setText("");
        oriData.clear();
        oriData.addAll(data);
        // The adapter list is refilled in place and notified so the open ListView redraws.
        zhihangdata.clear();
        zhihangdata.addAll(data);
        zhihangAdapter.notifyDataSetChanged();
        dia.show();
    }

    private void searchBank(String keyword){

        String[] keys = new String[]{"mod","action","bankid","provinceid","cityid","keyword","u_token"};
        // Uses the same bank, province and city ids as select_zhihang plus the typed keyword, with
        // no loading dialog so typing is not blocked.
        String[] vals = new String[]{"dj_getBranchBanks","getSomeOneBranchBank",pid, province_id, city_id,keyword, Global.getUtoken()};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                // Results replace the list the adapter shows, even if an older query answers after
                // a newer one.
                zhihangdata.clear();
                zhihangdata.addAll(data.getDataListArray());
                zhihangAdapter.notifyDataSetChanged();
                // Jumps back to the top so the first match is visible.
                listView.smoothScrollToPosition(0,0);
            }

            // Errors are ignored here, so the list keeps its last contents.
            @Override
            public void loadError(String error) {

            }
        });
    }
}
