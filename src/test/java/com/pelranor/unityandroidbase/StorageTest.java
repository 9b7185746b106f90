/*
 * Checks AndroidApi's storage helpers against Robolectric's file system. It covers which resource
 * root GetSDResPath picks, replacing a file with an asset, deleting trees and single files, and
 * how exec joins a command's output streams.
 */
package com.pelranor.unityandroidbase;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** Storage and files. */
public class StorageTest extends GameTestBase {
    @Test
    public void sdCardNeedsPermissionAndMountedStorage() {
        // The private root returned whenever IsSDCardExist is false.
        String privatePath = "/data/data/com.pelranor.lobby/";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage counts as present only with both a mounted state and the write permission; the
        // three blocks try denied-and-mounted, granted-and-mounted and granted-and-unmounted.
        shadowOf(activity.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        assertFalse(AndroidApi.IsSDCardExist());
        assertEquals(privatePath, AndroidApi.GetSDResPath());

        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertTrue(AndroidApi.IsSDCardExist());
        // With both conditions met, the root is the external storage directory plus "boxiang/".
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/boxiang/", AndroidApi.GetSDResPath());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(AndroidApi.IsSDCardExist());
        assertEquals(privatePath, AndroidApi.GetSDResPath());
    }

    @Test
    public void copyModelReplacesTheTargetWithTheAsset() throws Exception {
        File target = new File(activity.getFilesDir(), "game.ini");
        // The target is pre-filled with 20000 zero bytes, so the exact match below shows the copy
        // replaced the whole file rather than writing over its start.
        Files.write(target.toPath(), new byte[20000]);
        assertTrue(AndroidApi.CopyModelToSdcard("game.ini", target.getPath()));
        try (InputStream asset = activity.getAssets().open("game.ini")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(target.toPath()));
        }
        // An asset that does not exist makes the copy return false instead of throwing.
        assertFalse(AndroidApi.CopyModelToSdcard("missing.bin", new File(activity.getFilesDir(), "m").getPath()));
    }

    @Test
    public void deleteTreesAndFiles() throws Exception {
        File root = new File(activity.getFilesDir(), "res");
        new File(root, "a/b").mkdirs();
        Files.write(new File(root, "a/b/c.txt").toPath(), new byte[] { 1 });
        Files.write(new File(root, "top.txt").toPath(), new byte[] { 2 });
        File single = new File(activity.getFilesDir(), "single.txt");
        Files.write(single.toPath(), new byte[] { 3 });

        // The tree holds a nested directory with a file plus a top-level file, so the delete must
        // go through every level before the root itself can be removed.
        AndroidApi.DeleteDirectory(root.getPath());
        assertFalse(root.exists());
        assertTrue(AndroidApi.DeleteFile(single.getPath()));
        assertFalse(single.exists());
        // A second delete of the same path returns false, so the result tells whether a file was
        // actually removed.
        assertFalse(AndroidApi.DeleteFile(single.getPath()));
    }

    @Test
    public void execGivesStderrNewlineThenStdout() {
        // The output is stderr, then an empty line, then stdout, each line ending in a newline; a
        // command that cannot be started yields an empty string.
        assertEquals("err\n\nout\n", AndroidApi.exec(new String[] { "sh", "-c", "echo out; echo err >&2" }));
        assertEquals("", AndroidApi.exec(new String[] { "/no/such/command" }));
    }
}
