/*
 * Acts as a TextWatcher that keeps a numeric field to at most two decimals and, for decimal
 * fields, below 100, putting back the previous text when an edit breaks these rules. editTextView
 * must be set before any text change, since the watcher rewrites that field and moves its cursor.
 * Every change is then reported to the given OnAfterTextChangedListener.
 */
package com.selvano.apps.radertools;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

public class RdPsychToolEditChangedListener implements TextWatcher{

    private OnAfterTextChangedListener afterTextChangedListener;
    private CharSequence temp;//监听前的文本
    public EditText editTextView;

    public RdPsychToolEditChangedListener(OnAfterTextChangedListener _afterTextChangedListener) {
        afterTextChangedListener = _afterTextChangedListener;

    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        temp = String.valueOf(s);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // setText below re-enters this watcher; this check ends the re-entry once the rewritten
        // text matches the text before it.
        if (temp.toString().equals(s.toString())) {
            return;
        }

        if (s.length() == 0) {
            return;
        }

        CharSequence str0 = s.subSequence(0, s.length());
        // 超过9位时恢复原文本（10位整数可能超出int范围）
        if (str0.length() > 9) {
            str0 = String.valueOf(temp);
        }
        // 整数
        if (str0.toString().contains(".") == false) {
            int intValue = Integer.parseInt(str0.toString());
            str0 = String.valueOf(intValue);
            // Whole numbers of 100 or more are refused only for decimal fields, so "150" stays in
            // a plain number field.
            if (editTextView.getInputType()==(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) && intValue >= 100){
                str0 = String.valueOf(temp);
            }
        }
        // 浮点数
        else {
            // 只输入'.' 返回'0.'
            if (str0.toString().equals(".")) {
                start += 1;
                str0 = "0.";
            }
            // 点后面没有数字
            else if ((str0.length() - 1 - str0.toString().indexOf(".")) == 0) {
                int intPart = Integer.parseInt(str0.subSequence(0, str0.length() - 1).toString());
                str0 = String.valueOf(intPart) + ".";
            }
            // 超过2位小数
            else if ((str0.length() - 1 - str0.toString().indexOf(".")) > 2) {
                str0 = String.valueOf(temp);
            }
            // 数值不小于100时恢复原文本
            else {
                // The float round trip drops extra digits, so "1.50" becomes "1.5" and "05.5"
                // becomes "5.5".
                float floatValue = Float.parseFloat(str0.toString());
                str0 = String.valueOf(floatValue);
                if (floatValue >= 100) {
                    str0 = String.valueOf(temp);
                }
            }
        }

        editTextView.setText(str0);
        // 如果光标位于末尾，改变text之后将光标移到后面
        int curPosition = before != start ? (before < start ? start + count : start) : 1;

        // 防止移动的光标大于字符串长度
        if (curPosition > str0.toString().length()) {
            curPosition = str0.toString().length();
        }
        editTextView.setSelection(curPosition);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // May receive null when the keyboard dialog's OK button calls it directly.
        afterTextChangedListener.OnAfterTextChanged(s);
    }

    public interface OnAfterTextChangedListener
    {
        void OnAfterTextChanged(Editable s);
    }
}
