/*
 * Drives the wet-film-thickness tool in row 1: DFT, SV and thinner are entered through the number
 * dialog, and rdWFTTextView shows the result as a whole number. The last two tests check how the
 * dialog shapes and drops entries, and that scrolling the list after a field was touched hides the
 * soft keyboard.
 */
package com.selvano.apps.radertools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WftToolTest {

    private MainActivity activity;
    private View row;

    @Before
    public void startApp() {
        activity = Device.startAgreed();
        row = Device.row(activity, 1);
    }

    @Test
    public void wetFilmThicknessFromDftSvAndThinner() {
        enter(R.id.rdDftEditText, "100");
        enter(R.id.rdSvEditText, "50");
        enter(R.id.rdThinnerEditText, "10");
        // With all three fields filled, the expected values fit DFT × (100 + thinner) / SV: 100 ×
        // 110 / 50 = 220, and below, 60 × 120 / 50 = 144.
        assertEquals("220", wft());

        enter(R.id.rdDftEditText, "60");
        enter(R.id.rdThinnerEditText, "20");
        assertEquals("144", wft());

        // An SV of 0 shows "0" and does not fail.
        enter(R.id.rdSvEditText, "0");
        assertEquals("0", wft());
    }

    @Test
    public void emptyFieldGivesZeroAndEmptyEntryKeepsTheField() {
        enter(R.id.rdDftEditText, "100");
        enter(R.id.rdSvEditText, "50");
        // The thinner field has not been entered yet, and the result is "0" rather than 200.
        assertEquals("0", wft());

        // An empty entry holds no digit, so the dialog sends nothing and the field keeps 100.
        enter(R.id.rdDftEditText, "");
        assertEquals("100", ((TextView) row.findViewById(R.id.rdDftEditText)).getText().toString());
    }

    @Test
    public void dialogKeepsTheEntryInShape() {
        Device.tap(row.findViewById(R.id.rdDftEditText));
        // The dialog's field stops taking digits after nine, so the tenth 9 is dropped.
        assertEquals("999999999", Device.type("9999999999").getText().toString());
        Device.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);

        Device.tap(row.findViewById(R.id.rdSvEditText));
        // The SV dialog keeps at most two decimals and two whole digits: "1.234" stops at "1.23"
        // and "100" at "10", while a lone point becomes "0.".
        assertEquals("1.23", Device.type("1.234").getText().toString());
        Device.input().setText("");
        assertEquals("10", Device.type("100").getText().toString());
        Device.input().setText("");
        assertEquals("0.", Device.type(".").getText().toString());
    }

    @Test
    public void touchScrollAfterAFieldWasTouchedHidesTheKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        Device.tap(Device.row(activity, 0).findViewById(R.id.rdShiqiuEditText));
        Device.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancelling leaves up the soft keyboard that opened with the dialog.
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        ListView list = activity.findViewById(R.id.rdAdListView);
        // A down followed by a 190-pixel move across the list counts as a scroll, which must hide
        // the keyboard.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    private void enter(int field, String value) {
        Device.tap(row.findViewById(field));
        Device.enter(value);
    }

    private String wft() {
        return ((TextView) row.findViewById(R.id.rdWFTTextView)).getText().toString();
    }
}
