package com.ws.app.base.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session fields of one login user, over that user's own SharedPreferences file. Every setter
 * calls commit().
 */
public class SharePreferenceUserUtil {
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public SharePreferenceUserUtil(Context context, String spName) {
        this.sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        this.editor = this.sp.edit();
    }

    private void put(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
    }

    private void put(String key, boolean value) {
        this.editor.putBoolean(key, value);
        this.editor.commit();
    }

    /**
     * The token, "" while a 10086 answer asks this user to log in again.
     */
    public String getCredAc() {
        return this.sp.getBoolean("need_relogin", false) ? "" : this.sp.getString("credit_ac", "");
    }

    /**
     * A newly stored token counts again.
     */
    public void setCredAc(String ac) {
        put("credit_ac", ac);
        setIsNeedReLogin(false);
    }

    public String getDdleUserId() {
        return this.sp.getString("ddle_user_id", "");
    }

    public void setDdleUserId(String userId) {
        put("ddle_user_id", userId);
    }

    public void setCredUserId(String userId) {
        put("credit_user_id", userId);
    }

    public void setCredUseName(String name) {
        put("credit_user_name", name);
    }

    public void setCredUseShowName(String showName) {
        put("credit_user_show_name", showName);
    }

    public void setCredUseMobile(String mobile) {
        put("credit_user_mobile", mobile);
    }

    public void setCredUserPassWrod(String password) {
        put("credit_user_password", password);
    }

    public void setCredUserAvatar(String avatar) {
        put("credit_user_avatar", avatar);
    }

    public void setIsCompany(String isCompany) {
        put("is_company", isCompany);
    }

    public void setDdleAc(String ac) {
        put("ddle_ac", ac);
    }

    public void setCreditAc(String ac) {
        put("credit_credit_ac", ac);
    }

    public void setIsNeedReLogin(boolean need) {
        put("need_relogin", need);
    }

    public void setEditAvatar(boolean edited) {
        put("edit_avatar", edited);
    }
}
