/*
 * Turns a map of string parameters into one UI action on the given Activity: a centered toast, a
 * one-button tip dialog, a two-button confirm dialog, the phone dialer, or a custom Intent.
 * changeTo stores the map in a field and dispatches on its "_fname" entry. Each action method then
 * reads its own keys from that stored map, so the map must be set before any of them runs. Dialog
 * buttons can pass a URL to Global.parseUrlShow.
 */
package com.ws.app.base.config;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class LocalFunction {
	private Activity currentActivity;
	private LayoutInflater mLayoutInflater;
	/**
	 * Parameter map shared by every action method; it is null until changeTo runs.
	 */
	private Map<String, String>  map;
	private PopupWindow WindowP;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	public LocalFunction(Activity activity) {
		this.currentActivity = activity;
		this.mLayoutInflater = LayoutInflater.from(currentActivity);
	}
	/**
	 * Keeps the map for the action methods and runs the action named by "_fname"; a missing
	 * "_fname" makes the string switch throw NullPointerException.
	 */
	public void changeTo(Map<String, String> _map){
		this.map = _map;
		String _fname = map.get("_fname");
		callFunction(_fname);
	}
	/**
	 * Names with no case, and "showcompany", do nothing.
	 */
	private void callFunction(String _fname){
		switch (_fname){
			case "toast":toast();
				break;
			case "tip":tip();
				break;
			case "confirm":confirm();
				break;
			case "phone":phone();
				break;
			case "intent":intent();
				break;
			case "showcompany":

				break;
		}
	}
	/**
	 * Looks up a no-argument method with the given name on a newly created instance and invokes
	 * it; every reflection failure is printed and swallowed.
	 */
	private void callFunctionByReflection(String _fname){
		try {
			Class clazz =	Class.forName("com.ws.app.base.config.LocalFunction");
			Object object = clazz.newInstance();
			Method mt =	clazz.getDeclaredMethod(_fname);
			mt.invoke(object);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
    public void toast() {
		String toast_msg = map.get("_msg");
		Toast toast =	 Toast.makeText(currentActivity,toast_msg,Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
    }
	/**
	 * "_url" and "_btn_ok" are optional: a missing button label falls back to a built-in label,
	 * and with no URL the button only dismisses the dialog.
	 */
	public void tip() {
		String _msg = map.get("_msg");
		String _url = "";
		String _btn_ok = "";
		if (map.containsKey("_url")){
			_url = map.get("_url");
		}
		final String url = _url;
		if (map.containsKey("_btn_ok")) {
			_btn_ok = map.get("_btn_ok");
		}
        new AlertDialog.Builder(currentActivity).setMessage(_msg)
				.setPositiveButton(_btn_ok.isEmpty() ? "知道了" : _btn_ok, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						if (url.isEmpty()) {
							dialog.dismiss();
						} else {
							Global.parseUrlShow(url, currentActivity);
						}
					}
				}).show();
    }
	/**
	 * Unlike tip, "_btn_ok", "_btn_cancel" and "_url" must be present, because isEmpty and
	 * URLDecoder.decode are called on them directly.
	 */
	public void confirm() {
		String _msg = map.get("_msg");
		String _btn_ok = map.get("_btn_ok");
		String _btn_cancel = map.get("_btn_cancel");
		final String _url = map.get("_url");
		final String _url1 = map.get("_url1");
		Log.e("TAG", "_url === " + URLDecoder.decode(_url));
		Log.e("TAG", "_url1 === " + _url1);
		new AlertDialog.Builder(currentActivity).setMessage(_msg)
				.setPositiveButton(_btn_ok.isEmpty() ? "确认" : _btn_ok, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						Global.parseUrlShow(URLDecoder.decode(_url), currentActivity);
					}
				}).setNegativeButton(_btn_cancel.isEmpty() ? "取消" : _btn_cancel, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				// A missing "_url1" makes the cancel button simply dismiss; otherwise that URL is
				// passed on undecoded.
				if (_url1 == null) {
					dialog.dismiss();
				} else {
					Global.parseUrlShow(_url1, currentActivity);
				}
			}
		}).show();

	}
	public void phone(){
		String _phone = map.get("_phone");
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:"+_phone);
		intent.setData(data);
		currentActivity.startActivity(intent);
	}
	public void intent(){
		String _uri = map.get("_uri");
		String _args = map.get("_parse");
		if (_args == null) _args = "";
		Map<String,String> args = new HashMap<>();
		String[] names = _args.split("##");
		// Reads consecutive pairs, so "id##42##name##a%20b" gives extras id=42 and name="a b"; an
		// odd trailing token is ignored.
		for(int i =0 ; i+1<names.length;i=i+2){
			args.put(names[i],URLDecoder.decode(names[i+1]));
		}
		// The "_uri" value becomes the intent's action string; the arguments go as extras, or a
		// single one as its data URI.
		Intent intent = new Intent(_uri);
		// Only a non-empty "_parse" that formed no pair, such as a single token, is used as the
		// data URI.
		if (args.isEmpty() && !_args.isEmpty()){
			intent.setData(Uri.parse(_args));
		}
		for (Map.Entry<String,String> e : args.entrySet()) intent.putExtra(e.getKey(), e.getValue());
		currentActivity.startActivity(intent);
	}
}
