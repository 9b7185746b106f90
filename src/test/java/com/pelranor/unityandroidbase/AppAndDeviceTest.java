/*
 * Checks, through the static AndroidApi entry points, what the game reports about its own and
 * other installed packages, how it launches other apps, a browser view and a group-join link, and
 * device facts: model name, battery level, vibration, screen size, orientation and notch. Each
 * test works on the activity that GameTestBase starts before it. It arranges the package manager,
 * a broadcast or the configuration qualifiers through Robolectric shadows, then reads back the
 * strings AndroidApi returns or the intents the activity started. Yes/no answers come back as the
 * strings "1" and "0".
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/** App info and device. */
public class AppAndDeviceTest extends GameTestBase {
    @Test
    public void appInfoOfSelfAndOthers() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.versionName = "3.2";
        // Installing a bare PackageInfo is enough for the version lookup and for CanOpenApp to
        // answer "1"; no activity is registered for this package here.
        shadowOf(activity.getPackageManager()).installPackage(other);

        assertEquals("1.0", AndroidApi.GetSelfVersion());
        assertEquals("3.2", AndroidApi.GetAppVersionRt("com.example.other"));
        // An unknown package yields an empty version string rather than null.
        assertEquals("", AndroidApi.GetAppVersionRt("com.example.missing"));
        assertEquals("com.pelranor.lobby", AndroidApi.GetSelfPackageName());
        assertEquals("Pelranor Lobby", AndroidApi.GetAppName());
        assertEquals("1", AndroidApi.CanOpenApp("com.example.other"));
        assertEquals("0", AndroidApi.CanOpenApp("com.example.missing"));
    }

    @Test
    public void openAppPassesCredentialsOnlyWhenBothGivenAndActivityResolves() throws Exception {
        ComponentName game = new ComponentName("com.example.other", "com.example.other.Main");
        // The target is registered as a SEND handler twice, once plain and once with the
        // text/plain type, which the launched intent is expected to carry.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, new IntentFilter(Intent.ACTION_SEND));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        AndroidApi.OpenApp("com.example.other", "com.example.other.Main", "user", "pwd");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(game, started.getComponent());
        assertEquals("user", started.getStringExtra("userName"));
        assertEquals("pwd", started.getStringExtra("password"));
        assertEquals("text/plain", started.getType());

        // An empty password drops the extras, so credentials go along only when user name and
        // password are both non-empty.
        AndroidApi.OpenApp("com.example.other", "com.example.other.Main", "user", "");
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("userName"));
        // A class name the package manager cannot resolve starts nothing, so the next started
        // activity is null.
        AndroidApi.OpenApp("com.example.other", "com.example.other.Missing", "user", "pwd");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void browserAndQQGroupStartViews() {
        AndroidApi.OpenBrowser("http://localhost/news");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/news", browser.getDataString());

        assertTrue(AndroidApi.joinQQGroup("KEY42"));
        // Only the scheme-and-path prefix of the group-join link is checked; how the key is placed
        // inside the url parameter is left open.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
    }

    @Test
    public void deviceNamesPowerAndVibrator() {
        assertEquals(Build.VERSION.RELEASE, AndroidApi.GetOsVersion());
        ShadowBuild.setModel("A-very-long-model-name-0123456789-abcdef");
        // The model is cut to its first 31 characters: of the 40-character name,
        // "A-very-long-model-name-" (23) plus "01234567" (8) remain.
        assertEquals("A-very-long-model-name-01234567", AndroidApi.GetDeviceUserName());

        // iLevel is static and outlives earlier tests, so it is reset; -1 is reported back as is
        // until a battery broadcast arrives.
        AndroidApi.iLevel = -1;
        assertEquals("-1", AndroidApi.GetDevicePower());
        // Level 45 on a scale of 50 gives 45 * 100 / 50 = 90 percent; the receiver runs only once
        // the main looper is idled.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        ShadowLooper.idleMainLooper();
        assertEquals("90", AndroidApi.GetDevicePower());

        AndroidApi.StartVibrator(300);
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void screenSizeAndOrientation() {
        // Changing qualifiers reconfigures in place: portrait reads "1", landscape "0", and the
        // reported width and height swap with the rotation.
        RuntimeEnvironment.setQualifiers("w320dp-h480dp-port");
        assertEquals("1", AndroidApi.GetScreenOrientation());
        assertTrue(Integer.parseInt(AndroidApi.GetScreenHeight()) > Integer.parseInt(AndroidApi.GetScreenWidth()));
        RuntimeEnvironment.setQualifiers("w480dp-h320dp-land");
        assertEquals("0", AndroidApi.GetScreenOrientation());
        assertTrue(Integer.parseInt(AndroidApi.GetScreenWidth()) > Integer.parseInt(AndroidApi.GetScreenHeight()));

        // The setter takes the same codes the getter returns: "1" requests portrait, "0"
        // landscape.
        AndroidApi.SetScreenOrientation("1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        AndroidApi.SetScreenOrientation("0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void notchFromTheOppoFeature() {
        // With no vendor feature flag declared the notch check is false; declaring the one feature
        // below is enough to make it true.
        assertFalse(AndroidApi.IsHasNotch());
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(AndroidApi.IsHasNotch());
    }
}
