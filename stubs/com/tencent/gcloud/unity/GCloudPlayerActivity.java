/*
 * Stand-in for the GCloud SDK's Unity player activity (a host SDK that is not rebuilt here).
 * Like the Unity player, it makes itself the current activity when it is created.
 */
package com.tencent.gcloud.unity;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class GCloudPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
