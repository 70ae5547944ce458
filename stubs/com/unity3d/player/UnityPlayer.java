package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer (Unity is the host and isn't rebuilt). It holds the
 * activity Unity runs in, and logs and keeps each message sent to a Unity object, so that a host
 * example or a test can read the replies.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message sent, as {gameObject, method, message}, oldest first. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
        sentMessages.add(new String[] {gameObject, method, message});
    }
}
