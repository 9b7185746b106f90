/* Stand-in for the Xiaomi game SDK's payment listener (billing service, not rebuilt here). */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
