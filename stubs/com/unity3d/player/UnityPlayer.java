// Stand-in for the game engine's host class (Unity), which cannot run here. It holds the current
// game activity and writes each message meant for the engine's scripts to the log, tag "UnityPlayer",
// as "<gameObject> <method> <message>", so that a run can read it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + " " + method + " " + message);
    }
}
