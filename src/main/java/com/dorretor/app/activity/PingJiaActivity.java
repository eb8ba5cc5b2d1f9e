/*
 * Shows a finished order's payment summary and a set of tags. It sends the user's star rating,
 * comment and chosen tags for that order. onCreate binds the views and listeners, then initData
 * fetches finishzhifu. The list in that response supplies both the tag titles shown and the ids
 * that tag clicks pick from. The rating bar and the tag clicks keep s_starts and pingjias current.
 * The submit button reads the comment and calls submit, which closes the screen only on success.
 */
package com.dorretor.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.dorretor.app.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PingJiaActivity extends CommonActivity {


    private TextView mBtn_submit_pl;
    private TextView tv_smallTitle;
    private TagFlowLayout mTfl_pl;
    private EditText mEt_pinglun;
    private TextView mTv_pingjia;
    private RatingBar mRb_ratingbarId;
    private TextView mTv_money;
    private TextView tv_title;
    private TextView mTv_zhifu;
    private ImageView mIv_state;
    /**
     * Rows from finishzhifu. Tag position i is row i here, because list is built from these rows
     * in order.
     */
    private ArrayList<HashMap<String, String>> list_pingjia;
    private String pingjai;
    private String s_pinglun;
    /**
     * Current star rating. It starts from the bar's initial rating and follows every change.
     */
    private float s_starts;
    /**
     * Stays null when the intent has no order_id extra, and is then placed as null in both
     * requests' value arrays.
     */
    private String order_id;
    private ScrollView sv;
    private TextView tv;
    private ArrayList<String> list = new ArrayList<>();
    private ArrayList<String> list2 = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pingjia);
        if (getIntent().hasExtra("order_id")) {
            order_id = getIntent().getStringExtra("order_id");
        }

        initViews();
        initData();
    }

    /**
     * Fetches the summary for order_id. On success it fills the header views, labels the submit
     * button with the btn value and passes each row's title to the tag view.
     */
    private void initData() {

        String[] keys = {"mod", "action", "u_token", "order_id"};
        String[] vals = {"dj_finish", "finishzhifu", Global.getUtoken(), order_id};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                ThreadPoolUtils.getImgFromServer(data.getDataMapValueByKey("img"), mIv_state);
                mTv_money.setText(data.getDataMapValueByKey("total"));
                tv_title.setText(data.getDataMapValueByKey("Title"));
                tv_smallTitle.setText(data.getDataMapValueByKey("smallTitle"));

                mBtn_submit_pl.setText(data.getDataMapValueByKey("btn"));
                list_pingjia = data.getDataListArray();
                for (int i = 0; i < list_pingjia.size(); i ++){
                    list.add(list_pingjia.get(i).get("title"));
                }
                showHistorySearch(list);
            }

            @Override
            public void loadError(String error) {

                showLong(error);

            }
        });

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };


    /**
     * Only the submit button is handled. The stars and the tag set are already current from their
     * listeners, so only the comment text is read here before submit.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit_pl:
                pingjai = listToString(list2);
                s_pinglun = mEt_pinglun.getText().toString();
                submit();

        }

    }

    /**
     * Ids of the tags currently picked. Being a set, it holds each id once however many clicks
     * there are.
     */
    private Set<String> pingjias = new HashSet<>();
    private void initViews() {

      sv = (ScrollView) findViewById(R.id.sv);
        sv.smoothScrollTo(0,0);

        mIv_state = (ImageView) findViewById(R.id.iv_state);
        mTv_zhifu = (TextView) findViewById(R.id.tv_zhifu);
        tv_smallTitle = (TextView) findViewById(R.id.tv_smallTitle);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mTv_money = (TextView) findViewById(R.id.tv_money);
        mRb_ratingbarId = (RatingBar) findViewById(R.id.rb_ratingbarId);
        mTv_pingjia = (TextView) findViewById(R.id.tv_pingjia);

        mEt_pinglun = (EditText) findViewById(R.id.et_pinglun);
        mTfl_pl = (TagFlowLayout) findViewById(R.id.tfl_pl);
        mBtn_submit_pl = (TextView) findViewById(R.id.btn_submit_pl);
        mBtn_submit_pl.setOnClickListener(this);

        // Reads the initial rating, so a submit without touching the bar still sends a value.
        s_starts = mRb_ratingbarId.getRating();
        mRb_ratingbarId.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                s_starts = ratingBar.getRating();
            }
        });

        mTfl_pl.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                Log.e("bxj","点击了第："+position);

                // A click adds the tag's id, and clicking the same tag again removes it.
                if (!pingjias.remove(list_pingjia.get(position).get("id"))) {
                    pingjias.add(list_pingjia.get(position).get("id"));
                }
                Log.e("bxj","pingjias"+pingjias);


                return true;
            }
        });

        mTfl_pl.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                Log.e("bxj","hahahah");
            }
        });

    }
    /**
     * Inflates each tag view from item_grid_hot_search with mTfl_pl as parent but not attached,
     * because the adapter returns the view for the layout to add.
     */
    private void showHistorySearch(final List<String> list) {
        mTfl_pl.setAdapter(new TagAdapter(list){
            @Override
            public View getView(FlowLayout parent, int position, Object o) {
                tv = (TextView) LayoutInflater.from(PingJiaActivity.this).inflate(R.layout.item_grid_hot_search, mTfl_pl, false);
                tv.setText(list.get(position));
                return tv;
            }
        });
    }
    /**
     * Sends stars as the float's text: 4.5 becomes "4.5" and 3 becomes "3.0". Sends select as
     * pingjias.toString(), such as "[2, 7]", whose order follows the HashSet, not the clicks. The
     * dialog closes on both paths; only success finishes the screen.
     */
    private void submit() {
        DialogUtil.showLoadingDialog(this);

        String[] keys = {"mod", "action", "u_token", "order_id", "stars", "comment", "select"};
        String[] vals = {"dj_smallappinfo", "putComment", Global.getUtoken(), order_id, s_starts + "", s_pinglun, pingjias.toString()};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();

                showLong(data.getDataMapValueByKey("msg"));
                finish();
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }


    /**
     * Joins items with commas and no spaces: ["a","b","c"] gives "a,b,c" and a single item gives
     * that item alone. A null or empty list gives an empty string.
     */
    public static String listToString(ArrayList<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i < list.size() - 1) {
                    sb.append(list.get(i) + ",");
                } else {
                    sb.append(list.get(i));
                }
            }
        }
        return sb.toString();
    }
}
