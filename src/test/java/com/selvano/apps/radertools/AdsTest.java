/*
 * Checks that each ad image in the main list, once the privacy dialog is agreed to, starts a view
 * intent for its own web address. Rows are built with Device.row, the activity's queue of started
 * intents is emptied, and then each image is clicked and the next started intent is read back.
 */
package com.selvano.apps.radertools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void eachImageOpensItsOwnUrl() {
        MainActivity activity = Device.startAgreed();
        View header = Device.row(activity, 2);
        View line = Device.row(activity, 3);
        // Row 6 is one of the half-width rows (positions 4 to 10), and each of those carries a
        // left and a right image.
        View third = Device.row(activity, 6);
        View last = Device.row(activity, 10);
        // Without this, the first intent read back would be the launch page that MainActivity
        // starts at startup, not the first click's.
        shadowOf(activity).clearNextStartedActivities();

        assertOpens(activity, header.findViewById(R.id.rdAdHeaderImageView), "http://m.vendor.example/cases/");
        assertOpens(activity, line.findViewById(R.id.rdAdHeaderImageView), "http://m.vendor.example/news/39.html");
        assertOpens(activity, third.findViewById(R.id.rdAdItemLeftImageView), "http://m.vendor.example/supply/tdcchy/");
        assertOpens(activity, third.findViewById(R.id.rdAdItemRightImageView), "http://m.vendor.example/supply/bmccdjc/");
        assertOpens(activity, last.findViewById(R.id.rdAdItemLeftImageView), "http://m.vendor.example/supply/hjjcsb/");
        assertOpens(activity, last.findViewById(R.id.rdAdItemRightImageView), "http://m.vendor.example/supply/ltdjc/");
    }

    private static void assertOpens(MainActivity activity, View image, String url) {
        image.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
