/*
 * Shows relative humidity and dew point for a dry-bulb and wet-bulb temperature pair by looking
 * them up in a JSON table loaded from the app assets. The constructor parses that table first.
 * setConvertView must then be called to bind the views and to attach touch listeners that open a
 * custom temperature keyboard. Each value the keyboard returns goes into its field and triggers a
 * new lookup, which either fills the result row or shows an error message explaining why no result
 * was found.
 */
package com.selvano.apps.radertools.holder;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvano.apps.radertools.R;
import com.selvano.apps.radertools.TempratureInputKeyboard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RdCalcTempViewHolder {

    private Context context;

    private View convertView = null;
    public EditText rdGanqiuEditText = null;
    public EditText rdShiqiuEditText = null;
    public TextView rdShiduTextView = null;
    public TextView rdLudianTextView = null;
    public TextView tvTempToolError = null;
    public LinearLayout llTempToolResult = null;

    /**
     * Table parsed from rd_list.json: keys are signed dry-bulb readings, and each value is an
     * array of objects keyed by the dry-minus-wet difference.
     */
    private JSONObject dataJson;

    public RdCalcTempViewHolder(Context context) {
        this.context = context;

        // The table is loaded here, before any view exists, so every lookup triggered from the
        // listeners can use it.
        rdListDataJsonInit();
    }

    public void setConvertView(ViewGroup convertView) {
        this.convertView = convertView;
        rdGanqiuEditText = (EditText) convertView.findViewById(R.id.rdGanqiuEditText);
        rdShiqiuEditText = (EditText) convertView.findViewById(R.id.rdShiqiuEditText);
        rdShiduTextView = (TextView) convertView.findViewById(R.id.rdShiduTextView);
        rdLudianTextView = (TextView) convertView.findViewById(R.id.rdLudianTextView);
        tvTempToolError = (TextView) convertView.findViewById(R.id.tvTempToolError);
        llTempToolResult = (LinearLayout) convertView.findViewById(R.id.llTempToolResult);

        // TYPE_NULL keeps the system soft keyboard from opening, so input comes only from the
        // custom keyboard.
        rdGanqiuEditText.setInputType(InputType.TYPE_NULL);
        rdShiqiuEditText.setInputType(InputType.TYPE_NULL);

        rdGanqiuEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacting only to ACTION_UP opens one keyboard per tap rather than one per touch
                // event.
                if(MotionEvent.ACTION_UP == event.getAction()) {
                    TempratureInputKeyboard keyboard = new TempratureInputKeyboard(
                            context,
                            "干球温度",
                            rdGanqiuEditText.getText().toString(),
                            new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    Bundle bundle = msg.getData();
                                    // The keyboard's handler message carries the typed value under
                                    // "result". It replaces the field text before the lookup is
                                    // recomputed.
                                    rdGanqiuEditText.setText(bundle.getString("result"));
                                    updateRdTempToolResultText();
                                    return false;
                                }
                            }),
                            rdGanqiuEditText
                    );
                    keyboard.showKeyboard();
                }
                // Returning false leaves the event unconsumed, so the EditText still handles the
                // touch itself.
                return false;
            }
        });
        // Same flow as the dry-bulb field, but for the wet-bulb value.
        rdShiqiuEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(MotionEvent.ACTION_UP == event.getAction()) {
                    TempratureInputKeyboard keyboard = new TempratureInputKeyboard(
                            context,
                            "湿球温度",
                            rdShiqiuEditText.getText().toString(),
                            new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    Bundle bundle = msg.getData();
                                    rdShiqiuEditText.setText(bundle.getString("result"));
                                    updateRdTempToolResultText();
                                    return false;
                                }
                            }),
                            rdShiqiuEditText
                    );
                    keyboard.showKeyboard();
                }
                return false;
            }
        });
    }


    /**
     * Re-runs the lookup with both fields and shows either the result row or an explanatory error
     * in its place.
     */
    private void updateRdTempToolResultText() {
        String[] result = getResultWithGanQiu(rdGanqiuEditText.getText().toString(), rdShiqiuEditText.getText().toString());
        String shidu = result[0];
        String ludian = result[1];
        // getResultWithGanQiu returns either two "--" placeholders or the split table value, so a
        // single check detects any failed lookup.
        if(shidu.equals("--") || ludian.equals("--")){
            llTempToolResult.setVisibility(View.INVISIBLE);
            tvTempToolError.setVisibility(View.VISIBLE);
            String ganqiuStr = rdGanqiuEditText.getText().toString();
            String shiqiuStr = rdShiqiuEditText.getText().toString();
            // An empty field gives NaN, which fails both rules below, so the range message shows.
            float ganqiu = ganqiuStr.length() > 0 ? Float.parseFloat(ganqiuStr) : Float.NaN;
            float shiqiu = shiqiuStr.length() > 0 ? Float.parseFloat(shiqiuStr) : Float.NaN;
            // The whole part, e.g. 33.5 gives 33, so ganqiu_int is 33 and 33.5 differs from it.
            int ganqiu_int = (int) ganqiu;
            // Error messages are checked in order: a wet bulb above the dry bulb comes first, then
            // a fractional dry bulb above 32.5, and any other failure falls to the out-of-range
            // message.
            if(ganqiu < shiqiu){
                tvTempToolError.setText("干球必须大于等于湿球值");
            }else if (ganqiu != ganqiu_int && ganqiu > 32.5){
                tvTempToolError.setText("干球值大于32.5则小数位只能输入0");
            }else {
                tvTempToolError.setText("输入的数值超出查表范围");
            }
        }else {
            llTempToolResult.setVisibility(View.VISIBLE);
            tvTempToolError.setVisibility(View.INVISIBLE);
            rdShiduTextView.setText(shidu + "%");
            rdLudianTextView.setText(ludian + "℃");
        }
    }

    /**
     * Returns {humidity, dew point} as strings. Both stay "--" when an input is empty or a lone
     * sign, the dry-bulb key is absent, or no difference key matches.
     */
    private String[] getResultWithGanQiu(String ganqiu, String shiqiu){
        String[] result = new String[2];
        result[0] = "--";
        result[1] = "--";

        // A field holding only "+" or "-" is still incomplete and cannot be parsed, so it is
        // treated like an empty field.
        if(ganqiu.length()>0 && shiqiu.length()>0 && !ganqiu.equals("+") && !ganqiu.equals("-") && !shiqiu.equals("+") && !shiqiu.equals("-")){
            float ganqiuTemp = Float.parseFloat(ganqiu);
            float shiqiuTemp = Float.parseFloat(shiqiu);

            // Keys use one decimal with Locale.US so the separator is always a dot. For example,
            // dry "25" and wet "20.5" give "25.0" and "20.5", and a difference key of "4.5".
            String ganqiuKey = String.format(Locale.US, "%.01f", ganqiuTemp);
            String shiqiuKey = String.format(Locale.US, "%.01f", shiqiuTemp);
            String diffKey = String.format(Locale.US, "%.01f", ganqiuTemp - shiqiuTemp);

            try {
                String key = ganqiuKey;
                // Positive table keys carry an explicit plus sign, so 25.0 becomes "+25.0". Zero
                // stays "0.0", and negatives already start with "-".
                if(ganqiuTemp > 0){
                    key = "+" + key;
                }
                // A key missing from the table throws JSONException, which is caught below and
                // leaves the "--" placeholders.
                JSONArray resultJsonArray = dataJson.getJSONArray(key);
                if(resultJsonArray != null){
                    for(int i = 0; i < resultJsonArray.length(); i ++){
                        JSONObject jsonObject = resultJsonArray.getJSONObject(i);
                        Iterator it = jsonObject.keys();
                        while (it.hasNext()){
                            String itKey = it.next().toString();
                            // The first object in array order holding the matching difference key
                            // wins.
                            if(diffKey.equals(itKey)){
                                String resultStr = jsonObject.getString(itKey);
                                // The pipe is escaped because split takes a regex. A value "x|y"
                                // yields ["x", "y"].
                                Pattern p = Pattern.compile("\\|");
                                return p.split(resultStr);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                System.out.println("Something wrong...");
                e.printStackTrace();
            }
        }
        return result;
    }

    // 初始化RD温度表JSON
    private void rdListDataJsonInit() {
        // Reads the whole asset as text and parses it into dataJson. On an IOException, dataJson
        // stays unset.
        AssetManager assetManager = context.getResources().getAssets();
        try {
            InputStream inputStream = assetManager.open("rd_list.json");
            String jsonStr = this.Inputstr2Str_Reader(inputStream, null);
            inputStream.close();
            this.dataJson = new JSONObject(jsonStr);
        } catch (IOException e) {
            Log.i("", "");
        } catch (JSONException e) {
            System.out.println("Something wrong...");
            e.printStackTrace();
        }
    }

    // 使用 BufferedReader
    public String Inputstr2Str_Reader(InputStream in, String encode) {
        String str = "";
        try {
            if (encode == null || encode.equals("")) {
                // 默认以utf-8形式
                encode = "utf-8";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, encode));
            StringBuilder sb = new StringBuilder();
            while ((str = reader.readLine()) != null) {
                // readLine strips line endings, so "\n" is added back after every line, including
                // the last.
                sb.append(str).append("\n");
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an exception, returning the last value held by str, which is "" if no
        // line was read.
        return str;
    }

}
