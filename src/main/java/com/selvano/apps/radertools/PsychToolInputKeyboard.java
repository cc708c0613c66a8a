/*
 * Shows a reusable dialog with one centered EditText for entering a value. A non-empty entry is
 * copied into a target EditText, and then the change listener is notified. The constructor builds
 * the dialog and its field once and hands that field to the listener. Each show call picks the
 * target, clears the field, sets its input type and opens the dialog, which raises the soft
 * keyboard shortly after it appears.
 */
package com.selvano.apps.radertools;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class PsychToolInputKeyboard {
    private Context context;
    private EditText editTextView;
    private RdPsychToolEditChangedListener editChangedListener;
    private AlertDialog tempDialog;

    public PsychToolInputKeyboard(Context context, RdPsychToolEditChangedListener editChangedListener) {
        this.context = context;
        this.editChangedListener =editChangedListener;
        findViews();
    }

    private void findViews() {
        editTextView = new EditText(context);
        editTextView.setGravity(Gravity.CENTER);
        editTextView.setFocusable(true);
        editTextView.setFocusableInTouchMode(true);
        editTextView.requestFocus();
        editTextView.addTextChangedListener(editChangedListener);

        // The listener keeps this same field, the one its text watcher is attached to.
        editChangedListener.editTextView = editTextView;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请输入数值：")
                .setView(editTextView)
                .setNegativeButton("Cancel", null);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // An empty entry leaves the target unchanged; Cancel has no handler and
                        // does the same.
                        if (editTextView.getText().length() > 0) {
                            fillEditText.setText(editTextView.getText());
                            // Called after the target holds the new text, with a null Editable
                            // rather than the field's text.
                            editChangedListener.afterTextChanged(null);
                        }
                    }
                });

        tempDialog = builder.create();
        // Sets the field again with zero spacing around it.
        tempDialog.setView(editTextView, 0, 0, 0, 0);

        tempDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Runs 100 ms after the dialog appears, on the timer's thread, to toggle
                        // the soft keyboard for the focused field.
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        // The timer's one task is done, so its thread ends here.
                        timer.cancel();
                    }
                }, 100);
            }
        });
    }

    private EditText fillEditText;
    public void show(EditText ed, int inputType) {

        fillEditText = ed;
        editTextView.setText("");
        editTextView.setInputType(inputType);
        tempDialog.show();
    }
}
