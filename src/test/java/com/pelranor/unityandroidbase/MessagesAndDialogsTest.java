/*
 * Covers how AndroidApi reaches Unity and the user: callback messages recorded in
 * UnityPlayer.messages, caution dialogs, game exit, and the message codes handled by
 * AndroidApi.handlerMsg. Anything sent to that handler takes effect only after
 * ShadowLooper.idleMainLooper() runs the main looper, which is why each check idles first.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Messages to Unity; dialogs and handler messages. */
public class MessagesAndDialogsTest extends GameTestBase {
    @Test
    public void callbackTargetIsUsedOnce() {
        // The registration is used up by the first message: the second send reaches nothing, so
        // every callback needs its own SetCallBack.
        AndroidApi.SetCallBack("GameObj", "OnMsg");
        AndroidApi.SendUnityMsg("hello");
        assertUnityGot("GameObj", "OnMsg", "hello");
        AndroidApi.SendUnityMsg("lost");
        assertTrue(UnityPlayer.messages.isEmpty());

        AndroidApi.SetCallBack("GameObj", "OnShare");
        // The two ints are joined with "|": arguments 2 and 1 give "2|1".
        AndroidApi.nativeSendShareLogByPlatformType(2, 1);
        assertUnityGot("GameObj", "OnShare", "2|1");
    }

    @Test
    public void showOSMsgShowsCautionDialog() {
        // Only title, message and positive button text are checked; the URL argument is not.
        AndroidApi.ShowOSMsg("标题", "内容", "好的", "http://localhost/x");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("标题", shadowOf(dialog).getTitle().toString());
        assertEquals("内容", shadowOf(dialog).getMessage().toString());
        assertEquals("好的", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void gameExitFinishesTheActivity() {
        // The exit is posted, so the activity is finishing only after the looper has run.
        AndroidApi.GameExit("bye");
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tipsPushAndRetryMessages() {
        AndroidApi.handlerMsg.obtainMessage(AndroidApi.SHOW_TIPS_MSG, "tip text").sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals("tip text", ShadowToast.getTextOfLatestToast());

        Message push = AndroidApi.handlerMsg.obtainMessage(AndroidApi.SHOW_BAIDU_PUSH_MSG, "push text");
        push.arg1 = 30607;
        push.sendToTarget();
        ShadowLooper.idleMainLooper();
        // The push message shows a cancelable dialog with the message text and schedules a
        // follow-up task between 59 minutes and one hour ahead.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("push text", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        Duration retryIn = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()
                .minusMillis(SystemClock.uptimeMillis());
        assertTrue(retryIn.compareTo(Duration.ofMinutes(59)) > 0 && retryIn.compareTo(Duration.ofHours(1)) <= 0);

        // A response message with arg1 0 removes that pending task; a zero next-task time means
        // nothing is left queued.
        AndroidApi.handlerMsg.obtainMessage(AndroidApi.BAIDU_RESPONSE_MSG, 0, 0).sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void unityMainHandleRunsPostMethodOnMainThread() throws Exception {
        final Thread[] ranOn = new Thread[1];
        // The message is sent from a separate thread; the PostMethod must not run there, only when
        // the main looper is idled, and then on the main thread.
        Thread unity = new Thread(() -> AndroidApi.handlerMsg.obtainMessage(AndroidApi.UNITY_MAIN_HANDLE,
                (AndroidApi.PostMethod) () -> ranOn[0] = Thread.currentThread()).sendToTarget());
        unity.start();
        unity.join();
        assertNull(ranOn[0]);
        ShadowLooper.idleMainLooper();
        assertNotNull(ranOn[0]);
        assertEquals(Looper.getMainLooper().getThread(), ranOn[0]);
    }
}
