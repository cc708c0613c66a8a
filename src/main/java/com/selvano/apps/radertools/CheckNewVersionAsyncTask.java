/*
 * Fetches a JSON version file over HTTP off the main thread and hands the result to the caller's
 * Handler. doInBackground runs getServerVersion, which fills a Bundle with "version_code" and
 * "download_address". onPostExecute then posts that Bundle as message what 0 on the UI thread. Any
 * failure yields an empty or partly filled Bundle, so the receiver reads a version code of 0.
 */
package com.selvano.apps.radertools;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 检查最新版本
 */
public class CheckNewVersionAsyncTask extends AsyncTask<Void, Void, Bundle> {

    private  String verFileDownAddr = "https://www.vendor.example/app/version_info.json";
    /**
     * May be null, in which case the result is dropped.
     */
    private Handler handler;

    public CheckNewVersionAsyncTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Bundle doInBackground(Void... params) {
        return getServerVersion();
    }

    @Override
    protected void onPostExecute(Bundle msg) {
        if (handler != null) {
            Message message = new Message();
            message.what = 0;
            message.setData(msg);
            handler.sendMessage(message);
        }
    }

    private Bundle getServerVersion()
    {
        Bundle msgBundle = new Bundle();
        try{
            URL url = new URL(verFileDownAddr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(1000*60); // 60秒
            conn.setReadTimeout(1000*60);
            InputStream inputStream = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sb = new StringBuffer();
            String line = null;
            // readLine strips line breaks, so the JSON is parsed from the lines joined together.
            while ( (line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            conn.disconnect();
            JSONObject jsonObject = new JSONObject(sb.toString());
            // getString throws when the key is missing, and the catch below then returns the
            // Bundle as filled so far.
            String validTagStr = jsonObject.getString("valid_tag");
            int validTag = (validTagStr!=null&&validTagStr.length()>0)?Integer.parseInt(validTagStr):0;
            // A valid_tag of "0" or an empty one ends the whole process here instead of returning
            // a result.
            if (validTag == 0) {
                System.exit(0);
            }
            String verCodeStr = jsonObject.getString("version_code");
            int newVerCode =  (verCodeStr!=null&&verCodeStr.length()>0)?Integer.parseInt(verCodeStr):0;
            msgBundle.putInt("version_code", newVerCode);
            // If this key is missing, version_code is already in the Bundle but the address is
            // not.
            msgBundle.putString("download_address", jsonObject.getString("download_address"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return  msgBundle;
    }
}
