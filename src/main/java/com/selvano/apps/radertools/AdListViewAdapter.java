/*
 * Backs a list that mixes two calculator rows with ad rows and a footer row. getView reads each
 * row map's "type" entry and hands the row to one of six holder objects built in the constructor.
 * Each holder except the half-ad one inflates its view once and returns that same view afterwards,
 * so a calculator keeps its typed values across redraws. Taps on ad images and footer buttons
 * build Intents and pass them to the caller's OnItemClickListener instead of starting them here.
 * Numeric fields suppress the system keyboard, record themselves in focusEditText and open the
 * app's own keypads, whose results trigger recalculation.
 */
package com.selvano.apps.radertools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdListViewAdapter extends BaseAdapter {

    /**
     * Values for the "type" key of each row map. getView tests the temperature, psych, header,
     * info and line constants in that order and sends every other row, AdHalf included, to the
     * half-ad holder.
     */
    public static final String s_ItemType_RdToolTemp = "ItemType_RdToolTemp";
    public static final String s_ItemType_RdToolPsych = "ItemType_RdToolPsych";
    public static final String s_ItemType_AdHeader = "ItemType_AdFull";
    public static final String s_ItemType_AdHalf = "ItemType_AdHalf";
    public static final String s_ItemType_AdLine = "ItemType_AdLine";
    public static final String s_ItemType_Info = "ItemType_Info";

    /**
     * The caller's list is kept by reference, so getCount and getView see changes the caller makes
     * to that list.
     */
    private List<Map<String, Object>> dataForItems;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Number of decimals used when formatting both temperatures and their difference into lookup
     * keys; for example, 20.46 becomes "20.5".
     */
    private static final int DECIMAL_DIGITS = 1;
    /**
     * Must be non-null, since every ad and footer click handler calls it directly with the Intent
     * it built.
     */
    private OnItemClickListener listener = null;

    private ViewHolderRdTempTool rdTempToolViewHolder = null;
    private ViewHolderRdPsychTool rdPsychToolViewHolder = null;
    private ViewHolderAdHeader adHeaderToolViewHolder = null;
    private ViewHolderCompInfo adFooterToolViewHolder = null;
    private ViewHolderAdHalfItem adHalfItemToolViewHolder = null;
    private ViewHolderAdLineItem adLineItemToolViewHolder = null;
    /**
     * The field tapped most recently in either calculator, set on each ACTION_UP before its keypad
     * opens; the adapter itself only writes it.
     */
    public EditText focusEditText = null;

    /**
     * All six holders are built here, and the temperature holder reads and parses rd_list.json
     * from assets during this call.
     */
    public AdListViewAdapter(Context context, List<Map<String, Object>> data, OnItemClickListener listener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.dataForItems = data;
        this.listener = listener;

        this.rdTempToolViewHolder = new ViewHolderRdTempTool(this.context);
        this.rdPsychToolViewHolder = new ViewHolderRdPsychTool();
        this.adHeaderToolViewHolder = new ViewHolderAdHeader();
        this.adFooterToolViewHolder = new ViewHolderCompInfo();
        this.adHalfItemToolViewHolder = new ViewHolderAdHalfItem();
        this.adLineItemToolViewHolder = new ViewHolderAdLineItem();
    }

    @Override
    public int getCount() {
        return dataForItems.size();
    }

    @Override
    public Object getItem(int i) {
        return dataForItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Map<String, Object> map = dataForItems.get(position);
        // A map without "type" gives null here, which matches none of the tested constants, so the
        // row is drawn as a half ad.
        String itemType = (String)map.get("type");

        if (itemType == s_ItemType_RdToolTemp)
        {
            return rdTempToolViewHolder.getConvertView(viewGroup);
        }
        else if (itemType == s_ItemType_RdToolPsych)
        {
            return rdPsychToolViewHolder.getConvertView(viewGroup);
        }
        else if (itemType == s_ItemType_AdHeader)
        {
            // The ad and footer holders also receive the row map so they can bind its image and
            // URL.
            return adHeaderToolViewHolder.getConvertView(viewGroup, position, map);
        }
        else if (itemType == s_ItemType_Info)
        {
            return adFooterToolViewHolder.getConvertView(viewGroup, position, map);
        }
        else if (itemType == s_ItemType_AdLine) {
            return adLineItemToolViewHolder.getConvertView(viewGroup, position, map);
        }
        else {
            return adHalfItemToolViewHolder.getConvertView(viewGroup, position, map);
        }
    }

    /**
     * Lets the host decide how to launch the Intents produced by row taps, such as an
     * ActivityHtmlView page or an ACTION_VIEW URL.
     */
    public interface OnItemClickListener {
        void OnClick(Intent intent);
    }

    /**
     * Holds the table-lookup calculator: two numeric inputs, a result area with two values, an
     * error line, and the table parsed from rd_list.json when the holder is built.
     */
    public class ViewHolderRdTempTool {

        public EditText rdGanqiuEditText = null;
        public EditText rdShiqiuEditText = null;
        public TextView rdShiduTextView = null;
        public TextView rdLudianTextView = null;
        public TextView tvTempToolError = null;
        public LinearLayout llTempToolResult = null;
        public View convertView = null;
        /**
         * Top-level keys are the first temperature with one decimal, prefixed with "+" when it is
         * positive. Each key maps to an array of objects keyed by the formatted difference of the
         * two temperatures, and each value holds two results joined by "|".
         */
        private JSONObject dataJson;
        private Context context = null;

        public ViewHolderRdTempTool(Context context) {
            this.context = context;
            rdListDataJsonInit();
        }

        public View getConvertView(ViewGroup viewGroup) {
            // Returning the cached view keeps the entered values when the list redraws this row,
            // and it means the listeners below are attached only once.
            if (convertView != null)
                return convertView;
            convertView = mInflater.inflate(R.layout.rd_temp_tool_view, viewGroup, false);
            rdGanqiuEditText = (EditText)convertView.findViewById(R.id.rdGanqiuEditText);
            rdShiqiuEditText = (EditText)convertView.findViewById(R.id.rdShiqiuEditText);
            rdShiduTextView = (TextView)convertView.findViewById(R.id.rdShiduTextView);
            rdLudianTextView = (TextView)convertView.findViewById(R.id.rdLudianTextView);
            tvTempToolError = (TextView)convertView.findViewById(R.id.tvTempToolError);
            llTempToolResult = (LinearLayout) convertView.findViewById(R.id.llTempToolResult);

            // With the soft keyboard suppressed on focus, only the custom keypad opened by the
            // touch listener edits these fields.
            rdGanqiuEditText.setShowSoftInputOnFocus(false);
            rdShiqiuEditText.setShowSoftInputOnFocus(false);

            rdGanqiuEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Acting only on ACTION_UP opens one keypad per tap rather than one per touch
                    // event.
                    if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                        focusEditText = rdGanqiuEditText;
                        // TYPE_NULL is set before each keypad opens, so the system input method
                        // does not edit the field.
                        rdGanqiuEditText.setInputType(InputType.TYPE_NULL);
                        // A new keypad is built on each tap with a label, the current text and a
                        // Handler on this thread. The "result" string in its message replaces the
                        // field text and triggers a recalculation.
                        TempratureInputKeyboard keyboard = new TempratureInputKeyboard(context,"干球温度", rdGanqiuEditText.getText().toString(), new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                Bundle b = msg.getData();
                                rdGanqiuEditText.setText(b.getString("result"));
                                updateRdTempToolResultText();
                                return false;
                            }
                        }), rdGanqiuEditText);
                        keyboard.showKeyboard();
                    }
                    // Returning false leaves the event to the EditText's own handling, so the
                    // field still takes focus.
                    return false;
                }
            });

            // Follows the same flow as the first field with its own label; both callbacks
            // recompute from the text of both fields.
            rdShiqiuEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                        focusEditText = rdShiqiuEditText;
                        rdShiqiuEditText.setInputType(InputType.TYPE_NULL);
                        TempratureInputKeyboard keyboard = new TempratureInputKeyboard(context, "湿球温度", rdShiqiuEditText.getText().toString(), new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                Bundle b = msg.getData();
                                rdShiqiuEditText.setText(b.getString("result"));
                                updateRdTempToolResultText();
                                return false;
                            }
                        }), rdShiqiuEditText);
                        keyboard.showKeyboard();
                    }
                    return false;
                }
            });

            convertView.setTag(this);
            return convertView;
        }

        /**
         * Recomputes from the current text of both fields and toggles the result area and the
         * error line so that only one of them is visible.
         */
        private void updateRdTempToolResultText() {
            String ganqiuText = rdGanqiuEditText.getText().toString();
            String shiqiuText = rdShiqiuEditText.getText().toString();
            // Index 0 feeds the percentage output and index 1 feeds the degree output.
            String[] resultArray = getResultWithGanQiu(ganqiuText, shiqiuText);

            String shiduResult = resultArray[0];
            String ludianResult = resultArray[1];

            // A failure in either value counts; the three messages below are tested in order and
            // the first match is shown.
            if (shiduResult.equals("--") || ludianResult.equals("--")) {
                llTempToolResult.setVisibility(View.INVISIBLE);
                tvTempToolError.setVisibility(View.VISIBLE);
                // An empty field gives NaN, which fails both rules below, so the range message
                // shows.
                float ganQiuValue = ganqiuText.length() > 0 ? Float.parseFloat(ganqiuText) : Float.NaN;
                float shiQiuValue = shiqiuText.length() > 0 ? Float.parseFloat(shiqiuText) : Float.NaN;
                // The integer part: for example, 33.5 gives 33, and 33.5 != 33 flags a nonzero
                // decimal.
                int intAbsGqTemp = (int) ganQiuValue;
                // NaN comparisons are false, so this branch needs both fields to hold numbers; for
                // example, 20 and 22 take it because 20 < 22.
                if (ganQiuValue < shiQiuValue) {
                    tvTempToolError.setText("干球必须大于等于湿球值");
                } else if (ganQiuValue != intAbsGqTemp && ganQiuValue > 32.5) {
                    tvTempToolError.setText("干球值大于32.5则小数位只能输入0");
                } else {
                    tvTempToolError.setText("输入的数值超出查表范围");
                }
            } else {
                llTempToolResult.setVisibility(View.VISIBLE);
                tvTempToolError.setVisibility(View.INVISIBLE);
                rdShiduTextView.setText(shiduResult + "%");
                rdLudianTextView.setText(ludianResult + "℃");
            }
        }

        /**
         * Looks the pair up in dataJson and returns the split table value, or {"--","--"} when the
         * input is empty, only a sign, or not in the table.
         */
        private String[] getResultWithGanQiu(String ganqiu, String shiqiu) {
            // result: {shidu, ludian}, "--" when not found

            String[] result= {"--", "--"};

            // These early returns come before Float.parseFloat, which would throw on empty text or
            // a lone sign.
            if (ganqiu.length() <= 0 || shiqiu.length() <= 0
                // Only input string such as "+" or "-"
                || ganqiu.equals("+") || ganqiu.equals("-")
                || shiqiu.equals("+") || shiqiu.equals("-")) {
                return result;
            }

            float ganqiuTemp = Float.parseFloat(ganqiu);
            float shiqiuTemp = Float.parseFloat(shiqiu);

            // Locale.US keeps a dot as the decimal separator so the keys match the JSON on any
            // device locale; for example, 25 and 20.5 give gt "25.0" and sc "4.5".
            String gt = String.format(Locale.US, "%." + AdListViewAdapter.DECIMAL_DIGITS + "f", ganqiuTemp);
            String st = String.format(Locale.US, "%." + AdListViewAdapter.DECIMAL_DIGITS + "f", shiqiuTemp);
            String sc = String.format(Locale.US, "%." + AdListViewAdapter.DECIMAL_DIGITS + "f", ganqiuTemp - shiqiuTemp);

            try {
                String jkey = gt;
                // Only positive first values get a "+": 25 gives "+25.0", 0 gives "0.0" and -3
                // gives "-3.0".
                if (ganqiuTemp > 0) {
                    jkey = "+" + jkey;
                }
                // getJSONArray throws JSONException when the key is absent, and the catch below
                // turns that into the "--" result.
                JSONArray subArray = dataJson.getJSONArray(jkey);
                if (subArray == null)
                    return result;

                // Scans every object in the array and every key in each object, returning at the
                // first key equal to the formatted difference.
                for (int i=0; i<subArray.length(); i++) {
                    JSONObject subJson = subArray.getJSONObject(i);
                    Iterator iterator = subJson.keys();
                    while (iterator.hasNext()) {
                        String subKey = iterator.next().toString();
                        if (sc.equals(subKey)) {
                            String restrStr = subJson.getString(subKey);
                            // Splits on a literal "|", escaped for the regex, so a stored "a|b"
                            // yields {"a","b"}.
                            return Pattern.compile("\\|").split(restrStr);
                        }
                    }
                }

            } catch (JSONException e) {
                System.out.println("Something wrong...");
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Runs once from the constructor; after an I/O or JSON error, dataJson is left unassigned.
         */
        private void rdListDataJsonInit() {
            AssetManager assetManager = context.getResources().getAssets();

            try {
                InputStream stream = assetManager.open("rd_list.json");
                // A null encoding makes the reader fall back to UTF-8.
                String jsonRet = Inputstr2Str_Reader(stream, null);
                stream.close();
                dataJson = new JSONObject(jsonRet);
            } catch (IOException e) {
                Log.i("", "");
            } catch (JSONException e) {
                System.out.println("Something wrong...");
                e.printStackTrace();
            }
        }

        /**
         * Reads the stream line by line and rejoins the lines with "\n", so the text ends with a
         * newline and any "\r\n" endings become "\n".
         */
        public String Inputstr2Str_Reader(InputStream in, String encode) {

            String str = "";
            try {
                if (encode == null || encode.equals("")) {
                    // 默认以utf-8形式
                    encode = "utf-8";
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, encode));
                StringBuffer sb = new StringBuffer();
                while ((str = reader.readLine()) != null) {
                    sb.append(str).append("\n");
                }
                return sb.toString();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return str;
        }
    }

    /**
     * Holds the formula calculator: three numeric inputs that share one custom keypad, and a text
     * view showing the rounded result.
     */
    public class ViewHolderRdPsychTool {

        public EditText rdDFTEditText = null;
        public EditText rdSVEditText = null;
        public EditText rdThinnerEditText = null;
        public TextView rdWFTTextView = null;
        public View convertView = null;
        private RdPsychToolEditChangedListener textChangeListener = null;
        private PsychToolInputKeyboard inputKeyboard = null;
        private RdPsychToolEditChangedListener rdEditTextChangeListener = null;

        public View getConvertView(ViewGroup viewGroup) {
            if (convertView != null)
                return convertView;

            // The change listener and keypad are created only on the first call; the keypad
            // receives the listener, whose callback recomputes the result.
            textChangeListener = new RdPsychToolEditChangedListener(new RdPsychToolEditChangedListener.OnAfterTextChangedListener() {
                @Override
                public void OnAfterTextChanged(Editable editable) {
                    updateRdPsychToolResultText();
                }
            });
            inputKeyboard = new PsychToolInputKeyboard(context, textChangeListener);

            convertView = mInflater.inflate(R.layout.rd_psych_tool_view, viewGroup, false);
            rdDFTEditText = (EditText)convertView.findViewById(R.id.rdDftEditText);
            rdSVEditText = (EditText)convertView.findViewById(R.id.rdSvEditText);
            rdThinnerEditText = (EditText)convertView.findViewById(R.id.rdThinnerEditText);
            rdWFTTextView = (TextView)convertView.findViewById(R.id.rdWFTTextView);

            rdDFTEditText.setShowSoftInputOnFocus(false);
            rdSVEditText.setShowSoftInputOnFocus(false);
            rdThinnerEditText.setShowSoftInputOnFocus(false);

            rdDFTEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                        focusEditText = rdDFTEditText;
                        rdDFTEditText.setInputType(InputType.TYPE_NULL);
                        // The input type passed to the keypad differs per field: integer for DFT
                        // and thinner, decimal for SV, matching the parseInt and parseFloat calls
                        // in the update method.
                        inputKeyboard.show(rdDFTEditText, InputType.TYPE_CLASS_NUMBER);
                    }
                    return false;
                }
            });

            rdSVEditText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                        focusEditText = rdSVEditText;
                        rdSVEditText.setInputType(InputType.TYPE_NULL);
                        inputKeyboard.show(rdSVEditText, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                    return false;
                }
            });

            rdThinnerEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                        focusEditText = rdThinnerEditText;
                        rdThinnerEditText.setInputType(InputType.TYPE_NULL);
                        inputKeyboard.show(rdThinnerEditText, InputType.TYPE_CLASS_NUMBER);
                    }
                    return false;
                }
            });

            convertView.setTag(this);
            return convertView;
        }

        private void updateRdPsychToolResultText() {
            String dftStr = rdDFTEditText.getText().toString();
            String svStr = rdSVEditText.getText().toString();
            String thinnerStr = rdThinnerEditText.getText().toString();
            // An empty field shows "0" without parsing, because parseInt and parseFloat throw on
            // empty text.
            if (dftStr == null || dftStr.length() == 0
                    || svStr == null || svStr.length() == 0
                    || thinnerStr == null || thinnerStr.length() == 0) {
                rdWFTTextView.setText("0");
                return;
            }
            int dft = Integer.parseInt(dftStr);       // DFT
            float sv = Float.parseFloat(svStr);            // SV
            int thinner = Integer.parseInt(thinnerStr); // Thinner

            float wft = 0.0f;

            // When SV is 0 the division is skipped and wft stays 0, so the view shows "0".
            if (sv != 0){
                // WFT = DFT*(1+Thinner/100)/(SV/100)
                wft = dft*(1 + thinner / 100.0f)/
                    (sv / 100.0f);
            }
            // For example, DFT 50, SV 40 and thinner 10 give 50*1.1/0.4 = 137.5, which Math.round
            // turns into "138"; dividing by 100.0f keeps thinner/100 from truncating to 0.
            rdWFTTextView.setText(String.valueOf(Math.round(wft)));
        }
    }

    /**
     * Single banner row whose map supplies an Integer "img" drawable resource id and a String
     * "url" to open on tap.
     */
    public class ViewHolderAdHeader {

        public View convertView = null;
        public String urlString = null;
        public ImageView adImageView;

        public View getConvertView(ViewGroup viewGroup, int position, Map<String, Object> map) {
            if(convertView != null) {
                // Rebinding on every call lets the one cached view show whichever header map was
                // requested last.
                setConvertView(map);
                return convertView;
            }

            convertView = mInflater.inflate(R.layout.ad_header_view, viewGroup, false);
            adImageView = (ImageView)convertView.findViewById(R.id.rdAdHeaderImageView);
            adImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // urlString is read at tap time, so the URL from the latest setConvertView
                    // call is used.
                    Uri uri = Uri.parse(urlString);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    listener.OnClick(intent);
                }
            });

            setConvertView(map);
            convertView.setTag(this);
            return convertView;
        }

        public void setConvertView(Map<String, Object> map) {
            // Unboxing throws if "img" is missing, so every header map needs it.
            int img = (Integer) map.get("img");
            adImageView.setImageResource(img);
            urlString = (String) map.get("url");
        }
    }

    /**
     * Footer row with the app version and two buttons that open bundled HTML pages in
     * ActivityHtmlView; tapping the rest of the row opens the map's "url".
     */
    public class ViewHolderCompInfo {

        public View convertView = null;
        public String urlString = null;

        public View getConvertView(ViewGroup viewGroup, int position, Map<String, Object> map) {
            // The cached path does not rebind, so urlString keeps the value from the first map.
            if(convertView != null)
                return convertView;

            convertView = mInflater.inflate(R.layout.ad_footer_view, viewGroup, false);
            TextView verTextView = (TextView)convertView.findViewById(R.id.verTextView);
            Button servProtBtn = (Button)convertView.findViewById(R.id.servProtBtn);
            Button privPolicyBtn = (Button)convertView.findViewById(R.id.privPolicyBtn);
            servProtBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AdListViewAdapter.this.context, ActivityHtmlView.class);
                    intent.putExtra("file_path", "/android_asset/serv_proto.html");
                    intent.putExtra("title", "服务协议");
                    listener.OnClick(intent);
                }
            });

            privPolicyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AdListViewAdapter.this.context, ActivityHtmlView.class);
                    intent.putExtra("file_path", "/android_asset/priv_policy.html");
                    intent.putExtra("title", "隐私政策");
                    listener.OnClick(intent);
                }
            });

            try{
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(),0);
                // For example, versionName "1.2" and versionCode 5 give "v1.2_5"; on any exception
                // the error is logged and the text view keeps its layout text.
                String version = "v" + pi.versionName + "_" + String.valueOf(pi.versionCode);
                verTextView.setText(version);
            }catch(Exception e){
                Log.e("VersionInfo", "Exception", e);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(urlString);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    listener.OnClick(intent);
                }
            });

            urlString = (String) map.get("url");
            convertView.setTag(this);
            return convertView;
        }
    }

    /**
     * Row with two ad images side by side, bound from "img1"/"url1" for the left image and
     * "img2"/"url2" for the right.
     */
    public class ViewHolderAdHalfItem {

        public View convertView = null;
        public String leftUrlString = null;
        public String rightUrlString = null;
        ImageView leftImageView = null;
        ImageView rightImageView = null;

        public View getConvertView(ViewGroup viewGroup, int position, Map<String, Object> map) {
            if(convertView != null) {
                setConvertView(map);
                return convertView;
            }

            // A new view is inflated for every half item; it is not cached in convertView
            View view = mInflater.inflate(R.layout.ad_item_view, viewGroup, false);
            // Each new row overwrites these fields, so leftImageView and rightImageView point into
            // the most recently inflated view, which setConvertView binds next.
            leftImageView = (ImageView)view.findViewById(R.id.rdAdItemLeftImageView);
            rightImageView = (ImageView)view.findViewById(R.id.rdAdItemRightImageView);
            // Both click handlers read the URLs of this row's own map.
            leftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse((String) map.get("url1"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    listener.OnClick(intent);
                }
            });

            rightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse((String) map.get("url2"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    listener.OnClick(intent);
                }
            });

            setConvertView(map);
            view.setTag(this);
            return view;
        }

        public void setConvertView(Map<String, Object> map) {
            // Both "img1" and "img2" must be Integers in the map, because unboxing a missing entry
            // throws.
            int img1 = (Integer) map.get("img1");
            leftImageView.setImageResource(img1);

            int img2 = (Integer) map.get("img2");
            rightImageView.setImageResource(img2);

            leftUrlString = (String) map.get("url1");
            rightUrlString = (String) map.get("url2");
        }
    }

    /**
     * Single-image ad row that reuses the header layout and image id, and binds and opens its
     * map's "img" and "url" the same way the header holder does.
     */
    public class ViewHolderAdLineItem {

        public View convertView = null;
        public String urlString = null;
        public ImageView adImageView = null;

        public View getConvertView(ViewGroup viewGroup, int position, Map<String, Object> map) {
            if(convertView != null) {
                // Rebinding on reuse makes the one cached view show the image and URL of the
                // requested map.
                setConvertView(map);
                return convertView;
            }

            convertView = mInflater.inflate(R.layout.ad_header_view, viewGroup, false);
            adImageView = (ImageView)convertView.findViewById(R.id.rdAdHeaderImageView);
            adImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(urlString);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    listener.OnClick(intent);
                }
            });

            setConvertView(map);
            convertView.setTag(this);
            return convertView;
        }

        public void setConvertView(Map<String, Object> map) {
            int img = (Integer) map.get("img");
            adImageView.setImageResource(img);

            urlString = (String) map.get("url");
        }
    }
}
