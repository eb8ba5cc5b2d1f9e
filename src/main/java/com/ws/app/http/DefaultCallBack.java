package com.ws.app.http;

/**
 * A CallBack that does nothing; callers override what they need.
 */
public class DefaultCallBack implements GetHtmlRunnable.CallBack {

    @Override
    public void loadSuccess(Httpbackdata data) {
    }

    @Override
    public void loadError(String errMsg) {
    }
}
