/*
 * Checks that AndroidApi's login and pay calls reach MiCommplatform and report back to the
 * "[infullSdk]" object in Unity, and that an order missing fields is refused.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Xiaomi sign-in and pay, through the sign-in and billing stand-in. */
public class XiaoMiTest extends GameTestBase {
    /**
     * The pay log below shows the product code as itemStr_itemid (gold_6), a count of 1, and
     * orderNumber as the order id.
     */
    private static final String ORDER = "{\"itemStr\":\"gold\",\"itemid\":\"6\",\"orderNumber\":\"A100\"}";

    @Test
    public void loginSendsUidAndSessionToUnity() {
        AndroidApi.XiaoMiSdkLogin();
        assertEquals(1, UnityPlayer.messages.size());
        String[] got = UnityPlayer.messages.get(0);
        assertEquals("[infullSdk]", got[0]);
        assertEquals("LoginCallBack", got[1]);
        // The reply is the uid and session id joined by one '|', and neither part is empty.
        assertTrue(got[2].matches("[^|]+\\|[^|]+"));
    }

    @Test
    public void payLogsInFirstThenReportsUnpaidOrPaid() throws Exception {
        AndroidApi.XiaoMiSdkPay(ORDER);
        assertTrue(ShadowLog.getLogsForTag("MiCommplatform").stream()
                .anyMatch(log -> log.msg.startsWith("miUniPay gold_6 x1 order A100")));
        // With no answer set, MiCommplatform reports UNPAID, and Unity gets "fail|" followed by
        // that code.
        assertUnityGot("[infullSdk]", "CallBack", "fail|" + MiCommplatform.UNPAID);

        // The set answer applies to one payment only; here 0 becomes "success|0".
        MiCommplatform.answerNextPayWith(0);
        AndroidApi.XiaoMiSdkPay(ORDER);
        assertUnityGot("[infullSdk]", "CallBack", "success|0");

        // Without orderNumber nothing reaches Unity, and an error is logged under the Unity tag.
        AndroidApi.XiaoMiSdkPay("{\"itemStr\":\"gold\",\"itemid\":\"6\"}");
        assertTrue(UnityPlayer.messages.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.startsWith("XiaoMiSdkPay error!")));
    }
}
