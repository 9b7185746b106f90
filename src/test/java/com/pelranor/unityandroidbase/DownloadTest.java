/*
 * Drives AndroidApi's APK download, resume, cancel and install paths against a local HTTP server
 * that serves one fixed 5000-byte payload. The checks cover the progress dialog, the file saved in
 * the app's files folder, the install intent through the app's FileProvider, and the caution
 * dialogs on failure. serve() starts the server on a free port before each test and records the
 * Range header of the latest request; stop() shuts it down afterwards. Downloads finish on other
 * threads, so results are awaited with installed(), assertCaution() and waitFor(), which idle the
 * main looper between polls.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Download and install, from an HTTP server on this machine's loopback. */
public class DownloadTest extends GameTestBase {
    private static final byte[] APK = new byte[5000];
    private HttpServer server;
    /**
     * Range header of the latest request, null when it had none; the resume test reads it after
     * the download.
     */
    private String range;
    private String base;

    static {
        // The cast wraps i into -128..127, giving a repeating 256-byte pattern, so a chunk written
        // at the wrong offset shows up in the byte-for-byte comparisons.
        for (int i = 0; i < APK.length; i++) APK[i] = (byte) i;
    }

    @Before
    public void serve() throws Exception {
        // FileProvider keeps its roots across tests, while each test gets its own storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Storage starts out mounted; the error test unmounts it to reach the storage caution.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the OS pick a free port, read back for base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            range = exchange.getRequestHeaders().getFirst("Range");
            // Every non-digit is stripped from the header, so "bytes=2000-" becomes 2000 and the
            // reply is the remaining 3000 bytes with status 206; without a header the whole 5000
            // bytes go out with 200.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // Paths starting with /slow pause 300 ms after each 500-byte chunk, about 3 seconds
            // for the whole file, long enough for the cancel test to click mid-transfer.
            boolean slow = exchange.getRequestURI().getPath().startsWith("/slow");
            byte[] body = Arrays.copyOfRange(APK, from, APK.length);
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < body.length; i += 500) {
                    out.write(body, i, Math.min(500, body.length - i));
                    out.flush();
                    if (slow) Thread.sleep(300);
                }
            } catch (Exception stopped) {
                // the client went away
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Waits, up to about 5 seconds through waitFor, for a started activity and then consumes it,
     * so successive calls see successive intents.
     */
    private Intent installed() throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertCaution(String message) throws Exception {
        // The latest alert dialog's message must match exactly; an older dialog with another text
        // keeps it polling.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void downloadApkShowsProgressSavesAndInstalls() throws Exception {
        AndroidApi.DownloadApk(base + "game.apk");
        // The progress dialog is expected at once, before any byte has arrived.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Intent install = installed();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file is exposed through the app's FileProvider authority under its files root
        // instead of as a file path.
        assertEquals("content://com.pelranor.lobby.ApolloFileprovider/files/game.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(APK, Files.readAllBytes(new File(activity.getFilesDir(), "game.apk").toPath()));
        // The payload goes to the app's internal files folder only; nothing is written to external
        // storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "game.apk").exists());
        // The progress dialog closes on its own, possibly after the install intent, hence the
        // wait.
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void updateAndDownLoadAppGoThroughTheHandler() throws Exception {
        AndroidApi.UpdateApkByUrl(base + "update.apk");
        // These two entry points go through the main handler, so the looper must run before the
        // download starts.
        ShadowLooper.idleMainLooper();
        assertEquals("content://com.pelranor.lobby.ApolloFileprovider/files/update.apk", installed().getDataString());
        AndroidApi.DownLoadApp(base + "other.apk");
        ShadowLooper.idleMainLooper();
        assertEquals("content://com.pelranor.lobby.ApolloFileprovider/files/other.apk", installed().getDataString());
    }

    @Test
    public void recentPartialFileIsResumedWithRange() throws Exception {
        File partial = new File(activity.getFilesDir(), "partial.apk");
        // A 2000-byte prefix of the payload already on disk is continued instead of fetched again.
        Files.write(partial.toPath(), Arrays.copyOf(APK, 2000));
        AndroidApi.DownloadApk(base + "partial.apk");
        installed();
        // The client asked from the first missing byte, and appending the 3000-byte reply rebuilds
        // the exact payload.
        assertEquals("bytes=2000-", range);
        assertArrayEquals(APK, Files.readAllBytes(partial.toPath()));
    }

    @Test
    public void errorPathsShowCautionDialogs() throws Exception {
        // An empty URL, a missing install file and unmounted storage each end in their own caution
        // text, matched verbatim.
        AndroidApi.DownloadApk("");
        assertCaution("获取下载链接失败");

        AndroidApi.InstallApp(new File(Environment.getExternalStorageDirectory(), "missing.apk").getPath());
        assertCaution("安装文件不存在");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        AndroidApi.DownloadApk(base + "nocard.apk");
        assertCaution("SD卡无法使用，请确定SD卡可用后重试");
        // after a failed download the next one is taken
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AndroidApi.DownloadApk(base + "retry.apk");
        installed();
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        AndroidApi.DownloadApk(base + "slow.apk");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        File target = new File(activity.getFilesDir(), "slow.apk");
        // Cancelling only after bytes reach the disk makes sure the transfer is actually running.
        waitFor(() -> target.length() > 0);
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!progress.isShowing());
        // once stopped, a new download is taken again
        waitFor(() -> {
            // The call is repeated on each poll because one made while the cancelled download is
            // still winding down leaves no new dialog; a fresh dialog shows it was accepted.
            AndroidApi.DownloadApk(base + "after.apk");
            return ShadowDialog.getLatestDialog() != progress;
        });
        installed();
        // The cancelled file keeps only what arrived before the click, fewer than 5000 bytes.
        assertTrue(target.length() < APK.length);
    }

    @Test
    public void deleteAppAsksToUninstall() {
        // Uninstalling is asked for with ACTION_DELETE on a package: URI.
        AndroidApi.DeleteApp("com.example.old");
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.old", delete.getDataString());
    }
}
