/*
 * Provides one reusable number-entry dialog that fills a chosen EditText. The constructor builds
 * the dialog once and makes the given RdPsychToolEditChangedListener both watch and rewrite the
 * dialog's own input field. show then points the dialog at a target field, clears the input, sets
 * its input type and opens it. On OK the input text is copied to the target and the listener's
 * afterTextChanged is called with null.
 */
package com.selvano.apps.radertools;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class PhychToolInputKeyboard {

    private Context context;
    private RdPsychToolEditChangedListener editChangedListener;
    /**
     * The listener rewrites this field's text and cursor as the user types.
     */
    public EditText inputEditText;
    private AlertDialog.Builder builder;
    private AlertDialog tempDialog;
    /**
     * Set only by show, so OK fills the field passed to the latest show call.
     */
    private EditText fillEditText;

    public PhychToolInputKeyboard(Context _context, RdPsychToolEditChangedListener _listener) {
        context = _context;
        editChangedListener = _listener;
        findViews();
    }

    private void findViews() {
         inputEditText = new EditText(context);
        inputEditText.setShowSoftInputOnFocus(true);
        inputEditText.setGravity(Gravity.CENTER);
        inputEditText.addTextChangedListener(editChangedListener);
        editChangedListener.editTextView = inputEditText;

        builder = new AlertDialog.Builder(context);
        builder.setTitle("请输入数值：").setView(inputEditText).setNegativeButton("Cancel", null);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fillEditText.setText(inputEditText.getText());
                editChangedListener.afterTextChanged(null);
            }
        });
        tempDialog = builder.create();
        // Sets the same view again on the built dialog with zero spacing around it.
        tempDialog.setView(inputEditText, 0, 0, 0 ,0);
        tempDialog.setOnShowListener(new DialogInterface.OnShowListener() //dialog弹出后会点击输入框，可以直接输入
        {
            @Override
            public void onShow(DialogInterface arg0) {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Asks for the soft keyboard once the dialog is visible, so typing can start
                // without tapping the field.
                inputManager.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public void show(EditText _editText, int type) {
       fillEditText = _editText;
       inputEditText.setText("");
       inputEditText.setInputType(type);
       tempDialog.show();
    }
}
