/*
 * Drives the temperature tool in row 0. Each entry taps a field, which opens the number dialog,
 * then types a value and presses Ok; the row then shows humidity and dew point, or an error. The
 * dry-bulb field starts at 25.0, so entering a wet bulb alone already gives a pair to look up.
 */
package com.selvano.apps.radertools;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TemperatureToolTest {

    private View row;

    @Before
    public void startApp() {
        row = Device.row(Device.startAgreed(), 0);
    }

    @Test
    public void dryAndWetBulbGiveHumidityAndDewPoint() {
        enter(R.id.rdShiqiuEditText, "20");
        // The entered "20" reads back as "20.0" because Ok formats with one decimal, while the dry
        // bulb keeps its starting 25.0.
        assertEquals("25.0", text(R.id.rdGanqiuEditText));
        assertEquals("20.0", text(R.id.rdShiqiuEditText));
        assertEquals("63%", text(R.id.rdShiduTextView));
        assertEquals("17.5℃", text(R.id.rdLudianTextView));
        assertEquals(View.VISIBLE, row.findViewById(R.id.llTempToolResult).getVisibility());

        enter(R.id.rdGanqiuEditText, "-5");
        enter(R.id.rdShiqiuEditText, "-6.5");
        assertEquals("65%", text(R.id.rdShiduTextView));
        assertEquals("-10.5℃", text(R.id.rdLudianTextView));
    }

    /**
     * Under the "de" locale, default-locale formatting would give "20,0". Ok formats with
     * Locale.US, so the field still reads "20.0" and the humidity is still found.
     */
    @Test
    @Config(qualifiers = "de")
    public void commaLocaleStillFindsTheTable() {
        enter(R.id.rdShiqiuEditText, "20");
        assertEquals("20.0", text(R.id.rdShiqiuEditText));
        assertEquals("63%", text(R.id.rdShiduTextView));
    }

    @Test
    public void errorsTellWhyNothingWasFound() {
        // A wet bulb of 26 above the starting dry bulb of 25 makes the result block INVISIBLE, not
        // GONE, and shows the error text instead.
        enter(R.id.rdShiqiuEditText, "26");
        assertEquals(View.INVISIBLE, row.findViewById(R.id.llTempToolResult).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvTempToolError).getVisibility());
        assertEquals("干球必须大于等于湿球值", text(R.id.tvTempToolError));

        enter(R.id.rdShiqiuEditText, "20");
        // A dry bulb of 33.5 is refused with its own message, while 33 gives a result and 45 gives
        // the out-of-range message.
        enter(R.id.rdGanqiuEditText, "33.5");
        assertEquals("干球值大于32.5则小数位只能输入0", text(R.id.tvTempToolError));

        enter(R.id.rdGanqiuEditText, "33");
        assertEquals(View.VISIBLE, row.findViewById(R.id.llTempToolResult).getVisibility());

        enter(R.id.rdGanqiuEditText, "45");
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvTempToolError).getVisibility());
        assertEquals("输入的数值超出查表范围", text(R.id.tvTempToolError));
    }

    @Test
    public void entryWithoutADigitKeepsTheField() {
        Device.tap(row.findViewById(R.id.rdGanqiuEditText));
        assertEquals("25.0", Device.input().getText().toString());
        // An empty entry, a lone minus and a lone point hold no digit, so Ok sends nothing; the
        // field keeps 25.0 and no error shows.
        Device.enter("");
        Device.tap(row.findViewById(R.id.rdGanqiuEditText));
        Device.enter("-");
        Device.tap(row.findViewById(R.id.rdGanqiuEditText));
        Device.enter(".");
        assertEquals("25.0", text(R.id.rdGanqiuEditText));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tvTempToolError).getVisibility());
    }

    private void enter(int field, String value) {
        Device.tap(row.findViewById(field));
        Device.enter(value);
    }

    private String text(int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
