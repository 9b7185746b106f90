/*
 * Starts the launcher activity with a shared-text intent under Robolectric and checks what its
 * startup leaves behind: the Unity current activity, the command line, the splash image, one
 * shortcut broadcast, the window's UI flags and a MiCommplatform log line. The second test checks
 * that IniAndroidApiUnity, called once the main activity is up, starts InitAndroidApiActivity for
 * result. That activity then installs an AndroidApi.GCMsgHandler as AndroidApi.handlerMsg and
 * finishes itself.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The start and IniAndroidApiUnity; README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherIntentStartsActivityWithSharedTextAndSplash() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher component comes from the app manifest; null here means no activity was
        // found to launch.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("manifest has a launcher activity", launch);
        // A dateUser system property replaces the default shared text; either way GetCmdLine must
        // later return the extra exactly as sent.
        String shared = System.getProperty("dateUser", "runmode=1|runarea=cn|playerid=1|logintoken=23");
        Intent intent = new Intent(Intent.ACTION_SEND).setComponent(launch.getComponent())
                .setType("text/plain").putExtra("dateUser", shared);

        // setup() drives create, start, resume and visible, so everything asserted below happens
        // during an ordinary first launch.
        UnityPlayerPookActivity activity = Robolectric.buildActivity(UnityPlayerPookActivity.class, intent).setup().get();
        System.out.println("activity created: " + activity.getComponentName().flattenToShortString());

        assertEquals(activity, UnityPlayer.currentActivity);
        assertEquals(shared, AndroidApi.GetCmdLine());
        System.out.println("command line read: " + AndroidApi.GetCmdLine());

        ImageView splash = activity.imgView;
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The splash is checked by the resource id its drawable was created from, looked up by
        // name through GetResId, not by pixels.
        assertEquals(GetResId.getResId_Drawable(activity, "splash"), shadowOf(splash.getDrawable()).getCreatedFromResId());
        System.out.println("splash shown: " + app.getResources().getResourceEntryName(shadowOf(splash.getDrawable()).getCreatedFromResId()));

        // Index 0: the shortcut broadcast must be the first broadcast the application sent during
        // startup.
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Pelranor Lobby", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        System.out.println("shortcut broadcast: " + shortcut.getAction() + " \"" + shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + "\"");

        // The decor view must carry exactly this flag value after startup; any extra or missing
        // flag fails the test.
        assertEquals(0x1006, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertTrue(ShadowLog.getLogsForTag("MiCommplatform").stream().anyMatch(log -> log.msg.startsWith("onMainActivityCreate")));
        System.out.println("buttons hidden, Xiaomi SDK told of the main activity");

        AndroidApi.hideSplash();
        // The looper is drained so any work hideSplash posted to the main thread has run before
        // visibility is read.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.GONE, splash.getVisibility());
        System.out.println("splash hidden by hideSplash");

        // once per version: a second start sends no second shortcut
        Robolectric.buildActivity(UnityPlayerPookActivity.class, intent).setup();
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void iniAndroidApiUnityStartsInitActivityWhichFinishes() {
        ActivityController<UnityPlayerPookActivity> main = Robolectric.buildActivity(UnityPlayerPookActivity.class).setup();
        // Cleared first, so the instanceof check below can only pass if starting
        // InitAndroidApiActivity set a new handler.
        AndroidApi.handlerMsg = null;
        AndroidApi.IniAndroidApiUnity();
        // IniAndroidApiUnity starts the activity from the main activity for a result, so the
        // intent is read from that queue.
        Intent started = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(InitAndroidApiActivity.class.getName(), started.getComponent().getClassName());

        InitAndroidApiActivity init = Robolectric.buildActivity(InitAndroidApiActivity.class, started).setup().get();
        assertTrue(AndroidApi.handlerMsg instanceof AndroidApi.GCMsgHandler);
        // isFinishing right after setup shows the activity calls finish during its own startup.
        assertTrue(init.isFinishing());
    }
}
