/*
 * Drives the singleton download client against a local platform server under Robolectric. It
 * checks each outcome a download can reach: a full download, a resumed partial file, a whole-body
 * answer replacing a partial file, a refused range, duplicate and over-limit requests,
 * cancellation, low disk space, a dropped server and stale-file cleanup. Every request comes from
 * the helper at the bottom, whose listener appends the outcome, app id and request id to the
 * shared results list, so assertions check both order and ids. Background tasks are awaited
 * through their futures. The main looper is idled afterwards because completion callbacks and
 * their toasts only show up after that.
 */
package com.galratix.games.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.FileObserver;
import android.os.Looper;
import android.widget.ProgressBar;

import com.galratix.games.android.file.DownloadObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadClientTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final DownloadClient client = DownloadClient.getInstance();
    private final List<String> results = new ArrayList<>();
    /**
     * Downloads land in the cache's apk folder; the observer, the partial-file tests and the
     * cleanup test all use this same folder.
     */
    private final File dir = new File(app.getCacheDir(), "apk");
    private PlatformServer platform;

    @Before
    public void setUp() throws Exception {
        platform = PlatformServer.start();
        // Publishes app 7001 so the URL the request helper builds is answered; most tests download
        // this app.
        platform.updates.publish("7001", "com.example.seven", 3, 20000);
        // Reports 50000 available blocks for the cache folder so the free-space check passes; the
        // failure test lowers it to 2.
        ShadowStatFs.registerStats(app.getCacheDir(), 100000, 50000, 50000);
    }

    @After
    public void tearDown() {
        // Runs callbacks still queued on the main looper while the server is still up.
        shadowOf(Looper.getMainLooper()).idle();
        platform.stop();
    }

    @Test
    public void downloadsTheFileAndMovesTheProgressBar() throws Exception {
        final DownloadRequest request = request("7001");
        // Adding shows the start toast at once, while the download itself runs in the background;
        // the first request in a test gets id 1.
        final int id = client.addDownloadRequest(app, request);
        assertEquals(1, id);
        assertEquals("Downloading App 7001", ShadowToast.getTextOfLatestToast());
        // Waits up to 10 seconds for the task's future, which yields true on success.
        assertTrue(client.findDownloadTaskFromId(id).get(10, TimeUnit.SECONDS));

        final DownloadObserver observer = new DownloadObserver("7001", dir.getPath());
        final ProgressBar bar = new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);
        observer.addMonitorFile(id, bar);
        // A MODIFY event for the watched file name updates the bar registered for that id; for
        // this finished file, progress and max both read 19.
        observer.onEvent(FileObserver.MODIFY, "7001.apk");
        assertEquals(Arrays.asList(19, 19), Arrays.asList(bar.getProgress(), bar.getMax()));

        // The success listener and the completion toast run only once the main looper is idled,
        // and after that no task remains counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success 7001 " + id), results);
        assertEquals("Download of App 7001 completed", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(platform.updates.apk("7001"), read(new File(dir, "7001.apk")));
        assertEquals(0, client.getTaskCount());
    }

    @Test
    public void eachMonitoredFileMovesItsOwnBarWhileTheListChanges() throws Exception {
        // A second, smaller app file gives the other bar a different reading, 9 of 9 against 19 of
        // 19.
        platform.updates.publish("7002", "com.example.seven", 3, 10000);
        final DownloadRequest second = request("7002");
        // The second request keeps the 7002 URL and file name but carries app id 7001, so the
        // observer built for 7001 handles both downloads.
        second.setAppId("7001");
        final int first = client.addDownloadRequest(app, request("7001"));
        final int other = client.addDownloadRequest(app, second);
        client.findDownloadTaskFromId(first).get(10, TimeUnit.SECONDS);
        client.findDownloadTaskFromId(other).get(10, TimeUnit.SECONDS);

        final DownloadObserver observer = new DownloadObserver("7001", dir.getPath());
        final ProgressBar otherBar = new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);
        // This bar registers the second download from inside its own setProgress, so the
        // observer's set of monitored files changes while it is still handling the 7001 event.
        observer.addMonitorFile(first, new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal) {
            @Override
            public synchronized void setProgress(final int progress) {
                super.setProgress(progress);
                if (progress > 0) {
                    // The screen adds the second download while the observer handles this event.
                    observer.addMonitorFile(other, otherBar);
                }
            }
        });
        observer.onEvent(FileObserver.MODIFY, "7001.apk");
        // The event for the file added mid-event must still reach its own bar.
        observer.onEvent(FileObserver.MODIFY, "7002.apk");
        assertEquals(Arrays.asList(9, 9), Arrays.asList(otherBar.getProgress(), otherBar.getMax()));
    }

    @Test
    public void resumesAPartialFileFromItsLength() throws Exception {
        // Writes the first 7000 bytes of the served file as a leftover partial download; the
        // client must fetch only the rest and append it, giving the full file.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "7001.apk"))) {
            out.write(Arrays.copyOf(platform.updates.apk("7001"), 7000));
        }
        run(request("7001"));
        assertEquals(Arrays.asList("success 7001 1"), results);
        assertArrayEquals(platform.updates.apk("7001"), read(new File(dir, "7001.apk")));
    }

    @Test
    public void aWholeAnswerReplacesAPartialFileAndAnUnsatisfiableRangeFails() throws Exception {
        final byte[] apk = platform.updates.apk("7001");
        final File file = new File(dir, "7001.apk");
        dir.mkdirs();
        java.nio.file.Files.write(file.toPath(), Arrays.copyOf(apk, 7000));
        // With ranges ignored the server sends the whole file, so keeping the 7000 bytes and
        // appending would give a wrong file; the result must equal the served bytes exactly.
        platform.updates.setRangesIgnored(true);
        run(request("7001"));
        assertArrayEquals(apk, read(file));

        // Left over from a larger earlier build: its length is past the end of the file now served.
        java.nio.file.Files.write(file.toPath(), Arrays.copyOf(apk, 25000));
        // Ranges are honoured again, so a request starting at 25000 bytes cannot be satisfied.
        platform.updates.setRangesIgnored(false);
        run(request("7001"));
        // The success comes from the first run and the failure from the second.
        assertEquals(Arrays.asList("success 7001 1", "failed 7001 1"), results);
    }

    @Test
    public void refusesADuplicateAndRequestsPastTheLimitUntilOneIsCancelled() throws Exception {
        // An executor that drops every command keeps all tasks pending, so the duplicate and limit
        // checks see them and no listener ever fires.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        assertEquals(1, client.addDownloadRequest(app, request("7001")));
        // A second request for the same app while the first is pending is refused with NO_ID.
        assertEquals(DownloadClient.NO_ID, client.addDownloadRequest(app, request("7001")));
        dir.mkdirs();
        new File(dir, "7001.apk").createNewFile();
        // Still refused once the target file also exists.
        assertEquals(DownloadClient.NO_ID, client.addDownloadRequest(app, request("7001")));
        assertEquals(2, client.addDownloadRequest(app, request("7002")));
        assertEquals(3, client.addDownloadRequest(app, request("7003")));
        // Three pending tasks fill the limit, so a fourth gets ERROR_MAX_TASK_COUNT instead of an
        // id.
        assertEquals(DownloadClient.ERROR_MAX_TASK_COUNT, client.addDownloadRequest(app, request("7004")));

        // Cancelling frees a slot; the cancel toast appears after idling, and the next request
        // gets id 4, so the cancelled task's id is not handed out again.
        client.cancel(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download of App 7002 cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(4, client.addDownloadRequest(app, request("7004")));
        for (final int id : new int[] {1, 3, 4}) {
            client.cancel(id);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, client.getTaskCount());
        // Cancelled tasks call neither listener.
        assertTrue(results.isEmpty());
    }

    @Test
    public void failuresNameTheirCause() throws Exception {
        // With only 2 available blocks, the free-space check fails before any download.
        ShadowStatFs.registerStats(app.getCacheDir(), 100000, 2, 2);
        run(request("7001"));
        assertEquals("Not enough free space", ShadowToast.getTextOfLatestToast());

        // Both requests are built before the server stops, because the helper reads the server's
        // URL.
        final DownloadRequest offline = request("7002");
        final DownloadRequest retried = request("7001");
        platform.stop();
        run(offline);
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        run(retried);
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        // The space failure comes first, then both network failures, and each task is removed once
        // it ends.
        assertEquals(Arrays.asList("failed 7001 1", "failed 7002 1", "failed 7001 1"), results);
        assertEquals(0, client.getTaskCount());
    }

    @Test
    public void cleaningRemovesStaleFilesOnly() throws Exception {
        dir.mkdirs();
        final File stale = new File(dir, "old.apk");
        final File fresh = new File(dir, "new.apk");
        stale.createNewFile();
        fresh.createNewFile();
        // A file six minutes old counts as stale, while one just created is kept; the cut-off lies
        // somewhere between the two.
        stale.setLastModified(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(6));
        client.cleanDownloadDirectory(dir.getPath());
        assertFalse(stale.exists());
        assertTrue(fresh.exists());
    }

    /**
     * Builds a request for appId's file on the local server, saved under the same name in the apk
     * folder; the directory path is given with a trailing slash.
     */
    private DownloadRequest request(final String appId) {
        final DownloadRequest request = new DownloadRequest();
        request.setUrl(platform.url() + "/apk/" + appId + ".apk");
        request.setAppId(appId);
        request.setTitle("App " + appId);
        request.setFileName(appId + ".apk");
        request.setDownloadDirPath(dir.getPath() + "/");
        // The listener records outcome, app id and request id in the order they are delivered.
        request.setListener(new DownloadRequestListener() {
            @Override
            public void downloadSuccess(final DownloadRequest r) {
                results.add("success " + r.getAppId() + " " + r.getId());
            }

            @Override
            public void downloadFailed(final DownloadRequest r) {
                results.add("failed " + r.getAppId() + " " + r.getId());
            }
        });
        return request;
    }

    /**
     * Adds the request, waits for its task, then idles the main looper so the listener and toast
     * have run by the time it returns.
     */
    private void run(final DownloadRequest request) throws Exception {
        client.findDownloadTaskFromId(client.addDownloadRequest(app, request)).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] read(final File file) throws Exception {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }
}
