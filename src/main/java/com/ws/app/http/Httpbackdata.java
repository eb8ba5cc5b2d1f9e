/*
 * Parses the server's delimited text reply into a status code, a key/value data section and a list
 * section of rows. The reply is split on "_-_". A section splits into entries on "-_-", each entry
 * splits into key and value on "---", and list rows are separated by "##". The data map, the
 * indexed row list and the list count are built on first use and cached, so later setData or
 * setDataList calls do not change values already read. The error helpers read "errormsg" and
 * "errorcode" from the data map.
 */
package com.ws.app.http;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Httpbackdata implements Serializable {
    /**
     * Status code; isSuccess treats only 1 as success.
     */
    private int restype;
    private HashMap<String, String> datamap;
    private String datalist;
    private ArrayList<HashMap<String, String>> datalistarray;
    private String data;
    /**
     * -1 means getDataListNum has not computed the count yet.
     */
    private int listnum = -1;
    /**
     * The raw, untrimmed reply as passed to strTopBackData.
     */
    public String strmsg = "";

    public Httpbackdata() {
        this.datamap = null;
        this.datalistarray = null;
    }

    public Httpbackdata(int rtype, String rdata) {
        this.datamap = null;
        this.datalistarray = null;
        this.restype = rtype;
        this.data = rdata;
    }

    /**
     * Fewer than two parts gives restype 0 (failure). Exactly two parts gives restype 1, with the
     * second part as data and the first part ignored. Three or more parts parse the first part as
     * the status; parts after the third are ignored. Java's split drops trailing empty parts, so
     * "0_-_x_-_" yields only ["0","x"] and counts as success. "1_-_errorcode---0_-_id---5##id---6"
     * gives restype 1, data "errorcode---0" and two list rows.
     */
    public static Httpbackdata strTopBackData(String obj) {
        String[] ary = obj.trim().split("_-_");
        Httpbackdata data = new Httpbackdata();
        data.strmsg = obj;
        if (ary.length < 2) {
            Logger.d("data", ary[0]);
            data.setRestype(0);
            data.setData("");
            data.setDataList("");
        } else if (ary.length == 2) {
            Logger.d("data", ary[0]);
            Logger.d("data", ary[1]);
            data.setRestype(1);
            data.setData(ary[1]);
            data.setDataList("");
        } else {
            Logger.d("data", ary[0]);
            Logger.d("data", ary[1]);
            Logger.d("data", ary[2]);
            String str = ary[0];
            Logger.e("rlr2", str);
            // Strips CRLF pairs, tabs and spaces so that a status such as " 1\r\n" reaches
            // DdleInteger.parseInt as "1".
            Pattern p = Pattern.compile("\\r\\n");
            Matcher m = p.matcher(str);
            String dest = m.replaceAll("");

            dest = dest.trim();
            dest = dest.replace("\t", "");

            dest = dest.replaceAll("\t", "").replaceAll(" ", "");
            data.setRestype(DdleInteger.parseInt(dest));

            if (ary[1] != null) {
                data.setData(ary[1]);
            }
            if (ary[2] != null) {
                data.setDataList(ary[2]);
            }
        }
        return data;
    }

    public void setRestype(int s) {
        this.restype = s;
    }

    public void setData(final String s) {
        this.data = s;
    }

    public void setDataList(final String s) {
        this.datalist = s;
    }

    public int getRestype() {
        return this.restype;
    }

    public HashMap<String, String> getDataMap() {
        if (this.datamap == null) {
            this.datamap = strToMap(this.data);
        }
        return this.datamap;
    }

    /**
     * Empty entries are skipped, and an entry without "---" maps to "". Text after a second "---"
     * is dropped, and for a duplicate key the last entry wins. For example, "a---1-_--_-b" gives
     * {a=1, b=""}.
     */
    public static HashMap<String, String> strToMap(final String s) {
        return strToMap(s, "-_-", "---");
    }

    public static HashMap<String, String> strToMap(final String s, final String arrsp, final String valuesp) {
        final String[] ary = s.split(arrsp);
        final HashMap<String, String> out = new HashMap<String, String>();
        final int l = ary.length;
        for (int i = 0; i < l; ++i) {
            if (!ary[i].equals("")) {
                final String[] tmp = ary[i].split(valuesp);
                if (tmp.length > 1) {
                    out.put(tmp[0], tmp[1]);
                } else {
                    out.put(tmp[0], "");
                }
            }
        }
        return out;
    }

    public String getDataMapValueByKey(final String key) {
        return this.getDataMap().get(key);
    }

    /**
     * Parses datalist again on every call, unlike the cached by-index accessor.
     */
    public ArrayList<HashMap<String, String>> getDataListArray() {
        return StringToListArray(this.datalist, "##", "-_-", "---");
    }

    /**
     * Returns null, not an empty list, when the input is null or empty. Any row that has a "test"
     * key is left out.
     */
    private static ArrayList<HashMap<String, String>> StringToListArray(final String s, final String listsp,
                                                                        final String arrsp, final String valuesp) {
        ArrayList<HashMap<String, String>> outlist;
        if (TextUtils.isEmpty(s)) {
            outlist = null;
        } else {
            final String[] ary = s.split(listsp);
            outlist = new ArrayList<HashMap<String, String>>();
            final int l = ary.length;
            for (int i = 0; i < l; ++i) {
                final HashMap<String, String> map = strToMap(ary[i], arrsp, valuesp);
                if (map.get("test") == null) {
                    outlist.add(map);
                }
            }
        }
        return outlist;
    }

    /**
     * Same row parsing, but with "2_2" between rows, "1_1" between entries and "0_0" between key
     * and value.
     */
    public static ArrayList<HashMap<String, String>> StringToListArray(final String s) {
        return StringToListArray(s, "2_2", "1_1", "0_0");
    }

    /**
     * Caches the rows on first call. It needs a non-empty list section and an index below the row
     * count.
     */
    public HashMap<String, String> getDataListArrayByIndex(final int index) {
        if (this.datalistarray == null) {
            this.datalistarray = this.getDataListArray();
        }
        return this.datalistarray.get(index);
    }

    /**
     * Reads "listnum" from the data map, using 0 when the key is absent, and keeps the result for
     * later calls.
     */
    public int getDataListNum() {
        if (this.listnum == -1) {
            final HashMap<String, String> data = this.getDataMap();
            this.listnum = ((data.get("listnum") == null) ? 0 : DdleInteger.parseInt(data.get("listnum")));
        }
        return this.listnum;
    }

    public String getData() {
        return this.data;
    }

    public String getDataList() {
        return this.datalist;
    }

    public String getErrMsg() {
        return this.getDataMapValueByKey("errormsg");
    }

    /**
     * The "errorcode" value goes through DdleInteger.parseInt; CallBackRunnable treats 10086 as a
     * request to log in again.
     */
    public int getErrCode(){
        return DdleInteger.parseInt(this.getDataMapValueByKey("errorcode"));
    }

    public boolean isSuccess() {
        return this.restype == 1;
    }


}
