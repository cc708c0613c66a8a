/*
 * Drives a calculator with three inputs and one result. setConvertView finds the views, blocks the
 * system keyboard on the inputs and opens a PsychToolInputKeyboard when one is touched. The text
 * watcher handed to that keyboard in the constructor triggers updateRdPsychToolResultText, which
 * recomputes rdWFTTextView from the three inputs. setConvertView must run before any text changes,
 * because the update reads the view fields it sets.
 */
package com.selvano.apps.radertools.holder;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selvano.apps.radertools.PsychToolInputKeyboard;
import com.selvano.apps.radertools.R;
import com.selvano.apps.radertools.RdPsychToolEditChangedListener;

public class RdCalcPsychViewHolder {
    public EditText rdDFTEditText = null;
    public EditText rdSVEditText = null;
    public EditText rdThinnerEditText = null;
    public TextView rdWFTTextView = null;
    public View convertView = null;
    private Context context;
    private PsychToolInputKeyboard inputKeyboard;

    public RdCalcPsychViewHolder(Context context) {
        this.context = context;
        // The watcher only forwards to the update method; the keyboard below receives it so that
        // its edits refresh the result.
        RdPsychToolEditChangedListener textWatcher = new RdPsychToolEditChangedListener(
                new RdPsychToolEditChangedListener.OnAfterTextChangedListener() {
                    @Override
                    public void OnAfterTextChanged(Editable s) {
                        updateRdPsychToolResultText();
                    }
        });

        inputKeyboard =  new PsychToolInputKeyboard(context, textWatcher);
    }

    public void setConvertView(ViewGroup convertView) {
        this.convertView = convertView;

        rdDFTEditText = convertView.findViewById(R.id.rdDftEditText);
        rdSVEditText = convertView.findViewById(R.id.rdSvEditText);
        rdThinnerEditText = convertView.findViewById(R.id.rdThinnerEditText);
        rdWFTTextView = convertView.findViewById(R.id.rdWFTTextView);

        // TYPE_NULL stops the system soft keyboard from opening and leaves input to the custom
        // keyboard.
        rdDFTEditText.setInputType(InputType.TYPE_NULL);
        rdSVEditText.setInputType(InputType.TYPE_NULL);
        rdThinnerEditText.setInputType(InputType.TYPE_NULL);

        rdDFTEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacting only on ACTION_UP opens the keyboard once per tap, not on every move
                // event.
                if(MotionEvent.ACTION_UP == event.getAction()){
                    inputKeyboard.show(rdDFTEditText, EditorInfo.TYPE_CLASS_NUMBER);
                }
                // Returning false lets the EditText still handle the touch itself, so it gains
                // focus and a cursor as usual.
                return false;
            }
        });
        rdSVEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(MotionEvent.ACTION_UP == event.getAction()){
                    // Only SV allows a decimal point, which matches the Float parse below; the
                    // other two take whole numbers for Integer parsing.
                    inputKeyboard.show(rdSVEditText, EditorInfo.TYPE_CLASS_NUMBER
                                    | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
                }
                return false;
            }
        });
        rdThinnerEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(MotionEvent.ACTION_UP == event.getAction()){
                    inputKeyboard.show(rdThinnerEditText, EditorInfo.TYPE_CLASS_NUMBER);
                }
                return false;
            }
        });

    }

    private void updateRdPsychToolResultText() {
        // 获取DFT、SV、Thinner的文本信息，均以字符串类型保存
        String dftText = rdDFTEditText.getText().toString();
        String svText = rdSVEditText.getText().toString();
        String thinnerText = rdThinnerEditText.getText().toString();

        // 当三项输入框中任意一个为空时，将结果设为 0
        if (dftText.length() == 0 || svText.length() == 0 || thinnerText.length() == 0) {
            // A result appears only once all three fields hold text.
            rdWFTTextView.setText("0");
            return;
        }

        // 当三项输入均有值时，用公式结算结果，并设置到 TextView 上
        int dft = Integer.parseInt(dftText);
        float sv = Float.parseFloat(svText);
        int thinner = Integer.parseInt(thinnerText);

        // 防止除零异常
        float wft = 0.0f;
        if(sv != 0.0f)
            wft = dft * (1.0f + thinner / 100.0f) / (sv / 100.0f);
        // Math.round goes to the nearest whole number with halves rounded up, so 137.5 shows as
        // 138.
        rdWFTTextView.setText(String.valueOf(Math.round(wft)));
    }
}
