package com.pelranor.unityandroidbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Starts the game's activity as Unity does, so that AndroidApi is initialised. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected UnityPlayerPookActivity activity;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(UnityPlayerPookActivity.class).setup().get();
        UnityPlayer.messages.clear();
    }

    /** Unity got exactly this one message since the last check. */
    protected static void assertUnityGot(String gameObject, String method, String message) {
        assertEquals(1, UnityPlayer.messages.size());
        assertArrayEquals(new String[] { gameObject, method, message }, UnityPlayer.messages.remove(0));
    }

    /** Runs the main looper until the condition holds, for work that other threads hand on. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
