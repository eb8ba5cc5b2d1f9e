/*
 * Sends a phone number to the server and shows the reply's info text in a confirm dialog. That
 * dialog's positive button opens the reply's url through Global.parseUrlShow. On start it also
 * requests a url for the user token and keeps it in mUrl. Clicks are routed through the activity
 * itself: initViews registers it as listener, and onClick dispatches by view id after the base
 * class has seen the event. Neither request shows a loading dialog.
 */
package com.dorretor.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.CustomDialog;
import com.dorretor.app.R;

public class MyPromoterActivity extends CommonActivity{

	private TextView mBtn_submit_promoter;
	private EditText mEt_phone;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_promoter);
		initViews();
		initData();
	}
	
	private void initViews(){
		mEt_phone = (EditText) findViewById(R.id.et_phone);
		mBtn_submit_promoter = (TextView) findViewById(R.id.btn_submit_promoter);
		// The activity is the listener, so this button's clicks arrive in onClick below.
		mBtn_submit_promoter.setOnClickListener(this);
	}
	
	private void initData(){
		String[] keys = {"mod","action","u_token"};
		// Values pair with keys by index: mod, action, then the user token.
		String[] vals = {"dj_applydl","tuijianren",Global.getUtoken()};
		ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
			
			@Override
			public void loadSuccess(Httpbackdata result) {
				mUrl = result.getDataMapValueByKey("url");
			}
			
			@Override
			public void loadError(String error) {
				showLong(error);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit_promoter:
			submit();
			break;

		default:
			break;
		}
	}

	private void submit(){
		String[] keys = {"mod","action","u_token","phone"};
		// The phone text is read when the button is tapped and sent as typed, untrimmed, even if
		// empty.
		String[] vals = {"dj_applydl","referrer",Global.getUtoken(),mEt_phone.getText().toString()};
		ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
			
			@Override
			public void loadSuccess(Httpbackdata result) {
				showBaseDialog(result);
			}
			
			@Override
			public void loadError(String error) {
				showLong(error);
			}
		});
	}
	
	private void showBaseDialog(final Httpbackdata data) {
		CustomDialog dialog = new CustomDialog.Builder(this)
		.setTitle("温馨提示")
		.setIconVisible(true)
		.setMessage(data.getDataMapValueByKey("info"))
		.setOffEnable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses the url carried by this reply, not the mUrl fetched in initData.
				Global.parseUrlShow(data.getDataMapValueByKey("url"), MyPromoterActivity.this);	
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		// With outside touches ignored, the dialog closes only through one of its two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
    }
	
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
