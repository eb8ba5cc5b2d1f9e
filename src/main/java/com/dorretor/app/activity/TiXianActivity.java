/*
 * Withdrawal form: the user enters an amount and a trading password and the request is posted to
 * the server. initdata loads the balance title, bank card, fee text and numeric fee, taking the
 * card icon and name from intent extras when both are present. While the amount is typed, the
 * watcher subtracts the numeric fee and shows the amount that arrives. Submit checks that both
 * fields are filled, sends them with a card number from the cardnum1 extra or from initdata, and
 * opens TixianTongzhiActivity on success. Tapping the bank row opens BankCardListActivity and
 * finishes this screen.
 */
package com.dorretor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.dorretor.app.R;

import java.math.BigDecimal;

public class TiXianActivity extends CommonActivity {
    private String u_token;
    private TextView tixian_kmoney;
    private ImageView tixian_img;
    private TextView tixian_bankname;
    private EditText tixian_et_shurumoney;
    private TextView tixian_jibi;
    private TextView tixian_shui;
    private EditText tixian_jypass;
    private TextView tixian_submit;
    private LinearLayout tixian_bank;
    /**
     * icon and name_num hold a card passed in through intent extras and read in onCreate; both are
     * null when the extras are absent.
     */
    private String icon;
    private String name_num;
    private TextView tixian_bankname1;
    /**
     * Card number loaded by initdata; submit uses it only when no cardnum1 extra is present.
     */
    private String card_number;
    private String shurujine;
    private String jypass;
    /**
     * Numeric fee used in the arithmetic; it stays null until initdata succeeds, and the watcher
     * skips the calculation while it is null.
     */
    private String feeNum;
    /**
     * Fee as display text, shown in shouxufei; feeNum, not this, is what gets subtracted.
     */
    private String fre_num1;
    private TextView shouxufei;//手续费
    private TextView shijijine;//实际到账
    private LinearLayout jisuan;
    /**
     * Last computed arrival amount as plain decimal text, with no exponent, from toPlainString.
     */
    private String shiji;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        u_token = Global.getUtoken();
        setContentView(R.layout.activity_tixian);
        initviews();
        initdata();
        // Read right after initdata is started; initdata's success callback uses these two fields.
        icon=getIntent().getStringExtra("icon");
        name_num=getIntent().getStringExtra("name_num");

