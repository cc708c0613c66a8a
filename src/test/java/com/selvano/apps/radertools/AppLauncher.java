/*
 * Starts the app through its launcher entry under Robolectric, prints each list row as text, and
 * writes a PNG of the screen with any showing alert dialog drawn over its middle. describe walks a
 * row's view tree depth first, so a row prints as its images' resource names, its texts and the
 * hints of empty fields, in layout order.
 */
package com.selvano.apps.radertools;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): Robolectric plays the device, the app starts from its launcher entry,
 * and this prints what the screen shows and saves a picture of it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Device.start does not agree to the privacy dialog, so that dialog is still open when the
        // screen is drawn below.
        MainActivity activity = Device.start();
        ListView list = activity.findViewById(R.id.rdAdListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("row " + i + ":" + describe(Device.row(activity, i)));
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog may return null if nothing was shown, and instanceof is false for null,
        // so the picture then holds only the activity. A support-library dialog also fails this
        // check and is neither printed nor drawn.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " ["
                    + Device.button(dialog, DialogInterface.BUTTON_POSITIVE).getText() + "] ["
                    + Device.button(dialog, DialogInterface.BUTTON_NEGATIVE).getText() + "]");
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog on the screen: with a 480-pixel-wide screen and a 300-pixel-wide
            // dialog, the canvas moves 90 pixels. The translation stays in effect for the draw
            // that follows.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The relative path resolves against the working directory, so the target folder must
        // already exist or the stream fails to open.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }

    private static String describe(View view) {
        if (view instanceof ImageView) {
            return " [image " + view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()) + "]";
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A view with text prints that text, an empty EditText prints its hint in brackets,
            // and any other empty text view prints nothing.
            return text.length() > 0 ? " " + text.getText() : text instanceof EditText ? " [" + text.getHint() + "]" : "";
        }
        StringBuilder described = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            described.append(describe(((ViewGroup) view).getChildAt(i)));
        }
        return described.toString();
    }
}
