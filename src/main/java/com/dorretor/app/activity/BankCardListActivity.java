/*
 * Lists the user's bound bank cards from the server; each row either opens the withdrawal screen
 * for that card or, after a confirmation dialog, deletes it. onResume inflates the footer and
 * calls initData, whose success callback adds that footer as the list header, renders the response
 * map and binds one row per list entry. Deletion goes through shanchu, which reloads via initData
 * once the server confirms.
 */
package com.dorretor.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wenshi.view.activity.WsListViewActivity;
import com.wenshi.view.adapter.WsViewAdapter;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.dorretor.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BankCardListActivity extends WsListViewActivity {
    /**
     * Inflated anew by initView on every resume, then attached as the list header after each
     * successful load.
     */
    private LinearLayout mFoot;
    private ArrayList<HashMap<String, String>> mData;
    /**
     * Full card number of the row whose delete button was last tapped; read when the user
     * confirms.
     */
    private String cardnum;
    /**
     * card_id, icon, name_num and cardnum1 are set from the tapped row just before being sent as
     * extras to TiXianActivity.
     */
    private String card_id;
    private String u_token;
    private String name_num;
    private String icon;
    private String cardnum1;
    /**
     * Passed to each server request; its handleMessage only defers to the default Handler
     * behaviour.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private LinearLayout mLl_add_bank_card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWsWiewDelegate().setHeadercenter("绑定银行卡");
        getWsWiewDelegate().setHeaderLeft(R.drawable.left, "返回", null);
    }

    @Override
    public void initView() {
        mFoot = (LinearLayout) getLayoutInflater().inflate(R.layout.item_foot_bank_card, null);
    }

    private void initData() {
        // Asks the server, with the current user token, for the card list (mod dj_addBank, action
        // rechargeCSH).
        String[] names = {"mod", "action", "u_token"};
        String[] values = {"dj_addBank", "rechargeCSH", Global.getUtoken()};
        final String url = "https://app-server.example/api.php";
        ThreadPoolUtils.getStrFromServer(url, names, values, mHandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                final ArrayList<HashMap<String, String>> dataListArray = data.getDataListArray();
                addHeader(mFoot);
                renderView(data.getDataMap());
                // Binds each entry of the list array to item_list_bank_card; resetView wires the
                // withdraw and delete controls of the recycled row view.
                initAdapterData(dataListArray, R.layout.item_list_bank_card, new WsViewAdapter.IWsViewRetView() {
                    @Override
                    public View resetView(final int position, View cachelist, final HashMap<String, String> data, ViewGroup viewgroup) {
                        LinearLayout ll = (LinearLayout) cachelist.findViewById(R.id.bank_tixian);
                        TextView bank_shanchu = (TextView) cachelist.findViewById(R.id.bank_shanchu);
                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads id, icon, name_num and card_number_quan from this row's
                                // map, so the extras always match the row that was tapped.
                                card_id = data.get("id");
                                icon = data.get("icon");
                                name_num = data.get("name_num");
                                cardnum1 = data.get("card_number_quan");
                                Logger.e("zsczjkchzxkcfzfjydusrnkusdf", card_id);
                                startActivity(new Intent(BankCardListActivity.this, TiXianActivity.class).putExtra("card_id", card_id).putExtra("cardnum1", cardnum1).putExtra("icon", icon).putExtra("name_num", name_num));
                                // Closes the list so going back from the withdrawal screen does
                                // not return here.
                                finish();
                            }
                        });
                        bank_shanchu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Captured when the delete button is tapped, before the dialog
                                // shows; the confirm handler reads this field rather than the row
                                // map.
                                cardnum = data.get("card_number_quan");
                                new AlertDialog.Builder(BankCardListActivity.this).setMessage("确定要删除银行卡吗？ ")
                                .setPositiveButton("确认 ", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // shanchu is asynchronous; it tells of the deletion
                                            // and reloads the list on success. The reload calls
                                            // below run before the server answers.
                                            shanchu(cardnum);
                                            onReLoadContent();
                                            onResume();
                                        }
                                    }).setNegativeButton("取消 ", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                            }
                        });
                        return cachelist;
                    }
                });
            }

            @Override
            public void loadError(String msg) {
                showLong(msg);
                renderView(null);
            }
        });
    }

    @Override
    public void onReLoadContent() {
        initData();
    }

    /**
     * Requests deletion of the card identified by its full number (action delCard); on success it
     * shows a toast and refetches the list, on error it only shows the message and the list stays
     * as it was.
     */
    public void shanchu(String cardnum) {
        String[] names = {"mod", "action", "u_token", "card"};
        String[] values = {"dj_addBank", "delCard", Global.getUtoken(), cardnum};
        final String url = "https://app-server.example/api.php";
        ThreadPoolUtils.getStrFromServer(url, names, values, mHandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                Toast.makeText(BankCardListActivity.this, "已经删除", Toast.LENGTH_SHORT).show();
                initData();
            }

            @Override
            public void loadError(String msg) {
                showLong(msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume inflates a fresh footer and refetches, so returning here shows the server's
        // current list.
        initView();
        initData();
    }
}
