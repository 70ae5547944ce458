/*
 * Lets Unity code start an image pick: it stores the reply target in ProxyPickActivity's static
 * fields, then launches that activity from Unity's current activity.
 */
package com.example.arcsafpicker;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class SafPicker {
    public static void pickImage(String goName, String method) {
        Activity activity = UnityPlayer.currentActivity;

        ProxyPickActivity.sGo = goName;
        ProxyPickActivity.sMethod = method;

        Intent i = new Intent(activity, ProxyPickActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(i);
    }
}