        tixian_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shurujine=tixian_et_shurumoney.getText().toString();
                jypass=tixian_jypass.getText().toString();
                // Only emptiness is checked here; the amount is sent as typed.
                if (shurujine.equals("")){
                    showLong("请输入金额");
                }else if (jypass.equals("")){
                    showLong("请输入交易密码");
                }else{
                    submit(shurujine,jypass);
                }

            }
        });

        /**
         * 选择银行卡
         */
        tixian_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing here closes the form, so typed values are lost when the card list
                // opens.
                startActivity(new Intent(TiXianActivity.this,BankCardListActivity.class));
                finish();
            }
        });


        tixian_et_shurumoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the field rather than the editable argument; both hold the same text at
                // this point.
                String sj = tixian_et_shurumoney.getText().toString();
                if (sj.equals("")){
                    shijijine.setText("");
                    // Clearing the result and hiding the breakdown keeps no stale amount on screen
                    // when the field is emptied.
                    jisuan.setVisibility(View.GONE);
                }else{
                    // A lone "." is skipped because Double.parseDouble(".") throws
                    // NumberFormatException, and so is any amount while feeNum is not loaded.
                    if(editable.toString().equals(".")||feeNum==null){

                    }else {
                        // BigDecimal keeps money exact: 100.1 with feeNum "2" shows "98.1元".
                        shiji= BigDecimal.valueOf(Double.parseDouble(sj)).subtract(BigDecimal.valueOf(Double.parseDouble(feeNum))).toPlainString();
                        // The fee text is set again on every change, so it shows together with the
                        // new arrival amount.
                        shouxufei.setText(fre_num1);
                        shijijine.setText(shiji+"元");
                        jisuan.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }

    public void initviews(){
        tixian_kmoney =(TextView)findViewById(R.id.tixian_kmoney);
        tixian_bank=(LinearLayout)findViewById(R.id.tixian_bank);
        tixian_img=(ImageView)findViewById(R.id.tixian_img);
        tixian_bankname=(TextView)findViewById(R.id.tixian_bankname);
        tixian_et_shurumoney=(EditText)findViewById(R.id.tixian_et_shurumoney);
        tixian_jibi=(TextView)findViewById(R.id.tixian_jibi);
        tixian_shui=(TextView)findViewById(R.id.tixian_shui);
        tixian_jypass=(EditText)findViewById(R.id.tixian_jypass);
        tixian_submit=(TextView)findViewById(R.id.tixian_submit);
        shouxufei = (TextView)findViewById(R.id.shouxufei);
        shijijine = (TextView)findViewById(R.id.shijijine);
        jisuan = (LinearLayout)findViewById(R.id.jisuan);
    }


    /**
     * 提现初始化
     */
    public void initdata(){
        DialogUtil.showLoadingDialog(this);
        String[] keys={"mod","action","u_token"};
        String[] vals={"dj_withdrawal","index",Global.getUtoken()};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata httpbackdata) {
                DialogUtil.stopDialog();
                // When both extras are present, the card icon and name come from the intent.
                // Otherwise they come from the server's "icon" and "card_name".
                if (getIntent().hasExtra("icon")&&getIntent().hasExtra("name_num")){
                    tixian_kmoney.setText(httpbackdata.getDataMapValueByKey("title"));
                    ThreadPoolUtils.getImgFromServer(icon,tixian_img);
                    tixian_bankname.setText(name_num);
                    tixian_shui.setText(httpbackdata.getDataMapValueByKey("extid"));
                    tixian_jibi.setText(httpbackdata.getDataMapValueByKey("fee"));//手续费
                    fre_num1 = httpbackdata.getDataMapValueByKey("fee");
                    card_number=httpbackdata.getDataMapValueByKey("card_number");
                    feeNum=httpbackdata.getDataMapValueByKey("feeNum");
                    shouxufei.setText(httpbackdata.getDataMapValueByKey("fee"));
                }else {
                    tixian_kmoney.setText(httpbackdata.getDataMapValueByKey("title"));
                    ThreadPoolUtils.getImgFromServer(httpbackdata.getDataMapValueByKey("icon"),tixian_img);
                    tixian_bankname.setText(httpbackdata.getDataMapValueByKey("card_name"));
                    tixian_shui.setText(httpbackdata.getDataMapValueByKey("extid"));
                    tixian_jibi.setText(httpbackdata.getDataMapValueByKey("fee"));//手续费
                    card_number=httpbackdata.getDataMapValueByKey("card_number");
                    fre_num1 = httpbackdata.getDataMapValueByKey("fee");
                    feeNum=httpbackdata.getDataMapValueByKey("feeNum");
                    shouxufei.setText(httpbackdata.getDataMapValueByKey("fee"));
                }

            }

            @Override
            public void loadError(String s) {
                DialogUtil.stopDialog();
                showLong(s);

            }
        });
    }

    /**
     * 提现提交
     * @param money
     * @param pass
     */
    public void submit(String money ,String pass){
        DialogUtil.showLoadingDialog(this);
        // otype is sent as the fixed value 1 with every withdrawal.
        String[] keys={"mod","action","u_token","money","otype","pass","card_number"};
        // The card tapped in BankCardListActivity when there is one, else the one initdata loaded.
        String[] vals={"dj_withdrawal","recharge",Global.getUtoken(),money,"1",pass,getIntent().hasExtra("cardnum1")?getIntent().getStringExtra("cardnum1"):card_number};
        ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata httpbackdata) {
                DialogUtil.stopDialog();
                // A successful submit moves on to the notice screen and finishes this form, so
                // back does not return to it.
                startActivity(new Intent(TiXianActivity.this,TixianTongzhiActivity.class));
                finish();
            }

            @Override
            public void loadError(String s) {
                DialogUtil.stopDialog();
                showLong(s);
            }
        });

    }

    /**
     * Empty handler passed to each request; it adds nothing beyond the default handling.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

      }
    };
}
