/*
 * Shows a paged list of wallet records under a header view, and the same response fills both.
 * Every resume and every refresh requests page 0, which rebuilds the rows, while load-more
 * requests the next page and appends it. The header view is inflated once and added to the list on
 * the first success that arrives with needHeader set; later responses only re-render its fields. A
 * full-screen popup for choosing a type keeps the chosen position and type in the activity, and
 * isShow tracks whether that popup is open.
 */
package com.dorretor.app.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.wenshi.view.WsViewTools;
import com.wenshi.view.activity.WsReFreshAndLoadMoreActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.dorretor.app.R;
import com.dorretor.app.adapter.MoneyDetailTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ZhiChuMingXiActivity extends WsReFreshAndLoadMoreActivity {
    /**
     * Type position written back into the adapter each time the popup is built, so a rebuilt popup
     * marks the last choice.
     */
    private int lastPosition = 0;
    private String ltime = "0";
    private String u_token;
    private GridView gv_type;
    private MoneyDetailTypeAdapter typeAdapter;
    private PopupWindow popWnd;
    private View bg;
    private boolean isShow = false;
    /**
     * Passed to every request; it is created when the activity is constructed, so it is bound to
     * the main thread.
     */
    private Handler handle = new Handler();
    private int page;
    /**
     * Index of the last page requested, where 0 is the first page; load-more increments it before
     * the call, and a failed page steps it back.
     */
    private int pages = 0;
    private String type;
    private View mhead;
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        u_token = Global.getUtoken();
        getWsWiewDelegate().setHeadercenter("收支明细");
        getWsWiewDelegate().setHeaderLeft(R.drawable.left, "返回", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. The header view is inflated on the first one only, so later data
        // renders into the header the list shows, and the list is requested again from page 0,
        // which replaces the rows.
        if (isFirst) {
            initViews();
            isFirst = false;
        }
        pages = 0;
        initData(pages);
    }


    private boolean needHeader = true;

    /**
     * The parameter hides the field, so both callbacks use the page this call asked for even if
     * the field changes before the reply. For example, a failure on page 3 sets the field back to
     * 2, and the next load-more asks for 3 again.
     */
    private void initData(final int pages) {
        String[] paraKeys = new String[]{"mod", "action", "u_token", "n"};
        String[] paraValues = new String[]{"dj_wallet", "walletList", u_token, pages + ""};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php", paraKeys, paraValues, handle, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata result) {
                // The header is added only on the first success. Later responses render into mhead
                // without adding it again.
                if (needHeader) {
                    addHeader(mhead);
                    renderView(result.getDataMap());
                    needHeader = false;
                } else {
                    WsViewTools.renderView(ZhiChuMingXiActivity.this, mhead, result.getDataMap());
                }
                // An empty list shows the empty view and skips both adapter calls, so rows that
                // are already loaded are neither replaced nor added to here.
                if (result.getDataListNum() == 0) {
                    getWsWiewDelegate().renderEmptyView();
                } else if (pages == 0) {
                    initAdapterData(result.getDataListArray(), R.layout.item_zjmiactivity);
                } else {
                    addAdapterData(result.getDataListArray());
                }
            }

            @Override
            public void loadError(String error) {
                // On error, page 0 clears the list and other pages append nothing; the counter
                // goes back, so the next load-more asks for the failed page again.
                if (pages == 0) {
                    initAdapterData(new ArrayList<HashMap<String, String>>());
                } else {
                    ZhiChuMingXiActivity.this.pages = pages - 1;
                    addAdapterData(new ArrayList<HashMap<String, String>>());
                }
                getWsWiewDelegate().renderEmptyView();
            }
        });
    }

    private void initViews() {
        // Inflated without a parent; addHeader attaches it on the first successful response.
        mhead = LayoutInflater.from(this).inflate(R.layout.credit_money_detail_item_in, null);
    }


    @Override
    public void onReLoadContent() {

    }

    @Override
    public void onRefresh() {
        pages = 0;
        initData(0);
    }

    /**
     * Clearing needHeader first means that, if load-more's reply is the first success, it only
     * re-renders mhead and does not add it.
     */
    @Override
    public void onLoadMore() {
        needHeader = false;
        initData(++pages);
    }


    /**
     * Builds a popup that fills the screen with the type grid. The adapter's selection is set from
     * lastPosition before the popup is shown. Tapping a type records its position in both the
     * adapter and the activity, resets ltime and page, stores the type, and dismisses the popup
     * 250 ms later.
     */
    private void showSelectPopupWindow() {
        View root = LayoutInflater.from(this).inflate(R.layout.money_detail_select_type, null);
        popWnd = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWnd.setContentView(root);
        gv_type = (GridView) root.findViewById(R.id.gv_type);
        gv_type.setAdapter(typeAdapter);
        typeAdapter.setCallBack(new MoneyDetailTypeAdapter.OnClickCallback() {
            @Override
            public void callback(View v, int position, HashMap<String, String> hm) {
                typeAdapter.setSelectPosition(position);
                setSelectPosition(position);
                ltime = "0";
                page = 0;
                type = hm.get("type");
                getHtmlhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popWnd.dismiss();
                        dismissPopupWindow();
                    }
                }, 250);
            }
        });
        typeAdapter.setSelectPosition(lastPosition);
        bg = root.findViewById(R.id.rl_bg);
        // A tap on the background closes the popup without changing the selection.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
                dismissPopupWindow();
            }
        });
        popWnd.setBackgroundDrawable(new BitmapDrawable());
        // Any dismissal clears isShow, including one from Back. The tap and background handlers
        // call dismissPopupWindow as well, so it can run twice; since it only sets false, the
        // second call changes nothing.
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissPopupWindow();
            }
        });
        isShow = true;
    }

    public void setSelectPosition(int position) {
        lastPosition = position;
    }

    private void dismissPopupWindow() {
        isShow = false;
    }
}
