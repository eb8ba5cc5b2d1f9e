/*
 * Shows a map of the driver's own location and loads the home data from the server once AppInit
 * reports that location is ready. After that it reloads either on a timer or on resume, as the
 * server response directs. The last response, initdataMap, is shared state: it decides whether
 * onResume reloads, whether the back key asks for confirmation, and what that confirmation says.
 * The activity also registers push tags for a logged-in user, binds GPSService for its own
 * lifetime, and handles a "bxj" JSON extra by playing a sound and opening its p_url. Further
 * actions send the work request, the report form and its upload, and the location-settings prompt.
 */
package com.dorretor.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wenshi.view.activity.WsActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.DdleInteger;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.dorretor.app.R;
import com.dorretor.app.bean.ShowADUtil;
import com.dorretor.app.service.GPSService;
import com.dorretor.app.utils.ExitApplicationTest;
import com.dorretor.app.wsJpush.AppInit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Registers itself with AppInit as a location-init listener, so that onInitLocation can start the
 * first data load once a location exists.
 */
public class MapViewActivity extends WsActivity implements AppInit.onLocationInitListener {
    /**
     * Both colours are used only by setupLocationStyle: an alpha-180 blue stroke and a nearly
     * transparent alpha-10 fill for the location accuracy circle.
     */
    public static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    public static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    private ImageView location_image, iv_bar;
    private MyLocationStyle myLocationStyle;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always falls outside exit()'s 2000 ms window.
     */
    private long mExitTime;
    private Boolean Orders = false;
    /**
     * Holds the data map from the last successful home request. It stays null until that first
     * success, and onResume, onKeyDown and setKeyDown all read it.
     */
    private HashMap<String, String> initdataMap;
    private String url, p_json;
    private MediaPlayer mPlayer;
    private AlertDialog dlg;
    private String uid;
    /**
     * Every server request gets this handler, and scheduleRefresh posts its runnable on it; its
     * handleMessage only defers to the default handling.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private String u_token = null;
    /**
     * Holds the push tags built by initJpush. jpush_init records whether they were already sent
     * for the current login.
     */
    private Set<String> tags = new HashSet<String>();
    private boolean jpush_init = false;
    private String ad_v = "0", notice_v = "0";
    private Runnable runnable = null;
    private GPSService.GPSServiceBinder mServiceBinder;
    /**
     * Stores the GPSService binder once bindService in onCreate connects.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mServiceBinder = (GPSService.GPSServiceBinder) binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mapView.onCreate must get the saved state before init() calls getMap. Permission request
        // code 23 is only an identifier for the result.
        super.onCreate(savedInstanceState);
        // Runs before setContentView, and it touches no views.
        initdata_s();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 23);
        }
        getWsWiewDelegate().setHeaderVisible(false);
        setContentView(R.layout.activity_mapview);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        init();
        Intent intent = new Intent(MapViewActivity.this, GPSService.class);
        // BIND_AUTO_CREATE starts GPSService if it is not running; onDestroy unbinds the same
        // connection.
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Handles a "bxj" extra on the launch intent only when the user token is non-empty. If the
     * parsed JSON has p_url, the alert sound toggles and the URL opens. A player that is already
     * playing is paused and rewound to 0 instead of restarted, so a second payload that arrives
     * mid-sound silences it.
     */
    private void initdata_s() {
        AppInit.addLocationInitListener(this);
        mPlayer = MediaPlayer.create(this, R.raw.laihuo_tx);
        if (getIntent().hasExtra("bxj") && !Global.getUtoken().equals("")) {
            p_json = getIntent().getStringExtra("bxj");
            Log.d("bxj", "JSON" + p_json);    // 解析json字符串成json对象
            JsonObject obj = new JsonParser().parse(p_json).getAsJsonObject();
            if (obj.has("p_url")) {
                url = obj.get("p_url").getAsString();
                Log.e("bxj", "url" + url);
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                        mPlayer.seekTo(0);
                    } else {
                        mPlayer.start();
                    }
                }

                Global.parseUrlShow(url, this);
            }
        }
    }


    private void init() {
        // The null check makes setup run once. setupLocationStyle must come after aMap is assigned
        // because it applies the style to aMap.
        if (aMap == null) {
            aMap = mapView.getMap();
            setupLocationStyle();
            aMap.setMyLocationEnabled(true);
            mUiSettings = aMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(false);
            // Zoom level 14 is requested now and again when onMapLoaded fires.
            aMap.animateCamera(CameraUpdateFactory.zoomTo(14));
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    aMap.animateCamera(CameraUpdateFactory.zoomTo(14));
                }
            });
            //定位按钮点击
            location_image = (ImageView) findViewById(R.id.location_image);
            // Clicks go to this activity's onClick, which matches on R.id.location_image.
            location_image.setOnClickListener(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Reloads on the first resume, when no data exists yet, or when the server sent
        // resume_reload "1". Otherwise only the reload_time timer refreshes.
        if (initdataMap == null || "1".equals(initdataMap.get("resume_reload"))) {
            initdata();
        }
        if (Global.getUtoken() != null && !Global.getUtoken().equals("")) {
            initJpush();
        } else {
            // With no token, jpush_init is reset so that the next login fetches tags again, and an
            // empty tag set is sent to JPush.
            jpush_init = false;
            tags.clear();
            JPushInterface.setTags(MapViewActivity.this, tags, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {

                }
            });
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("bxj") && !Global.getUtoken().equals("")) {
            p_json = intent.getStringExtra("bxj");
            Log.d("bxj", "JSON" + p_json);    // 解析json字符串成json对象
            JsonObject obj = new JsonParser().parse(p_json).getAsJsonObject();
            if (obj.has("p_url")) {
                url = obj.get("p_url").getAsString();
                Log.e("bxj", "url" + url);
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                        mPlayer.seekTo(0);
                    } else {
                        mPlayer.start();
                    }
                }

                Global.parseUrlShow(url, this);
            }
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Cancels any pending refresh so that initdata does not run after destruction, then
        // unbinds the service bound in onCreate.
        handler.removeCallbacks(runnable);
        unbindService(conn);
        if (mPlayer != null) {
            mPlayer.release();
        }

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

    }

    /**
     * Does nothing until AppInit.isInitLocaction() is true; onInitLocation calls it again later.
     * keys and vals pair by position, so an entry added to one array must go to the same index in
     * the other. The stored ad and notice versions are sent, and the versions in the response are
     * saved back, so each request reports what the client last received.
     */
    private void initdata() {
        if (AppInit.isInitLocaction()) {
            u_token = Global.getSpUserUtil().getCredAc();
            DialogUtil.showLoadingDialog(this);
            String lat = Global.getSpGlobalUtil().getLat();
            String lon = Global.getSpGlobalUtil().getLon();
            String keys[] = {
                    "mod", "action", "u_token", "lat", "lon", "ad_v", "app_v", "notice_v"
            };
            String vals[] = {
                    "dj_index", "index", u_token, lat, lon, Global.getSpGlobalUtil().getIndexAdVersion(),
                    Global.getVersion(), Global.getSpGlobalUtil().getIndexNotice()
            };
            ThreadPoolUtils.getStrFromServer("https://api.driver-service.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
                @Override
                public void loadSuccess(Httpbackdata data) {
                    DialogUtil.stopDialog();
                    initdataMap = data.getDataMap();
                    renderView(initdataMap);
                    // A working value of "1" opens the server-supplied order_url straight away.
                    if (data.getDataMapValueByKey("working").equals("1")) {
                        Global.parseUrlShow(data.getDataMapValueByKey("order_url"), MapViewActivity.this);
                    }
                    Global.getSpGlobalUtil().setIndexAdVersion(initdataMap.get("ad_v"));
                    Global.getSpGlobalUtil().setIndexNotice(initdataMap.get("notice_v"));
                    if (initdataMap.containsKey("ad_show")) {
                        if (initdataMap.get("ad_show").equals("1")) {
                            // The ad is shown only when ad_show is exactly "1", with its image and
                            // click target taken from the same response.
                            ShowADUtil.addADImage(MapViewActivity.this, getWsWiewDelegate().getRoot(), initdataMap.get("ad_img"), initdataMap.get("ad_click"));
                        }
                    }
                    if (initdataMap.containsKey("reload_time")) {
                        // reload_time is used as a delay in milliseconds. For example, "30000"
                        // schedules initdata 30 s later, and each successful reload that still
                        // carries reload_time schedules the next one, which makes a loop.
                        scheduleRefresh(DdleInteger.parseInt(initdataMap.get("reload_time")));
                    }
                }

                @Override
                public void loadError(String error) {
                    DialogUtil.stopDialog();
                    showLong(error);
                }
            });
        }
    }

    /**
     * delay is in milliseconds; for example 30000 refreshes after 30 seconds.
     */
    private void scheduleRefresh(int delay) {
        //定时刷新
        if (runnable == null) {
            // The runnable is created once and reused, because removeCallbacks only cancels the
            // same object that was posted.
            runnable = new Runnable() {

                public void run() {
                    initdata();
                }
            };
        }
        // Only one refresh is pending at a time, however often initdata succeeds.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delay);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.location_image:
                // Reapplies the stored style with the rotate location type; myLocationType returns
                // the style, so the call chains.
                aMap.setMyLocationStyle(myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE));
                break;
        }
    }

    /**
     * Sends the "work" action with the user credential. On success it shows the server's msg and
     * calls initdata, so that working, the ad and the timer reflect the new state.
     */
    public void StopOrders(View v, HashMap<String, String> map) {
        DialogUtil.showLoadingDialog(this);
        String keys[] = {
                "mod", "action", "u_token"
        };
        String vals[] = {
                "dj_index", "work", Global.getSpUserUtil().getCredAc()
        };
        ThreadPoolUtils.getStrFromServer("https://api.driver-service.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                showLong(data.getDataMapValueByKey("msg"));
                initdata();
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }

    @Override
    public void onInitLocation() {
        // The first load is triggered once location is initialized.
        Logger.e("appinit", "1");
        initdata();
    }

    @Override
    public void onReloadLocation() {
    }

    @Override
    public void onErrorLocation() {
        // Closes any loading dialog that initdata left open. dlg is the field set only by
        // settings(), so this check stops the settings dialog from stacking.
        DialogUtil.stopDialog();
        // Opens the settings dialog unless it is already showing.
        if (dlg == null || !dlg.isShowing()) {
            settings();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled, not auto-repeats. can_back "1" shows the
        // confirmation dialog; any other value, no key, or no data yet falls to the double-press
        // exit. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (initdataMap != null && initdataMap.containsKey("can_back")) {
                if (initdataMap.get("can_back").equals("1")) {
                    setKeyDown();
                } else {
                    exit();
                }
            } else {
                exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setKeyDown() {
        // This local dlg is separate from the dlg field, so it does not affect onErrorLocation's
        // isShowing check. It runs only from onKeyDown after initdataMap is known to be non-null.
        final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(MapViewActivity.this).create();
        LayoutInflater inflater = LayoutInflater.from(MapViewActivity.this);
        View view = inflater.inflate(R.layout.dialog_fee, null);
        TextView tv_fee = (TextView) view.findViewById(R.id.tv_fee);
        tv_fee.setText(initdataMap.get("can_back_msg"));
        TextView tv_pingjia = (TextView) view.findViewById(R.id.tv_pingjia);
        tv_pingjia.setText("仍然退出");
        TextView tv_dengdai = (TextView) view.findViewById(R.id.tv_dengdai);
        tv_dengdai.setText("知道了");
        tv_pingjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quit button finishes the activity; the other button only closes the dialog.
                finish();
                dlg.dismiss();
            }
        });
        tv_dengdai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.setView(view);
        dlg.show();
    }

    public void exit() {
        // For example, a first press at t=10000 shows the toast. A second press at 11500 is 1500
        // ms ≤ 2000, so it finishes and ends the process with System.exit(0). A second press at
        // 12500 shows the toast again and restarts the window.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            Toast.makeText(MapViewActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onReLoadContent() {

    }

    /**
     * 设置定位样式
     */
    private void setupLocationStyle() {
        // The style is kept in a field so that onClick can reapply it; the stroke width is 5.
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
        myLocationStyle.strokeColor(STROKE_COLOR);
        myLocationStyle.strokeWidth(5);
        myLocationStyle.radiusFillColor(FILL_COLOR);
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * Asks for a phone number. Non-empty input is sent through upBaodan and the dialog closes;
     * empty input leaves the dialog open and shows a message.
     */
    public void setBaodan(HashMap<String, String> data) {
        final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(this).create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_baodan, null);
        final EditText editText = (EditText) view.findViewById(R.id.editText);
        TextView tv_dissm = (TextView) view.findViewById(R.id.tv_dissm);
        TextView tv_next = (TextView) view.findViewById(R.id.tv_next);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = editText.getText().toString();
                if (!phone.equals("") && phone != null) {
                    upBaodan(phone);
                    dlg.dismiss();
                } else {
                    showLong("您输入的手机号为空！");
                }
            }
        });
        tv_dissm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.setView(view);
        dlg.show();
    }

    /**
     * Reports the stored lat/lon and POI name with the entered phone under mod dj_baodan. On
     * success it opens StartActivity with the order_id from the response.
     */
    public void upBaodan(String phone) {
        DialogUtil.showLoadingDialog(this);
        String lat = Global.getSpGlobalUtil().getLat();
        String lon = Global.getSpGlobalUtil().getLon();
        String location = Global.getSpGlobalUtil().getPoiName();
        String keys[] = {
                "mod", "action", "u_token", "lat", "lon", "phone", "location"
        };
        String vals[] = {
                "dj_baodan", "index", Global.getSpUserUtil().getCredAc(), lat, lon, phone, location
        };
        ThreadPoolUtils.getStrFromServer("https://api.driver-service.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                startActivity(new Intent(MapViewActivity.this, StartActivity.class).putExtra("order_id", data.getDataMapValueByKey("order_id")));
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 存在定位服务未开启
     */
    public void settings() {
        // Assigned to the field so that onErrorLocation can tell whether the dialog is already on
        // screen.
        dlg = new AlertDialog.Builder(MapViewActivity.this).create();
        LayoutInflater inflater = LayoutInflater.from(MapViewActivity.this);
        final View view = inflater.inflate(R.layout.dialog_settings, null);
        TextView tv_gps_queding = (TextView) view.findViewById(R.id.tv_gps_queding);
        TextView tv_gps_quxiao = (TextView) view.findViewById(R.id.tv_gps_quxiao);
        tv_gps_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到手机原生设置页面
                Intent intent = new Intent(Settings.ACTION_SETTINGS);

                // Opens the system settings screen, then calls ExitApplicationTest's exit before
                // dismissing. The cancel button calls the same exit without a dismiss.
                startActivity(intent);
                ExitApplicationTest.getInstance().exit();
                dlg.dismiss();
            }
        });
        tv_gps_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitApplicationTest.getInstance().exit();
            }
        });
        dlg.setView(view);
        dlg.show();
    }

    /**
     * jpush_init is set only after a successful response, so a failed request is retried on the
     * next onResume. tags is a HashSet, so repeated values from the server collapse into one tag.
     */
    public void initJpush() {
        // Tags are fetched and set once per login after a successful request.
        if (!jpush_init) {
            uid = Global.getSpUserUtil().getDdleUserId();
            String keys[] = {
                    "mod", "action", "u_token",
            };
            String vals[] = {
                    "PushManager", "index", Global.getUtoken()
            };
            ThreadPoolUtils.getStrFromServer("https://api.driver-service.example/api.php", keys, vals, handler, new GetHtmlRunnable.CallBack() {
                @Override
                public void loadSuccess(Httpbackdata data) {
                    // The loop reads keys "0" to size-1, so it expects the response keyed by
                    // consecutive indices; a map of size 3 is read as "0", "1" and "2".
                    int length = data.getDataMap().size();
                    for (int i = 0; i < length; i++) {
                        tags.add(data.getDataMapValueByKey("" + i));
                        Log.e("bxj", "bbb" + tags.toString());
                    }
                    JPushInterface.setTags(MapViewActivity.this, tags, new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {

                        }
                    });
                    jpush_init = true;
                }

                @Override
                public void loadError(String error) {
                    showLong(error);
                }
            });
        }
    }
}
