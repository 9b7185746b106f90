/*
 * Stand-in for the Xiaomi game SDK's platform entry (sign-in and billing services, not rebuilt here).
 * Sign-in always succeeds with a uid and session id made here; payment answers unpaid unless a
 * test's own call to answerNextPayWith set the next answer.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {
    /** The code of an unpaid order. */
    public static final int UNPAID = -18004;
    private static final MiCommplatform instance = new MiCommplatform();
    private static int nextPayCode = UNPAID;
    private static long nextUid = 1;

    public static MiCommplatform getInstance() {
        return instance;
    }

    /** For a test's own call only: the code that the next payment answers with. */
    public static void answerNextPayWith(int code) {
        nextPayCode = code;
    }

    public void onMainActivityCreate(Activity activity) {
        Log.i("MiCommplatform", "onMainActivityCreate " + activity);
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        MiAccountInfo account = new MiAccountInfo(String.valueOf(nextUid++), UUID.randomUUID().toString());
        Log.i("MiCommplatform", "miLogin uid " + account.getUid());
        listener.finishLoginProcess(0, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        int code = nextPayCode;
        nextPayCode = UNPAID;
        Log.i("MiCommplatform", "miUniPay " + buyInfo + " -> " + code);
        listener.finishPayProcess(code);
    }
}
