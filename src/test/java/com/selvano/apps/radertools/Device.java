package com.selvano.apps.radertools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import java.util.function.Predicate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Plays the user's and the device's part for the tests: starts the app as its launcher does, taps and answers dialogs. */
final class Device {

    static MainActivity start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            idle();
            return (MainActivity) activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app and agrees to the privacy dialog. */
    static MainActivity startAgreed() {
        MainActivity activity = start();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view that the main list shows at position. */
    static View row(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.rdAdListView);
        return list.getAdapter().getView(position, null, list);
    }

    /** A finger lifted from the view. */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    static Button button(Dialog dialog, int which) {
        return dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
    }

    static void click(Dialog dialog, int which) {
        button(dialog, which).performClick();
        idle();
    }

    /** The text field of the dialog shown last. */
    static EditText input() {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, v -> true);
    }

    /** Types text key by key into the dialog shown last. */
    static EditText type(String text) {
        EditText input = input();
        for (char c : text.toCharArray()) {
            input.getText().append(c);
        }
        return input;
    }

    /** Clears the last dialog's field, types text and presses its Ok. */
    static void enter(String text) {
        input().setText("");
        type(text);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** The first view of type in the tree that passes test. */
    static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Device() {
    }
}
