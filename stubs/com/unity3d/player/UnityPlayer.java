package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's UnityPlayer, which the host game brings: the engine is not rebuilt
 * here. {@link #currentActivity} is whatever the host (or a test) sets; {@link #UnitySendMessage}
 * records and prints each message instead of delivering it to a game object.
 */
public class UnityPlayer {

    /** The activity that the engine runs in. */
    public static Activity currentActivity;

    /** Every message sent, in order, each as {game object, method, message}. */
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(final String gameObject, final String method, final String message) {
        sentMessages.add(new String[] {gameObject, method, message});
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
