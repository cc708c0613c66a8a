/*
 * Checks the footer row at position 11: its version text, its two buttons that start
 * ActivityHtmlView with an asset path and a title as extras, and the click on the row itself that
 * opens the site. The second test feeds such an intent to ActivityHtmlView, checks its title and
 * loaded page, and checks that its back button finishes it.
 */
package com.selvano.apps.radertools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FooterAndPagesTest {

    @Test
    public void footerShowsVersionAndOpensPagesAndItsUrl() throws Exception {
        MainActivity activity = Device.startAgreed();
        View footer = Device.row(activity, 11);
        assertEquals("v1.0_1", ((TextView) footer.findViewById(R.id.verTextView)).getText().toString());
        shadowOf(activity).clearNextStartedActivities();

        footer.findViewById(R.id.servProtBtn).performClick();
        assertPage(shadowOf(activity).getNextStartedActivity(), "/android_asset/serv_proto.html", "服务协议");
        footer.findViewById(R.id.privPolicyBtn).performClick();
        assertPage(shadowOf(activity).getNextStartedActivity(), "/android_asset/priv_policy.html", "隐私政策");

        // Clicking the row itself, rather than one of its buttons, starts a view intent for the
        // site.
        footer.performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://m.vendor.example/", site.getDataString());
    }

    @Test
    public void pageViewShowsTitleAndAssetPageAndGoesBack() {
        MainActivity activity = Device.startAgreed();
        shadowOf(activity).clearNextStartedActivities();
        Device.row(activity, 11).findViewById(R.id.privPolicyBtn).performClick();
        // The intent that the button started is reused, so the page is built with exactly the
        // extras the app sends.
        ActivityHtmlView page = Robolectric.buildActivity(ActivityHtmlView.class, shadowOf(activity).getNextStartedActivity()).setup().get();

        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("file:////android_asset/priv_policy.html",
                shadowOf((WebView) page.findViewById(R.id.contentWebView)).getLastLoadedUrl());

        page.findViewById(R.id.backBtn).performClick();
        assertTrue(page.isFinishing());
    }

    private static void assertPage(Intent intent, String path, String title) throws Exception {
        assertEquals(ActivityHtmlView.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("file_path"));
        assertEquals(title, intent.getStringExtra("title"));
        // Strips the asset-root prefix, so "/android_asset/priv_policy.html" opens as
        // "priv_policy.html" from the app's assets. The page must carry the same title as an h1
        // heading.
        try (InputStream page = RuntimeEnvironment.getApplication().getAssets().open(path.substring("/android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + title + "</h1>"));
        }
    }
}
