/*
 * Stand-in for the Unity engine's UnityPlayer, which can't run here: only what the plug-in calls.
 * A message for a game object is written to android.util.Log under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The game's activity, set by the engine (here by whoever plays Unity). */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObjectName, String methodName, String message) {
        Log.i("Unity", gameObjectName + "." + methodName + "(" + message + ")");
    }
}
