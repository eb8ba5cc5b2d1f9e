/*
 * Shows the fare breakdown and rating of one finished order. onCreate reads the order id from the
 * intent, binds the views, then sends a single orderInfo request. Its success callback fills the
 * price, distance and waiting-time texts, links the fee-rule row to a server-given URL, and sets
 * the read-only star rating. It also turns the titles in the returned list into tags through
 * showHistorySearch. Views must be bound before the request starts, since the callback writes to
 * them directly.
 */
package com.dorretor.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ws.app.base.DdleCommonTopBar;
import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.dorretor.app.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoneyDetailActivity extends CommonActivity{

    /**
     * Used when the intent carries no order_id extra.
     */
    private String order_id="1";
    private DdleCommonTopBar mTop_bar;
    private TextView mTv_qibu_money;
    private TextView mTv_denghou_money;
    private LinearLayout mLl_wait_money;
    private TextView mTv_othermoney;
    private TextView mTv_;
    private RatingBar mRb_ratingbarId;
    private TextView tv;
    private TagFlowLayout mTfl_pl;
    private TextView tv_pingjia;
    private TextView tv_commen;
    private TextView tv_xingshijuli2;
    private TextView tv_total;
    private TextView tv_firstTitle;
    private TextView tv_thirdTitle;
    private TextView tv_otherTitle;
    private TextView tv_wait_time_ago;
    private TextView tv_xingshijuli1;
    private TextView tv_wait_time_ago2;
    private TextView tv_denghou_money;
    private LinearLayout ll_jfguizhe;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetail);
        if(getIntent().hasExtra("order_id")){
            order_id = getIntent().getStringExtra("order_id");
        }

        initViews();
        initData();
    }

    private void initData() {
        // Keys and values are paired by position, so the two arrays must keep the same length and
        // order.
        String keys[] = {"mod", "action", "u_token","order_id"};

        String vales[] = {
                "dj_finish",
                "orderInfo",
                Global.getUtoken(),
                order_id

        };

        ThreadPoolUtils.getStrFromServer("https://service.example/api.php", keys, vales, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(final Httpbackdata data) {

                mTv_qibu_money.setText(data.getDataMapValueByKey("firstFee"));

                tv_total.setText(data.getDataMapValueByKey("total"));//总价
                tv_firstTitle.setText(data.getDataMapValueByKey("firstTitle"));//起步价
                tv_thirdTitle.setText(data.getDataMapValueByKey("thirdTitle"));// 等候费
                tv_denghou_money.setText(data.getDataMapValueByKey("thirdFee"));//等候费的价格
                tv_wait_time_ago.setText(data.getDataMapValueByKey("waitTitle"));//等候时长小于
                tv_wait_time_ago2.setText(data.getDataMapValueByKey("waitTime"));//等候多长分钟
                tv_otherTitle.setText(data.getDataMapValueByKey("otherTitle"));//其他费用
                mTv_othermoney.setText(data.getDataMapValueByKey("otherFee"));//其他费用的价格
                tv_xingshijuli2.setText(data.getDataMapValueByKey("tripDistance"));//行驶的距离
                tv_xingshijuli1.setText(data.getDataMapValueByKey("tripTitle"));//行驶距离
                // The listener is attached only here, after a successful load. It opens this
                // response's fee_url through Global.parseUrlShow.
                ll_jfguizhe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Global.parseUrlShow(data.getDataMapValueByKey("fee_url"),MoneyDetailActivity.this);
                    }
                });
                // An empty starts value shows zero stars. Any other value goes through
                // Float.parseFloat, so "4.5" gives four and a half stars.
                if(data.getDataMapValueByKey("starts").equals("")){
                    mRb_ratingbarId.setRating(0);
                }else{
                    mRb_ratingbarId.setRating(Float.parseFloat(data.getDataMapValueByKey("starts")));//评价的星星
                }

                mRb_ratingbarId.setFocusable(false);

                tv_pingjia.setText(data.getDataMapValueByKey("pingjia"));//满意程度的文字
                tv_commen.setText(data.getDataMapValueByKey("commen"));//评论的内容。

                // Each entry of the returned list is a map. Only its title value is collected into
                // list, in the order the server sent them.
                list_pingjia = data.getDataListArray();

                for (int i = 0; i < list_pingjia.size(); i++) {
                    list.add(list_pingjia.get(i).get("title"));
                }

                // Tags appear in the same order the titles were added.
                showHistorySearch(list);//设置文字选中热词内容。




            }

            @Override
            public void loadError(String error) {
                showLong(error);
            }
        });
    }

    private void initViews() {
        ll_jfguizhe = (LinearLayout)findViewById(R.id.ll_jfguizhe);

        tv_total = (TextView)findViewById(R.id.tv_total);//总共价格
        mTop_bar = (DdleCommonTopBar)findViewById(R.id.top_bar);//顶部布局
        mTv_qibu_money = (TextView)findViewById(R.id.tv_qibu_money);//起步价

        tv_thirdTitle = (TextView)findViewById(R.id.tv_thirdTitle);//等候费

        tv_wait_time_ago = (TextView)findViewById(R.id.tv_wait_time_ago);//等候时间
        tv_wait_time_ago2 = (TextView)findViewById(R.id.tv_wait_time_ago2);//等候时间
        tv_firstTitle = (TextView)findViewById(R.id.tv_firstTitle);
        tv_denghou_money = (TextView)findViewById(R.id.tv_denghou_money);
        mLl_wait_money = (LinearLayout)findViewById(R.id.ll_wait_money);
        // Looks up the same id as tv_denghou_money, so both fields refer to one view.
        mTv_denghou_money = (TextView)findViewById(R.id.tv_denghou_money);//等待的价格
        tv_pingjia = (TextView)findViewById(R.id.tv_pingjia);//满意评价
        tv_xingshijuli2 = (TextView)findViewById(R.id.tv_xingshijuli2);//行驶的距离
        tv_xingshijuli1 = (TextView)findViewById(R.id.tv_xingshijuli1);//行驶的距离的标题
        tv_otherTitle = (TextView)findViewById(R.id.tv_otherTitle);
        mTv_othermoney = (TextView)findViewById(R.id.tv_othermoney);//其他费用的价格
        mTv_ = (TextView)findViewById(R.id.tv_);
        tv_commen = (TextView)findViewById(R.id.tv_commen);//评论的内容
        mRb_ratingbarId = (RatingBar)findViewById(R.id.rb_ratingbarId);//星星评价
        // Disabled here and made non-focusable after the load, so the rating is display-only.
        mRb_ratingbarId.setEnabled(false);
        mTfl_pl = (TagFlowLayout)findViewById(R.id.tfl_pl);//热词
    }
    /**
     * Filled from the orderInfo response. The list field holds only the title strings taken from
     * these maps.
     */
    private ArrayList<HashMap<String, String>> list_pingjia= new ArrayList<HashMap<String, String>>();
    private ArrayList<String> list= new ArrayList<>();

    /**
     * handleMessage only calls the base implementation. The handler is passed to
     * ThreadPoolUtils.getStrFromServer with the request.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    /**
     * The adapter reads titles by position from the list passed in, so the number of tags equals
     * its size.
     */
    private void showHistorySearch(final List<String> list){

        mTfl_pl.setAdapter(new TagAdapter<String>(list) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {

                // A new TextView is inflated for each position with attachToRoot false, so the
                // flow layout adds it itself. The tv field keeps only the last one made.
                tv = (TextView) LayoutInflater.from(MoneyDetailActivity.this).inflate(R.layout.item_grid_hot_search_nullbtn,
                        mTfl_pl, false);
                tv.setText(list.get(position));
                return tv;
            }
        });

    }

}
