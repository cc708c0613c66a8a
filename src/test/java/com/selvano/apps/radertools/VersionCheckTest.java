package com.selvano.apps.radertools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import vendor.VendorWebServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    private VendorWebServer server;

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void newerVersionOffersTheDownload() throws Exception {
        MainActivity activity = agreeAndAnswer(Paths.get("stubs/vendor/www"), 0, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
        shadowOf(activity).clearNextStartedActivities();

        Device.click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www.vendor.example/app/latest.apk", download.getDataString());
    }

    @Test
    public void installedVersionShowsNothingUntilANewerOneIsServed() throws Exception {
        Path folder = Files.createTempDirectory("vendor");
        Files.createDirectories(folder.resolve("app"));
        Files.writeString(folder.resolve("app/version_info.json"),
                "{\"version_code\": \"1\", \"download_address\": \"http://www.vendor.example/app/1.apk\", \"valid_tag\": \"1\"}");
        MainActivity activity = agreeAndAnswer(folder, 0, 0, 0);
        assertEquals("个人信息保护指引", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Files.writeString(folder.resolve("app/version_info.json"),
                "{\"version_code\": \"3\", \"download_address\": \"http://www.vendor.example/app/3.apk\", \"valid_tag\": \"1\"}");
        answer(activity, 0, 0, 0);
        assertEquals("温馨提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void deniedPermissionShowsAToast() throws Exception {
        agreeAndAnswer(Paths.get("stubs/vendor/www"), 0, -1, 0);
        assertEquals("权限被禁用", ShadowToast.getTextOfLatestToast());
        assertEquals("个人信息保护指引", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Serves folder as the vendor's site, starts the app, agrees and answers its permission request. */
    private MainActivity agreeAndAnswer(Path folder, int... grantResults) throws Exception {
        server = new VendorWebServer(folder);
        System.setProperty("http.proxyHost", server.host());
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Device.startAgreed();
        answer(activity, grantResults);
        return activity;
    }

    private static void answer(MainActivity activity, int... grantResults) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grantResults);
        Device.idle();
    }
}
