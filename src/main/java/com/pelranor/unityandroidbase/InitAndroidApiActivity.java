/*
 * Short-lived activity that initializes AndroidApi with Unity's current activity and its class if
 * handlerMsg is still unset, then finishes itself as soon as it starts.
 */
package com.pelranor.unityandroidbase;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class InitAndroidApiActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(AndroidApi.handlerMsg == null)
        {
            AndroidApi.IniAndroidApi(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getClass());
        }

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        finish();
    }
}
