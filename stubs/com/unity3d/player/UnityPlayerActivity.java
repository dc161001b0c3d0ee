package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity host's game activity, which the host game brings: the engine is not rebuilt
 * here. The settings name it as the game activity, and the init screen starts it by class name when
 * initialisation succeeds; it shows nothing.
 */
public class UnityPlayerActivity extends Activity {
}
