/*
 * Runs a two-step request on one phone number. submit sends action find and shows the reply's msg
 * in a confirm dialog; confirming calls agreeMethod, which sends action submit and, on success,
 * opens DriverIdentificationActivity. Each step reads the phone field again, so an edit between
 * the steps changes what the second request sends. Every request shows a loading dialog that its
 * callbacks close. The screen reuses the activity_my_promoter layout, so its ids match those
 * looked up in initViews.
 */
package com.dorretor.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.ws.app.utils.dialog.DialogUtil;
import com.dorretor.app.R;

public class MyPromoterDriverActivity extends CommonActivity{

	private TextView mBtn_submit_promoter;
	private EditText mEt_phone;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Unlike MyPromoterActivity on the same layout, nothing is fetched on start; the first
		// request waits for the button.
		setContentView(R.layout.activity_my_promoter);
		initViews();
	}
	
	private void initViews(){
		mEt_phone = (EditText) findViewById(R.id.et_phone);
		mBtn_submit_promoter = (TextView) findViewById(R.id.btn_submit_promoter);
		// Clicks reach onClick below, which sends only the submit button on to submit().
		mBtn_submit_promoter.setOnClickListener(this);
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
		// The loading dialog is closed on both callback paths.
		DialogUtil.showLoadingDialog(this);
		String[] keys = {"mod","action","u_token","phone"};
		// Paired with keys by index; the action value find marks the first step.
		String[] vals = {"dj_driverApply","find",Global.getUtoken(),mEt_phone.getText().toString()};
		ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
			
			@Override
			public void loadSuccess(Httpbackdata result) {
				DialogUtil.stopDialog();
				showBaseDialog(result);
			}
			
			@Override
			public void loadError(String error) {
				DialogUtil.stopDialog();
				showLong(error);
			}
		});
	}
	
	/**
	 * The message comes from the response key "msg". Confirming binds the promoter through
	 * agreeMethod().
	 */
	private void showBaseDialog(final Httpbackdata data) {
		CustomDialog dialog = new CustomDialog.Builder(this)
		.setTitle("温馨提示")
		.setIconVisible(true)
		.setMessage(data.getDataMapValueByKey("msg"))
		.setOffEnable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// agreeMethod opens its own loading dialog and request before this confirm dialog
				// is dismissed.
				agreeMethod();
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
    }
	
	private void agreeMethod(){
		DialogUtil.showLoadingDialog(this);
		String[] keys = {"mod","action","u_token","phone"};
		// The phone is read from the field again here rather than carried over from the first
		// request.
		String[] vals = {"dj_driverApply","submit",Global.getUtoken(),mEt_phone.getText().toString()};
		ThreadPoolUtils.getStrFromServer("https://app.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
			
			@Override
			public void loadSuccess(Httpbackdata result) {
				DialogUtil.stopDialog();
				// Moves on to identification only after the binding succeeds. On error the
				// user stays here.
				startActivity(new Intent(MyPromoterDriverActivity.this,DriverIdentificationActivity.class));
			}
			
			@Override
			public void loadError(String error) {
				DialogUtil.stopDialog();
				showLong(error);
			}
		});
	}
	
	/**
	 * Handed to every request here; handleMessage only defers to Handler.
	 */
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
