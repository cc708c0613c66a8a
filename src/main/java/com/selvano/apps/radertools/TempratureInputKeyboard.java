package com.selvano.apps.radertools;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Locale;

/**
 * Dialog for a temperature field: Ok sends the entered number, with one decimal, to the handler
 * under "result". An entry with no digit, such as a lone sign or point, sends nothing, so the
 * field keeps its value.
 */
public class TempratureInputKeyboard {
    private Context context;
    private String title;
    private String value;
    private Handler handler;
    private EditText inputEditText;
    private AlertDialog tempDialog;

    /**
     * editText is the field being edited; its current text arrives as value.
     */
    public TempratureInputKeyboard(Context context, String title, String value, Handler handler, EditText editText) {
        this.context = context;
        this.title = title;
        this.value = value;
        this.handler = handler;
        findViews();
    }

    private void findViews() {
        inputEditText = new EditText(context);
        inputEditText.setGravity(Gravity.CENTER);
        inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inputEditText.setText(value);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setView(inputEditText)
                .setNegativeButton("Cancel", null);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String text = inputEditText.getText().toString();
                        if (!text.matches(".*[0-9].*")) {
                            return;
                        }
                        // The callers look keys up with one decimal, e.g. "25" gives "25.0".
                        Bundle bundle = new Bundle();
                        bundle.putString("result", String.format(Locale.US, "%.1f", Float.parseFloat(text)));
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });

        tempDialog = builder.create();
        tempDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public void showKeyboard() {
        tempDialog.show();
    }
}
