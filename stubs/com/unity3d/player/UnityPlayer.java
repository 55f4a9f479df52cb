// Stand-in for the Unity player's UnityPlayer (outside game engine; not on Maven Central). Messages are
// logged and recorded, so a host without Unity can see what the plugin sent.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    private static final List<String> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.d("UnityPlayer", gameObject + "." + method + "(" + arg + ")");
        synchronized (sentMessages) {
            sentMessages.add(gameObject + "." + method + "(" + arg + ")");
        }
    }

    /** The messages sent so far, as "object.method(arg)", oldest first. */
    public static List<String> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<>(sentMessages);
        }
    }
}
