/*
 * Performs one form-style HTTP request on whatever thread runs it and reports back through a
 * Handler in two ways. The first is a Message whose what is the tag on success, the negated tag on
 * server failure or -1 on network failure. The second is a posted CallBackRunnable that calls the
 * optional CallBack on the Handler's thread. Parameters arrive either as a ready postdata string
 * or as a map that run() encodes. The response text becomes an Httpbackdata unless returnString
 * asks for the raw string, and the chained setters must be called before run() because run reads
 * them.
 */
package com.ws.app.http;

import android.os.Handler;
import android.util.Log;

import com.ws.app.base.application.BaseApplication;
import com.ws.app.base.config.Global;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class GetHtmlRunnable implements Runnable {

    public static final String TAG  = "HttpHelper";
    public String url;
    public String postdata;
    public Handler lisenter;
    public String mEncoding;
    public int tag;
    public int timeout = 0;
    public Map<String, String> mMap;
    public boolean returnString = false;// 为true时直接返回原始字符串，不做解析
    /**
     * One CallBackRunnable per request: run or handleHttpResponse fills it with data or an error
     * text before posting it, and it keeps that state if the same object runs again.
     */
    private CallBackRunnable mCallBackRunnable;
    private CallBack mCallBack;

    public GetHtmlRunnable(String url, String postdata, int tag, Handler lisenter) {
        super();
        this.postdata = "";
        this.mCallBackRunnable = new CallBackRunnable();
        this.url = url;
        this.lisenter = lisenter;
        this.tag = tag;
        this.postdata = postdata;
    }

    /**
     * Constructors without a tag leave it 0, so success and server-failure messages then both
     * carry what 0 and only the CallBack tells them apart.
     */
    public GetHtmlRunnable(String url, String postdata, Handler lisenter,CallBack callBack) {
        super();
        this.postdata = "";
        this.mCallBackRunnable = new CallBackRunnable();
        this.url = url;
        this.lisenter = lisenter;
        this.postdata = postdata;
        this.mCallBack = callBack;
    }

    public GetHtmlRunnable(String url, Map<String, String> map, int tag, Handler lisenter) {
        super();
        postdata = "";
        mCallBackRunnable = new CallBackRunnable();
        this.url = url;
        this.mMap = map;
        this.tag = tag;
        this.lisenter = lisenter;
    }

    public GetHtmlRunnable(String url, Map<String, String> map, Handler lisenter,CallBack callBack) {
        super();
        postdata = "";
        mCallBackRunnable = new CallBackRunnable();
        this.url = url;
        this.mMap = map;
        this.lisenter = lisenter;
        this.mCallBack = callBack;
    }

    public GetHtmlRunnable(String url, String postdata, int tag, Handler lisenter,CallBack callBack) {
        this(url, postdata, tag, lisenter);
        this.mCallBack = callBack;
    }

    public GetHtmlRunnable setReturnString(boolean is) {
        this.returnString = is;
        return this;
    }
    public GetHtmlRunnable setTimeOut(int t) {
        this.timeout = t;
        return this;
    }
    public void run() {
        // The map constructors leave postdata empty; their parameters are posted as "k=v&...",
        // each value URL-encoded in the charset getCharset picks and a null value sent as empty.
        if (mMap != null) {
            StringBuilder sb = new StringBuilder();
            try {
                for (Map.Entry<String, String> e : mMap.entrySet()) {
                    sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=');
                    if (e.getValue() != null) sb.append(URLEncoder.encode(e.getValue(), getCharset()));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(e);
            }
            postdata = sb.toString();
        }
        Logger.e("HttpHelper_url", this.url);
        Logger.e("HttpHelper_postdata", this.postdata);
        // Without a connection no request is made: the Handler gets what -1 with the network-error
        // text, and loadError receives the same text.
        if (!NetUtil.isNetConnected(BaseApplication.getAppContext())) {
            lisenter.obtainMessage(-1, "网络连接错误").sendToTarget();
            mCallBackRunnable.setErrMsg("网络连接错误");
            lisenter.post(mCallBackRunnable);
        } else {
            // Device id and app version are always appended, so postdata "a=1" is sent as
            // "a=1&d_did=…&app_v=…". The third argument is true only when postdata is non-empty,
            // and the charset from getCharset goes along.
            String ret = HttpHelper.getHttpHelper().getHtmlBytes2(
                    url, postdata+"&d_did="+ Global.getSpGlobalUtil().getD_id()+"&app_v="+Global.getVersion(),
                    (!postdata.equals("")),getCharset());
            this.handleHttpResponse(ret);
        }
    }

    /**
     * Any URL containing API_ROOT gets GBK and every other URL gets UTF-8; for example, API_ROOT +
     * "x" gives GBK and NEW_SEARCH_ROOT gives UTF-8. The same charset encodes the map values in
     * run().
     */
    public String getCharset() {
        return this.url.contains(Config.API_ROOT) ? Config.DDLE_ENCODING : Config.CREDIT_ENCODING;
    }
    /**
     * A null response is reported the same way as a lost connection, with what -1 and the
     * network-error text.
     */
    public void handleHttpResponse(final String ret) {
        if (ret != null) {
            // Raw mode skips parsing: the message carries the string, and the callback gets an
            // Httpbackdata with restype 1, so it is always treated as success.
            if (this.returnString) {
                this.lisenter.obtainMessage(this.tag, ret).sendToTarget();
                mCallBackRunnable.setHttpbackdata(new Httpbackdata(1, ret));
                lisenter.post(mCallBackRunnable);
            } else if (ret.equals("")) {
                Log.e("TAG", "1111111111111111 === " + ret);
                lisenter.obtainMessage(-tag, "服重务器繁忙,请稍后试").sendToTarget();
                lisenter.post(mCallBackRunnable);
            } else {
                // On success the whole Httpbackdata goes out under tag; on failure its "errormsg"
                // value goes out under -tag. In both cases the object is then handed on to the
                // callback.
                Httpbackdata backdata = Httpbackdata.strTopBackData(ret);
                if (backdata != null) {
                    if (backdata.isSuccess()) {
                        lisenter.obtainMessage(this.tag, backdata).sendToTarget();
                    } else {
                        lisenter.obtainMessage(-tag, backdata.getErrMsg()).sendToTarget();
                    }
                    mCallBackRunnable.setHttpbackdata(backdata);
                    lisenter.post(mCallBackRunnable);
                } else {
                    lisenter.obtainMessage(-tag, "服务器繁忙,请稍后重试").sendToTarget();
                    lisenter.post(mCallBackRunnable);
                }
            }
        } else {

            lisenter.obtainMessage(-1, "网络连接错误").sendToTarget();
            mCallBackRunnable.setErrMsg("网络连接错误");
            lisenter.post(mCallBackRunnable);
        }
    }

    /**
     * Runs on the Handler's thread after mData or mErrMsg has been set, and does nothing when no
     * CallBack was supplied.
     */
    public class CallBackRunnable implements Runnable {

        private Httpbackdata mData;
        /**
         * Fallback text, used whenever the request ends without an Httpbackdata being set.
         */
        private String mErrMsg = "服务器繁忙,请稍后重试";

        public void setHttpbackdata(Httpbackdata data) {
            this.mData = data;
        }

        public void setErrMsg(String errMsg) {
            this.mErrMsg = errMsg;
        }

        @Override
        public void run() {

            if(GetHtmlRunnable.this.mCallBack != null){

                if (mData != null) {
                    Logger.e("rlr1", mData.getData() + "");
                    if(mData.isSuccess()){
                        GetHtmlRunnable.this.mCallBack.loadSuccess(mData);
                    }else {
                        //10086 表示需要重新登录
                        if(mData.getErrCode()==10086){
                            Global.getSpUserUtil().setIsNeedReLogin(true);
                        }
                        GetHtmlRunnable.this.mCallBack.loadError(mData.getErrMsg());
                    }
                } else {
                    Log.e("TAG", "22222222222222 === " + mData);
                    GetHtmlRunnable.this.mCallBack.loadError(mErrMsg);
                }
            }

        }
    }

    /**
     * When a CallBack is given, exactly one of these methods is called each time the request runs.
     */
    public interface CallBack{

        void loadSuccess(Httpbackdata data);
        void loadError(String errMsg);

    }
}
