/*
 * Downloads a version-info JSON from one of two addresses chosen by a Utils check, and offers
 * static helpers for reading the delivered Message. parseMessage turns the message into a
 * JSONObject. The other helpers read "download_address", "message" and the
 * "valid_tag"/"version_code" pair from it, so callers can decide whether to offer an update. Each
 * helper swallows errors and falls back to null, "" or false.
 */
package com.selvano.apps.radertools.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selvano.apps.radertools.Utils;

import org.json.JSONObject;

public class LoadVersionInfoAsyncTask extends LoadJsonAsyncTask {
    public LoadVersionInfoAsyncTask(Context _context, Handler _handler) {
        super(_context, (Utils.isHuaWei()) ? "https://www.app-vendor.example/ver_hw.json"
                                : "https://www.app-vendor.example/ver_yyb.json",
                _handler);
    }

    public static JSONObject parseMessage(Message msg) {
        JSONObject jsonObject = null;
        try {
            String jsonString = msg.getData().getString(LoadJsonAsyncTask.JSON_STRING_KEY);
            // A failed download delivers a null string, which gives null here; a null message or
            // missing data ends in the caught exception, which also gives null.
            if(jsonString == null)
                return null;

            jsonObject = new JSONObject(jsonString);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static String getDownloadUrl(JSONObject jsonObject) {
        if(jsonObject == null)
            return "";

        try {
            return jsonObject.getString("download_address");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getMessage(JSONObject jsonObject){
        if(jsonObject == null)
            return "";

        try {
            return jsonObject.getString("message");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static Boolean isExistNewVersion(Context context, JSONObject jsonObject){
        if(jsonObject == null)
            return false;

        try {
            // An entry whose valid_tag is false never reports an update, whatever its
            // version_code.
            if(!jsonObject.getBoolean("valid_tag"))
                return false;

            int onlineVersion = jsonObject.getInt("version_code");
            // Example: online 12 against installed 11 gives true; against installed 12 it gives
            // false.
            return onlineVersion > getAppVersionCode(context);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static int getAppVersionCode(Context context) {
        // Stays 0 if the lookup fails, so any positive online version_code then counts as newer.
        int versionCode = 0;

        try{
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }
}
