/*
 * Robolectric tests for DmmGamesUpdateGameActivity. The screen loads app details from
 * PlatformServer and shows version, size, date, icon and banners. It downloads and installs the
 * APK, and it handles cancel, the store-app redirect, the sandbox notice, and error dialogs whose
 * codes are sent as usage logs. Each test starts its own server and registers disk stats for the
 * cache directory, and open() builds the SDK from JSON settings before creating the activity.
 * tearDown runs pending main-thread work, clears the SDK singleton and stops the server. The
 * helpers poll with await, which also advances the main looper's clock.
 */
package com.galratix.games.android.sdk.store.optional;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.galratix.games.android.download.DownloadClient;
import com.galratix.games.android.download.DownloadRequest;
import com.galratix.games.android.mission.MissionAccessToken;
import com.galratix.games.android.mission.MissionAccessTokenListener;
import com.galratix.games.android.sdk.store.DmmGamesStoreSdk;
import com.galratix.games.android.sdk.store.optional.internal.R;
import com.galratix.games.sdk.setting.json.DmmGamesSdkJsonSetting;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import standin.MobileApiArea;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DmmGamesUpdateGameActivityTest {

    /**
     * Used both when publishing and in the expected title, banner URLs and APK path.
     */
    private static final String APP_ID = MobileApiArea.APP_ID;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Per test, unlike the store SDK test, so what one test publishes or switches off does not
     * carry into the next.
     */
    private PlatformServer platform;

    @Before
    public void setUp() throws Exception {
        platform = PlatformServer.start();
        // 100000 blocks with 50000 free and available leaves room for the 30000-byte download;
        // downloadErrorsShowTheirDialogs lowers this to 2 blocks to force error 90013.
        ShadowStatFs.registerStats(app.getCacheDir(), 100000, 50000, 50000);
    }

    @After
    public void tearDown() throws Exception {
        // Main-thread work the test left queued runs before the SDK instance is cleared and the
        // server stopped.
        shadowOf(Looper.getMainLooper()).idle();
        dropSdk();
        platform.stop();
    }

    /** The SDK is a process-wide singleton: each screen here starts from settings of its own. */
    private static void dropSdk() throws Exception {
        // Same reflection reset as in the store SDK test;
        // storeAppOpensItsDetailPageAndSandboxShowsTheNotice also calls it mid-test to switch
        // settings.
        final Field instance = DmmGamesStoreSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void showsTheUpdateAndInstallsTheDownloadedApk() throws Exception {
        // Version 705 is offered as an update, whereas updateOnlyForThisPackageWithAHigherVersion
        // shows that 704 counts as up to date; 30000 is shown as the size.
        platform.updates.publish(APP_ID, app.getPackageName(), 705, 30000);
        final Activity activity = open("release");
        final TextView title = activity.findViewById(R.id.update_app_title);
        // The details arrive asynchronously, so the test waits for both the title and the first
        // banner before reading any field.
        await(() -> title.length() > 0 && activity.findViewById(R.id.flexible_banner_1).getVisibility() == View.VISIBLE);

        assertEquals("App " + APP_ID, title.getText().toString());
        assertEquals("1.0.705", text(activity, R.id.update_app_version));
        assertEquals("30000 bytes", text(activity, R.id.update_app_size));
        // The update date is expected to be today in yyyy/MM/dd form.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), text(activity, R.id.update_app_date));
        final NetworkImageView icon = activity.findViewById(R.id.update_app_icon);
        // NetworkImageView loads the icon asynchronously; await keeps advancing the looper clock
        // until a bitmap is set.
        await(() -> icon.getDrawable() instanceof BitmapDrawable);
        final int[] banners = {R.id.flexible_banner_1, R.id.flexible_banner_2, R.id.flexible_banner_3};
        // Banners 1 to 3 each open /games/general-<appId>-<n> on the server, and banner 4 stays
        // hidden.
        for (int i = 0; i < banners.length; i++) {
            activity.findViewById(banners[i]).performClick();
            assertEquals(platform.url() + "/games/general-" + APP_ID + "-" + (i + 1), shadowOf(app).getNextStartedActivity().getDataString());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.flexible_banner_4).getVisibility());
        assertEquals("Update", text(activity, R.id.update_app_button_text));

        activity.findViewById(R.id.update_app_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.update_progress_area).getVisibility());
        // Blocks up to 10 s for the download task, then runs the main looper so the completion can
        // start the install intent.
        DownloadClient.getInstance().findDownloadTaskFromAppId(APP_ID).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        final Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The install goes through this app's fileprovider content URI for apk/<appId>.apk, and
        // the cached file must match the published bytes.
        assertEquals("content://" + app.getPackageName() + ".fileprovider/apk/" + APP_ID + ".apk", install.getDataString());
        assertArrayEquals(platform.updates.apk(APP_ID), Files.readAllBytes(new File(app.getCacheDir(), "apk/" + APP_ID + ".apk").toPath()));
        assertEquals(View.GONE, activity.findViewById(R.id.update_progress_area).getVisibility());
    }

    @Test
    public void updateOnlyForThisPackageWithAHigherVersion() throws Exception {
        platform.updates.publish(APP_ID, app.getPackageName(), 704, 100);
        final Activity activity = open("release");
        // With 704 the button reads "Up to date" and does not respond to clicks.
        await(() -> "1.0.704".equals(text(activity, R.id.update_app_version)));
        assertEquals("Up to date", text(activity, R.id.update_app_button_text));
        assertFalse(activity.findViewById(R.id.update_app_button).isClickable());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        platform.updates.publish(APP_ID, app.getPackageName(), 705, 30000);
        final Activity activity = open("release");
        await(() -> activity.findViewById(R.id.update_app_button).isClickable());
        // A no-op executor keeps the download from ever running, so cancel acts on a task that is
        // still pending; afterwards no task remains and the button area is back.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        activity.findViewById(R.id.update_app_button).performClick();
        activity.findViewById(R.id.update_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DownloadClient.getInstance().getTaskCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.update_button_area).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.update_progress_area).getVisibility());
    }

    @Test
    public void theAccessTokenIsCached() throws Exception {
        final List<String> tokens = new ArrayList<>();
        // Records either the token or "failed <code>", so a failure is also visible in the list.
        final MissionAccessTokenListener listener = new MissionAccessTokenListener() {
            @Override
            public void onSuccess(final String accessToken) {
                tokens.add(accessToken);
            }

            @Override
            public void onFailed(final int errorCode) {
                tokens.add("failed " + errorCode);
            }
        };
        MissionAccessToken.getInstance().getAccessToken(app, listener);
        await(() -> tokens.size() == 1);
        // There is no await after this second call; the size of 2 right away shows the cached
        // token is delivered without waiting.
        MissionAccessToken.getInstance().getAccessToken(app, listener);
        assertEquals(2, tokens.size());
        assertEquals(tokens.get(0), tokens.get(1));
        assertFalse(tokens.get(0).startsWith("failed"));
    }

    @Test
    public void storeAppOpensItsDetailPageAndSandboxShowsTheNotice() throws Exception {
        // Once a package with the store app's name is installed, the screen opens that app's
        // detail page for this app id and finishes instead of showing itself.
        final PackageInfo store = new PackageInfo();
        store.packageName = "com.galratix.app.store";
        shadowOf(app.getPackageManager()).installPackage(store);
        platform.updates.publish(APP_ID, app.getPackageName(), 705, 100);
        final Activity activity = open("release");
        final Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, detail.getAction());
        assertTrue(detail.getDataString(), detail.getDataString().contains("content_id=" + APP_ID));
        assertTrue(activity.isFinishing());

        // Cleared so the sandbox settings take effect; in sandbox the notice text becomes the
        // whole content view and the activity stays open, even with the store app installed.
        dropSdk();
        final Activity sandbox = open("sandbox");
        assertEquals(app.getString(R.string.update_sandbox_notice), ((TextView) shadowOf(sandbox).getContentView()).getText().toString());
        assertFalse(sandbox.isFinishing());
    }

    @Test
    public void aFailedTokenShowsItsCodeLogsItAndRetries() throws Exception {
        platform.updates.publish(APP_ID, app.getPackageName(), 705, 100);
        // With the mission API down, the token request fails with 90003 and HTTP 503; after the
        // API comes back, the negative button retries and the details load.
        platform.updates.setMissionApiDown(true);
        final Activity activity = open("release");
        final AlertDialog dialog = dialog("Could not get an access token. (90003-503)");
        awaitLog("90003", "503");
        platform.updates.setMissionApiDown(false);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> ("App " + APP_ID).equals(text(activity, R.id.update_app_title)));
    }

    @Test
    public void anApiErrorShowsItsStatusAndLogsIt() throws Exception {
        // Nothing is published for this app, so loading the details fails with 90007 and 404, and
        // the positive button closes the screen.
        final Activity activity = open("release");
        dialog("The app details could not be loaded. (90007-404)");
        awaitLog("90007", "404");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadErrorsShowTheirDialogs() throws Exception {
        platform.updates.publish(APP_ID, app.getPackageName(), 705, 30000);
        final Activity activity = open("release");
        final View button = activity.findViewById(R.id.update_app_button);
        await(button::isClickable);

        // With only 2 available blocks the download fails with 90013, and dismissing that dialog
        // keeps the screen open.
        ShadowStatFs.registerStats(app.getCacheDir(), 100000, 2, 2);
        button.performClick();
        DownloadClient.getInstance().findDownloadTaskFromAppId(APP_ID).get(10, TimeUnit.SECONDS);
        dialog("The download failed. (90013)").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitLog("90013", null);
        assertFalse(activity.isFinishing());

        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network gives 90011 before any download task is queued, so the task count
        // stays 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        button.performClick();
        dialog("No network connection. (90011)").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, DownloadClient.getInstance().getTaskCount());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Three other requests are queued with a no-op executor, so they never run; with them
        // held, tapping update shows 90012.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        for (final String other : new String[] {"1", "2", "3"}) {
            final DownloadRequest request = new DownloadRequest();
            request.setUrl(platform.url() + "/apk/" + other + ".apk");
            request.setFileName(other + ".apk");
            request.setDownloadDirPath(app.getCacheDir().getPath());
            DownloadClient.getInstance().addDownloadRequest(app, request);
        }
        button.performClick();
        dialog("A system error occurred. (90012)");
        awaitLog("90012", null);
        for (int id = 1; id <= 3; id++) {
            // Cancels ids 1 to 3 after the check.
            DownloadClient.getInstance().cancel(id);
        }
    }

    private Activity open(final String developmentMode) {
        // The SDK must exist before the activity is built; setup() takes the activity through
        // create, start and resume.
        DmmGamesStoreSdk.createInstance(app, new Gson().fromJson("{\"appId\": \"" + APP_ID + "\", \"sdkVersion\": \"2.00.01\", \"consumerKey\": \""
                + MobileApiArea.CONSUMER_KEY + "\", \"consumerSecret\": \"" + MobileApiArea.CONSUMER_SECRET + "\", \"developmentMode\": \""
                + developmentMode + "\"}", DmmGamesSdkJsonSetting.class), "Unity");
        return Robolectric.buildActivity(DmmGamesUpdateGameActivity.class).setup().get();
    }

    private static String text(final Activity activity, final int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog(final String message) throws InterruptedException {
        // Waits until the newest AlertDialog's message equals the text exactly; String.valueOf
        // turns a missing message into "null" instead of failing.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the error log of the update screen with this code (and HTTP status). */
    private void awaitLog(final String code, final String httpStatus) throws InterruptedException {
        // ("90003", "503") gives ...\"error_number\":\"90003\",\"http_status\":\"503\"; with null
        // the fragment ends in }, so error_number must be the body's last member. The match is on
        // raw body text, so member order and spacing matter.
        final String error = "\"kind\":\"OPTIONAL_UPDATE\",\"error_number\":\"" + code + "\""
                + (httpStatus == null ? "}" : ",\"http_status\":\"" + httpStatus + "\"");
        await(() -> platform.storeWebApi.usageLogs().stream().anyMatch(log -> log.body.contains(error)));
    }

    private static void await(final BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms simulated plus 50 ms real time, about 10 s each, before
        // failing.
        for (int i = 0; i < 200; i++) {
            // idleFor moves the clock too: ImageLoader delivers its images in batches after 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
