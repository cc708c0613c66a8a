/*
 * Checks what a fresh start shows: the twelve list rows, the launch page started over the main
 * screen that then closes itself, and the privacy dialog that stays until agreed to and then leads
 * to the permission request. Each test calls Device.start without agreeing, so the privacy dialog
 * is open throughout; the last test clicks the two links in its message.
 */
package com.selvano.apps.radertools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainScreenListsToolsAdsAndFooterAndStartsLaunchPage() {
        MainActivity activity = Device.start();
        ListView list = activity.findViewById(R.id.rdAdListView);
        // Rows in order: 0 the temperature tool, 1 the wet-film tool, 2 and 3 full-width ad
        // headers, 4 to 10 half-width ad pairs, 11 the footer.
        assertEquals(12, list.getAdapter().getCount());
        assertNotNull(Device.row(activity, 0).findViewById(R.id.rdGanqiuEditText));
        assertNotNull(Device.row(activity, 1).findViewById(R.id.rdDftEditText));
        assertEquals(R.drawable.ad0, imageOf(Device.row(activity, 2), R.id.rdAdHeaderImageView));
        assertEquals(R.drawable.ad01, imageOf(Device.row(activity, 3), R.id.rdAdHeaderImageView));
        for (int i = 0; i < 7; i++) {
            View half = Device.row(activity, 4 + i);
            // Row 4+i holds ad(2i+1) on the left and ad(2i+2) on the right: row 4 gives ad1 and
            // ad2, and row 10 gives ad13 and ad14.
            assertEquals(drawable(activity, "ad" + (2 * i + 1)), imageOf(half, R.id.rdAdItemLeftImageView));
            assertEquals(drawable(activity, "ad" + (2 * i + 2)), imageOf(half, R.id.rdAdItemRightImageView));
        }
        assertNotNull(Device.row(activity, 11).findViewById(R.id.verTextView));

        // The queue was not emptied in this test, so the next started intent is the first one
        // MainActivity started: the launch page.
        Intent launchPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launchPage.getComponent().getClassName());
    }

    @Test
    public void launchPageClosesItselfAfterAShortTime() {
        MainActivity activity = Device.start();
        Intent launchPage = shadowOf(activity).getNextStartedActivity();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launchPage).setup().get();
        assertFalse(launch.isFinishing());
        // Five seconds of main-looper time passes the two-second delay that LaunchActivity posts
        // before finishing.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void privacyDialogShowsUntilAgreedAndThenAsksForThePermissions() {
        MainActivity activity = Device.start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("个人信息保护指引", shadowOf(dialog).getTitle().toString());
        assertEquals("不同意", Device.button(dialog, DialogInterface.BUTTON_NEGATIVE).getText().toString());

        Device.click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Agreeing stores false under is_show_protocol. The read passes a default of true, so it
        // would return true if nothing had been written.
        assertEquals(false, SPUtils.get(activity, "is_show_protocol", true));
        assertArrayEquals(new String[]{Manifest.permission.INTERNET, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // A second start in the same test reads the stored flag, so it must show no new dialog and
        // the count of shown dialogs stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        Device.start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void privacyDialogLinksOpenTheAgreementAndThePolicy() {
        MainActivity activity = Device.start();
        // The dialog's message is found as the first TextView whose text is Spanned, since that is
        // where the links live.
        TextView text = Device.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), TextView.class,
                v -> v.getText() instanceof Spanned);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[][] expected = {{"《服务协议》", "/android_asset/serv_proto.html", "服务协议"},
                {"《隐私政策》", "/android_asset/priv_policy.html", "隐私政策"}};
        shadowOf(activity).clearNextStartedActivities();
        // Spans come back in text order, so links[i] must cover the bracketed name in
        // expected[i][0]. Its click must then start ActivityHtmlView with that row's path and
        // title.
        for (int i = 0; i < 2; i++) {
            assertEquals(expected[i][0], spanned.subSequence(spanned.getSpanStart(links[i]), spanned.getSpanEnd(links[i])).toString());
            links[i].onClick(text);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(ActivityHtmlView.class.getName(), page.getComponent().getClassName());
            assertEquals(expected[i][1], page.getStringExtra("file_path"));
            assertEquals(expected[i][2], page.getStringExtra("title"));
        }
    }

    private static int drawable(MainActivity activity, String name) {
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    private static int imageOf(View row, int id) {
        // Returns the resource id the image's drawable was made from, so images are compared by id
        // rather than by pixels.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
