/*
 * Stand-in for the Unity engine's UnityPlayer (Unity is the host program and is not rebuilt here).
 * It holds the current activity and logs and keeps, in order, each message sent to Unity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Each message that reached Unity, as {gameObject, method, message}. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
        messages.add(new String[] { gameObject, method, message });
    }
}
