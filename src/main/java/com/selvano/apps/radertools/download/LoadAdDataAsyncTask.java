/*
 * Downloads the ad list JSON, marks it with an isNewVersion flag by comparing its "version"
 * against the copy cached through SPUtils under CACHE_KEY, caches the marked text, then lets the
 * base task deliver it to the Handler. The static helpers serve the receiving side: they parse the
 * delivered Message, read the cached list or its "groups" array, and report the flag. Parse
 * failures are printed and become null rather than being thrown.
 */
package com.selvano.apps.radertools.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selvano.apps.radertools.SPUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadAdDataAsyncTask extends LoadJsonAsyncTask {
    final public static String CACHE_KEY = "rd_ad_list";

    public LoadAdDataAsyncTask(Context context, Handler handler) {
        super(context, "https://www.app-vendor.example/ad_data.json", handler);
    }

    @Override
    protected void onPostExecute(String jsonString){
        // The flag must be computed before the cache is overwritten below, because it compares
        // against the previously cached version.
        String new_json = addFieldForIsNewVersion(jsonString);

        // A failed download yields null, so the old cache is kept and null is still passed on to
        // the Handler.
        if(new_json != null && !new_json.isEmpty()) {
            SPUtils.remove(context, CACHE_KEY);
            SPUtils.put(context, CACHE_KEY, new_json);
        }
        super.onPostExecute(new_json);
    }
    /**
     * 新增属性表示此广告清单的版本是否为最新版本
     */
    private String addFieldForIsNewVersion(String jsonString) {
        JSONObject json = getAdListByString(jsonString);
        JSONObject json_local = getAdListByLocal(context);
        // If either "version" is missing, getInt throws before put, so the unmarked text is
        // returned. Example: cached 3 and downloaded 4 gives true; 4 and 4 gives false.
        String result = jsonString;
        try {
            if(json != null && json_local != null){
                int version_local = json_local.getInt("version");
                int version_download = json.getInt("version");
                json.put("isNewVersion", version_download > version_local);
                result = json.toString();
            } else if (json != null){
                json.put("isNewVersion", true);
                result = json.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将异步任务返回的 Message 对象中所带的 JSON 数据转成 JSONObject 对象
     */
    public static JSONObject getAdListByMessage(Message msg) {
        JSONObject json = null;
        if (msg != null && msg.getData() != null) {
            json = getAdListByString(msg.getData().getString(LoadJsonAsyncTask.JSON_STRING_KEY));
        }
        return json;
    }

    public static JSONObject getAdListByLocal(Context context) {
        String jsonString = (String)SPUtils.get(context, CACHE_KEY, "");

        return getAdListByString(jsonString);
    }

    public static JSONArray getAdGroupsByLocal(Context context){
        JSONObject json_local = getAdListByLocal(context);
        JSONArray jsonArray = null;
        try {
            // A missing cache makes json_local null; the resulting exception is caught and null is
            // returned.
            jsonArray = json_local.getJSONArray("groups");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public static boolean isNewVersion(Message msg){
        JSONObject json = getAdListByMessage(msg);
        try {
            // If the message holds no parsable JSON, json is null, getBoolean throws, and the
            // method returns true; a parsed list that lacks the flag returns false.
            return json.getBoolean("isNewVersion");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json == null;
    }

    public static boolean isExistLocal(Context context){
        return SPUtils.contains(context, CACHE_KEY);
    }

    public static JSONObject getAdListByString(String jsonString){
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
