/*
 * Wraps one private SharedPreferences file with typed getters and setters for app settings:
 * version, login and guide flags, search history, device and channel ids, notice counters, tab
 * badges, location and timing values. One Editor is created in the constructor and reused, and
 * every setter puts its value and calls commit, so each write is stored synchronously before the
 * setter returns. Getters read straight from the preferences with a fixed default per key. A few
 * setters keep derived state: search records are prepended and trimmed, several location and time
 * setters copy the old value into a "_s" key first, and the notice counter is adjusted
 * arithmetically.
 */
package com.ws.app.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ws.app.http.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class SharePreferenceGlobalUtil
{
  private SharedPreferences sp;
  /**
   * A single Editor obtained once and shared by all setters; each setter commits right after its
   * put.
   */
  private SharedPreferences.Editor editor;
  private long time;
  ArrayList<String> list = new ArrayList();
    private String lon;

    /**
     * The spName chooses which preferences file this instance reads and writes, so two instances
     * with the same name share data.
     */
    public SharePreferenceGlobalUtil(Context context, String spName) {
    this.sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    this.editor = this.sp.edit();
  }
  public void setLastVersion(String Last_version) {
    this.editor.putString("Last_version", Last_version);
    this.editor.commit();
  }

  public String getLastVersion() {return this.sp.getString("Last_version", "");
  }
  public void setHomeImgUrl(String home_img_url){
     this.editor.putString("home_img_url", home_img_url);
     this.editor.commit();
  }
  public String getHomeImgUrl() {return this.sp.getString("home_img_url", "");
  }
  public void setUserUploadImg(String img,String url){
    this.editor.putString(img, url);
    this.editor.commit();
  }
  public String getUserUploadImg(String key) {return this.sp.getString(key, "");
  }
  /**
   * The key includes the current version code, so after a version change the flag reads as true
   * again until it is set for that version.
   */
  public boolean getIsFirstLogin() {
    return this.sp.getBoolean("isFirstLogin" + Config.getVersionCode(), true);
  }

  public void setIsFirstLogin(boolean isFirst) {
    this.editor.putBoolean("isFirstLogin" + Config.getVersionCode(), isFirst);
    this.editor.commit();
  }

  
  public void setCredUseShowName(String show_name) {
    this.editor.putString("credit_user_show_name", show_name);
    this.editor.commit();
  }
  /**
   * Prepends the new record to the '#'-separated list; since split drops trailing empty strings,
   * storing "b" over "a#" gives "b#a#", which splits to ["b","a"].
   */
  public void setSearchRecord(String record){
       this.editor.putString("searchRecord", record + "#" + getSearchRecord());
       this.editor.commit();
       String[] records=this.sp.getString("searchRecord", "").split("#");
       int length=records.length;
       // Once the list grows past ten entries, only the three newest, records[0] to records[2],
       // are kept.
       if(length>10){
     	  StringBuilder c= new StringBuilder ();
     	  c.append(records[0]).append("#").append(records[1]).append("#").append(records[2]);
     	  Log.d("bxjss", "c"+c.toString());
     	  this.editor.remove("searchRecord");
     	  this.editor.putString("searchRecord", c.toString());
     	  
       }
       // This second commit stores the trimmed list when the branch ran; otherwise it writes
       // nothing new.
       this.editor.commit();
  }
  
  public boolean getLogining(){
	  return this.sp.getBoolean("logining", false);
  }
  public boolean isForceUpdate(){
	  return this.sp.getBoolean("forceupdate", false);
  }
  public void clearSearchRecord(){
	  this.editor.remove("searchRecord");
       this.editor.commit();
  }
  public String getSearchRecord() {
    String record = this.sp.getString("searchRecord", "");
    // The stored value defaults to "", so this always returns a non-null string that
    // setSearchRecord can append to.
    if ((record == null) || (record.equals(""))) {
      record = "";
    }
    return record;
  }

  public String getCredUserShowName() { return this.sp.getString("credit_user_show_name", "");
  }
  
  public void setAppId(String appId){
	  this.editor.putString("appid", appId);
	  this.editor.commit();
  }

  public String getAppId(){
	  return this.sp.getString("appid", "");
  }
  
  public void setCurrentUserId(String userId){
  	    this.editor.putString("userId", userId);
  	    this.editor.commit();
    }
    public String getCurrentUserId() {
  	  return this.sp.getString("userId", "");
    }


    public void setChannelId(String ChannelId){
        this.editor.putString("ChannelId", ChannelId);
        this.editor.commit();
    }
    public String getChannelId() {
        return this.sp.getString("ChannelId", "");
    }

    public void setDeviceId(String deviceId){
      this.editor.putString("deviceId", deviceId);
      this.editor.commit();
  }
    public String getDeviceId() {
      return this.sp.getString("deviceId", "");
  }
    
    /**
     * Uses the same "deviceId" key as setDeviceId, so both setter pairs read and overwrite one
     * value.
     */
    public void setCreditDeviceId(String deviceId){
    	this.editor.putString("deviceId", deviceId);
        this.editor.commit();
    }
    public String getCreditDeviceId() {
    	return this.sp.getString("deviceId", "");
    }
  public void setCredLat(String lat) {
    this.editor.putString("credit_user_lat", lat);
    this.editor.commit();
  }

  public String getCredLat() { return this.sp.getString("credit_user_lat", "");
  }

  public void setCredLng(String lng) {
    this.editor.putString("credit_user_lng", lng);
    this.editor.commit();
  }

  public String getCredLng() { return this.sp.getString("credit_user_lng", "");
  }

  public void addNoticeMsgNum(int num) {
    int tmp = this.sp.getInt("credit_notice_msg", 0);
    this.editor.putInt("credit_notice_msg", tmp + num);
    this.editor.commit();
  }

  /**
   * Subtracts from the stored count but never lets it go below zero: a count of 3 minus 5 is
   * stored as 0.
   */
  public void plusNoticeMsgNum(int num) {
    int tmp = this.sp.getInt("credit_notice_msg", 0) - num;
    this.editor.putInt("credit_notice_msg", tmp > 0 ? tmp : 0);
    this.editor.commit();
  }

  public void setNoticeMsgNum(int num) {
    this.editor.putInt("credit_notice_msg", num);
    this.editor.commit();
  }

  public int getNoticeMsgNum() {
    return this.sp.getInt("credit_notice_msg", 0);
  }

  /**
   * Each tab badge flag is stored under its own "c_t_N" key and reads as false until set.
   */
  public boolean getTab1HasNew() {
    return this.sp.getBoolean("c_t_1", false);
  }
  public void setTab1New(boolean hasNew) {
    this.editor.putBoolean("c_t_1", hasNew);
    this.editor.commit();
  }
  public boolean getTab2HasNew() {
    return this.sp.getBoolean("c_t_2", false);
  }
  public void setTab2New(boolean hasNew) {
    this.editor.putBoolean("c_t_2", hasNew);
    this.editor.commit();
  }
  public boolean getTab5HasNew() {
    return this.sp.getBoolean("c_t_5", false);
  }
  public void setTab5New(boolean hasNew) {
    this.editor.putBoolean("c_t_5", hasNew);
    this.editor.commit();
  }
  public boolean getTab4HasNew() {
    return this.sp.getBoolean("c_t_4", false);
  }
  public void setTab4New(boolean hasNew) {
    this.editor.putBoolean("c_t_4", hasNew);
    this.editor.commit();
  }
  /**
   * Negative statuses are stored as 0, so getMain1Tag never returns a value below zero through
   * this setter.
   */
  public void setMain1Tag(int status){
    this.editor.putInt("credit_main_1", status > 0 ? status : 0);
    this.editor.commit();
  }
  public int getMain1Tag(){
    return this.sp.getInt("credit_main_1", 0);
  }
  
  public void setCrashFilePath(String filePath){
	  this.editor.putString("credit_crash_file", filePath);
	  this.editor.commit();
  }
  
  public String getCrashFilePath(){
	  return this.sp.getString("credit_crash_file", "");
  }
  public void setSearchHistory(String search){
	    this.editor.putString("ddle_search_history", search);
	    this.editor.commit();
	  }
	  public String getSearchHistory(){
		  return this.sp.getString("ddle_search_history","");
	  }
	  public void setCommoditySearchHistory(String search){
		    this.editor.putString("ddle_search_history_commodity", search);
		    this.editor.commit();
		  }
		  public String getCommoditySearchHistory(){
			  return this.sp.getString("ddle_search_history_commodity","");
		  }
		  public void setPrizeSearchHistory(String search){
			    this.editor.putString("ddle_search_history_prize", search);
			    this.editor.commit();
			  }
			  public String getPrizeSearchHistory(){
				  return this.sp.getString("ddle_search_history_prize","");
			  }
			  public void setSalesSearchHistory(String search){
				    this.editor.putString("ddle_search_history_sales", search);
				    this.editor.commit();
				  }
				  public String getSalesSearchHistory(){
					  return this.sp.getString("ddle_search_history_sales","");
				  }
				  public void setStoreSearchHistory(String search){
					    this.editor.putString("ddle_search_history_store", search);
					    this.editor.commit();
					  }
					  public String getStoreSearchHistory(){
						  return this.sp.getString("ddle_search_history_store","");
					  }
					  public void setStoreCoHistory(String search){
						    this.editor.putString("ddle_store_commodityco", search);
						    this.editor.commit();
						  }
						  public String getStoreCoHistory(){
							  return this.sp.getString("ddle_store_commodityco","");
						  }
	  public void setCredit(String credit){
		    this.editor.putString("ddle_search_credit", credit);
		    this.editor.commit();
		  }
		  public String getCredit(){
			  return this.sp.getString("ddle_search_credit","");
		  }
	  public void setADid(String ad){
	    this.editor.putString("ddle_ad_id", ad);
	    this.editor.commit();
	  }
	  public String getADid(){
		  return this.sp.getString("ddle_ad_id","");
	  }
	  public boolean getIsSoundOk(){
		  return this.sp.getBoolean("ddle_is_sound",true);
	  }
	  public void setIsSound(boolean can){
		  this.editor.putBoolean("ddle_is_sound", can);
		  this.editor.commit();
	  }
	  public boolean getIsKaipaiOk(){
		  return this.sp.getBoolean("ddle_is_kaipai",true);
	  }
	  public void setIsKaipai(boolean can){
		  this.editor.putBoolean("ddle_is_kaipai", can);
		  this.editor.commit();
	  }
	  public int getSplashVersion(){
		  return this.sp.getInt("ddle_splash_version", 0);
	  }
	  
	  public void setSplashVersion(int v){
		  this.editor.putInt("ddle_splash_version",v);
		  this.editor.commit();
	  }
	  /**
	   * Unlike most string getters here, the default when no URI is stored is "0" rather than "".
	   */
	  public String getSplashUri(){
		  return this.sp.getString("ddle_splash_uri","0");
	  }
	  public void setSplashUr(String uri){
		  this.editor.putString("ddle_splash_uri",uri);
		  this.editor.commit();
	  }

	  /**
	   * Generic accessors let callers use any key; getStringValue defaults to "", getBooleanValue
	   * to false and getIntValue to -1.
	   */
	  public void setStringValue(String key,String value){
	    this.editor.putString(key,value);
	    this.editor.commit();
	  }
	  public String getStringValue(String key){
	      return this.sp.getString(key, "");
	  }
	  public void setIntValue(String key,int value){
		    this.editor.putInt(key,value);
		    this.editor.commit();
    }
	  public void setBooleanValue(String key,boolean value){
		    this.editor.putBoolean(key,value);
		    this.editor.commit();
  }
	  public boolean getBooleanValue(String key){
	      return this.sp.getBoolean(key, false);
	  }
  public int getIntValue(String key){
      return this.sp.getInt(key, -1);
  }
  
  public void setSutraMusic(String key,String value){
	  this.editor.putString(key, value);
	  this.editor.commit();
  }
  public boolean getSutraMusic(String key){
     String musics = this.sp.getString("music", "off");
     return musics.equals("on");
  }
  
  public void setFloatValue(String key,float value){
	    this.editor.putFloat(key,value);
	    this.editor.commit();
	  }
	  /**
	   * The primitive float from the preferences is boxed on return, with 0.0 when the key is
	   * absent.
	   */
	  public Float getFloatValue(String key){
	      return this.sp.getFloat(key,0.0f);
	  }
	  
	  public boolean getIsGuide(){
		  return this.sp.getBoolean("credit_page_guide", false);
	  }
	  public void setActivityGuided(String activity){
		  this.editor.putBoolean(activity, true);
		  this.editor.commit();
	  }
	  public boolean getIsActivityGuided(String activity){
		  return true;
	  }
	  public void setGuideShowNext(boolean is){
		  this.editor.putBoolean("guide_show", is);
		  this.editor.commit();
	  }
	  public boolean getGuideShowNext(){
		  return false;
	  }
	  
	  public Boolean getIshowSplash(){
		  return this.sp.getBoolean("credit_show_splash", true);
	  }
	  public void setIshowSplash(Boolean is){
		  this.editor.putBoolean("credit_show_splash", is);
		  this.editor.commit();
	  }
	  
  /**
   * Splits a query string on '&' and each pair on '=', URL-decoding the value as UTF-8:
   * "a=1&b=x%20y" gives {a=1, b="x y"}. Empty or null input returns null rather than an empty map.
   */
  public HashMap<String, String> getKeyValueByGetParms(String parms)
  {
    HashMap map = null;
    if (!TextUtils.isEmpty(parms)) {
      try {
        String[] keyvalues = parms.split("&");
        map = new HashMap();
        for (String kv : keyvalues) {
          // Each pair needs a non-empty value after '='; text after a second '=' in the same pair
          // is dropped.
          String[] keyandvalue = kv.split("=");
          map.put(keyandvalue[0], URLDecoder.decode(keyandvalue[1], "utf-8"));
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    return map;
  }
    /**
     * Copies the current "lon" into "lon_s" before writing the new value, so after setLon("1")
     * then setLon("2"), getLon gives "2" and getLon_s gives "1".
     */
    public void setLon(String lon){
        setLon_s(getLon());
        this.editor.putString("lon", lon);
         this.editor.commit();
    }
    public String getLon(){
        return this.sp.getString("lon", "");
    }
    public void setLon_s(String lon_s){
        this.editor.putString("lon_s", lon_s);
         this.editor.commit();
    }
    public String getLon_s(){
        return this.sp.getString("lon_s", "");
    }
    public void setLat_s(String lat_s){
        this.editor.putString("lat_s", lat_s);
        this.editor.commit();
    }

    public String getLat_s(){
        return this.sp.getString("lat_s", "");
    }
    /**
     * Same shift as setLon, into "lat_s"; note getLat defaults to "0" while getLon defaults to "".
     */
    public void setLat(String lat){
        setLat_s(getLat());
        this.editor.putString("lat", lat);
        this.editor.commit();
    }

    public String getLat(){
        return this.sp.getString("lat", "0");
    }

    public void setMin_time(String min_time){
        this.editor.putString("min_time", min_time);
        this.editor.commit();
    }
    public String getMin_time(){
        return this.sp.getString("min_time", "0");
    }
    public void setMin_juli(String min_juli){
        this.editor.putString("min_juli", min_juli);
        this.editor.commit();
    }
    public String getMin_juli(){
        return this.sp.getString("min_juli", "");
    }

    public void setMax_sudu(String max_sudu){
        this.editor.putString("max_sudu", max_sudu);
        this.editor.commit();
    }
    public String getMax_sudu(){
        return this.sp.getString("max_sudu", "");
    }
    public void setLocationTime_s(long location_time_s){
        this.editor.putLong("location_time_s", location_time_s);
        this.editor.commit();
    }
    /**
     * Time values default to 1 instead of 0 when nothing has been stored.
     */
    public long getLocationTime_s(){
        return this.sp.getLong("location_time_s", 1);
    }
    /**
     * Moves the previous "location_time" into "location_time_s" first, keeping the last two
     * location timestamps.
     */
    public void setLocationTime(long location_time){
        setLocationTime_s(getLocationTime());
        this.editor.putLong("location_time", location_time);
        this.editor.commit();
    }
    public long getLocationTime(){
        return this.sp.getLong("location_time", 1);
    }
    public void setUploadTime(long upload_time){
        this.editor.putLong("upload_time", upload_time);
        this.editor.commit();
    }
    public long getUpLoadTime(){
        return this.sp.getLong("upload_time", 1);
    }
    public void setIndexAdVersion(String index_ad_version) {
        this.editor.putString("index_ad_version", index_ad_version);
        this.editor.commit();
    }
    public String getIndexAdVersion(){
        return this.sp.getString("index_ad_version", "0");
    }
    public void setIndexNotice(String notice) {
        this.editor.putString("index_notice", notice);
        this.editor.commit();
    }
    public String getIndexNotice(){
        return this.sp.getString("index_notice", "0");
    }
    public void setAddress(String address) {
        this.editor.putString("address", address);
        this.editor.commit();
    }
    public String getAddress(){
        return this.sp.getString("address", "");
    }
    public void setPoiName(String poiName) {
        this.editor.putString("poiname", poiName);
        this.editor.commit();
    }

    public String getPoiName(){
        return this.sp.getString("poiname", "");
    }
    public void setCity(String city) {
        this.editor.putString("city", city);
        this.editor.commit();
    }
    public String getCity(){
        return this.sp.getString("city", "");
    }
    public void setEncryption(String encryption) {
        this.editor.putString("encryption", encryption);
        this.editor.commit();
    }
    public String getEncryption(){
        return this.sp.getString("encryption", "");
    }
    public void setD_id(String wsdid) {
        this.editor.putString("wsdjd_id", wsdid);
        this.editor.commit();
    }
    /**
     * The id is kept under the "wsdjd_id" key and reads as "0" until set.
     */
    public String getD_id(){
        return this.sp.getString("wsdjd_id", "0");
    }
}
