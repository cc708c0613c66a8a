/*
 * Fetches a URL's body as text on a background thread and hands it to the caller's Handler on the
 * main thread. doInBackground calls loadJsonData, whose result, null on any failure, flows into
 * onPostExecute. That method wraps it in a Bundle under JSON_STRING_KEY and sends it as a Message
 * with what 0. Subclasses supply the address and may override onPostExecute, calling super to keep
 * delivery.
 */
package com.selvano.apps.radertools.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadJsonAsyncTask extends AsyncTask<Void, Void, String> {
    final static public String JSON_STRING_KEY = "json_string";
    private String downloadAddress;
    protected Context context;
    protected Handler handler;

    public LoadJsonAsyncTask(Context _context, String _address, Handler _handler) {
        context = _context;
        downloadAddress = _address;
        handler = _handler;
    }

    @Override
    protected void onPreExecute() {
    }


    @Override
    protected String doInBackground(Void... params) {
        return loadJsonData();
    }

    @Override
    protected void onPostExecute(String jsonString){
        // Without a Handler the result is dropped.
        if (handler != null) {
            Bundle data = new Bundle();
            data.putString(JSON_STRING_KEY, jsonString);

            // 当任务执行完后发送消息告诉调用者执行完毕，并附带JSON文字信息
            sendMessage(data);
        }
    }

    /**
     * 发送消息
     */
    private void sendMessage(Bundle data) {
        Message msg = new Message();
        msg.what = 0;
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 获取网络 JSON 数据的方法
     * @return String 形式的 JSON 数据，若发生异常则返回 null
     */
    private String loadJsonData() {
        try {
            URL url = new URL(downloadAddress);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // Each timeout is 6000 ms; exceeding either throws and ends in the null return.
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(6000);
            InputStream in = conn.getInputStream();

            StringBuffer sb = new StringBuffer();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String ret;
            // readLine drops line terminators, so the lines are joined with nothing between them.
            while((ret = br.readLine()) != null) {
                sb.append(ret);
            }
            br.close();
            conn.disconnect();
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including an error HTTP status raised by getInputStream, returns null
            // instead of throwing.
            e.printStackTrace();
            return null;
        }
    }
}
