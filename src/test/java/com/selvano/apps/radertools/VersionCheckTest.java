/*
 * Checks the update check that follows agreement and permissions. agreeAndAnswer serves a folder
 * over HTTPS, routes the JVM's HTTPS through it with the proxy properties and a socket factory
 * that trusts its certificate, runs AsyncTasks inline, then agrees and answers the permission
 * request; stopServer undoes all of this after each test. With version_code 3 the 温馨提示 dialog
 * offers the download, while with version_code 1 the privacy dialog stays the latest.
 */
package com.selvano.apps.radertools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import vendor.VendorWebServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /**
     * Captured when the class loads, before any test swaps in the server's factory, so stopServer
     * can put the default back.
     */
    private static final SSLSocketFactory DEVICE_TRUST = HttpsURLConnection.getDefaultSSLSocketFactory();
    private VendorWebServer server;

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Cleared so later tests in the same JVM connect directly instead of through a server that
        // is already stopped.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(DEVICE_TRUST);
    }

    @Test
    public void newerVersionOffersTheDownload() throws Exception {
        MainActivity activity = agreeAndAnswer(Paths.get("stubs/vendor/www"),
                Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
        shadowOf(activity).clearNextStartedActivities();

        Device.click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://www.vendor.example/app/latest.apk", download.getDataString());
    }

    @Test
    public void eachStartChecksAndOnlyANewerVersionIsOffered() throws Exception {
        // A temporary folder lets the test rewrite version_info.json between the two starts. The
        // server reads the file on every request, so the second start sees version 3.
        Path folder = Files.createTempDirectory("vendor");
        Files.createDirectories(folder.resolve("app"));
        Files.writeString(folder.resolve("app/version_info.json"),
                "{\"version_code\": \"1\", \"download_address\": \"http://www.vendor.example/app/1.apk\", \"valid_tag\": \"1\"}");
        agreeAndAnswer(folder, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Version 1 brings no offer, so the latest alert dialog is still the privacy dialog.
        assertEquals("个人信息保护指引", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Files.writeString(folder.resolve("app/version_info.json"),
                "{\"version_code\": \"3\", \"download_address\": \"https://www.vendor.example/app/3.apk\", \"valid_tag\": \"1\"}");
        // The agreement stored by the first start carries over, so no privacy dialog shows here;
        // answer replies to the latest permission request so the check runs again.
        answer(Device.start());
        assertEquals("温馨提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void deniedPermissionShowsAToast() throws Exception {
        // Only INTERNET is granted, so the storage permission comes back denied, a toast appears
        // and no update dialog shows.
        agreeAndAnswer(Paths.get("stubs/vendor/www"), Manifest.permission.INTERNET);
        assertEquals("权限被禁用", ShadowToast.getTextOfLatestToast());
        assertEquals("个人信息保护指引", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * Serves folder as the vendor's site, starts the app, agrees and answers its permission request
     * with the user granting the permissions given.
     */
    private MainActivity agreeAndAnswer(Path folder, String... granted) throws Exception {
        server = new VendorWebServer(folder);
        System.setProperty("https.proxyHost", server.host());
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslSocketFactory());
        // Runs each AsyncTask's background work on the calling thread, so such work finishes
        // before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        MainActivity activity = Device.startAgreed();
        answer(activity);
        return activity;
    }

    /** Answers the activity's last permission request as the system does, from what is granted. */
    private static void answer(MainActivity activity) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result per requested permission, in the request's order; checkSelfPermission gives
        // PERMISSION_GRANTED or PERMISSION_DENIED for each.
        int[] grantResults = new int[request.requestedPermissions.length];
        for (int i = 0; i < grantResults.length; i++) {
            grantResults[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grantResults);
        // Runs the main-looper work that the callback posted, such as showing a dialog or a toast.
        Device.idle();
    }
}
