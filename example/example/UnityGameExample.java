package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galratix.games.android.bridge.sdk.DmmGamesAndroidSdkBridge;
import com.galratix.games.android.sdk.store.DmmGamesStoreSdk;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.MobileApiArea;
import standin.PlatformServer;

/**
 * The Unity game's part, played under Robolectric (Android's stand-in here): the game's activity is
 * Unity's current activity, its script sends the SDK's JSON commands and receives UnitySendMessage
 * callbacks. Not a test: README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    /**
     * Every command carries this gameEngine object, so every UnitySendMessage callback goes to
     * this game object and method.
     */
    private static final String UNITY = "{\"gameEngineName\":\"Unity\",\"gameEngineParameter\":{\"callback\":"
            + "{\"gameObjectName\":\"GameSdk\",\"methodName\":\"OnSdkCallback\"}}}";
    /**
     * The init setting, built from the app ID, consumer key and consumer secret that MobileApiArea
     * holds.
     */
    private static final String SETTINGS = "{\"appId\":\"" + MobileApiArea.APP_ID + "\",\"sdkVersion\":\"2.00.01\",\"consumerKey\":\""
            + MobileApiArea.CONSUMER_KEY + "\",\"consumerSecret\":\"" + MobileApiArea.CONSUMER_SECRET + "\",\"developmentMode\":\"sandbox\"}";

    @Test
    public void run() throws Exception {
        // The server is started before the first command and stopped after the last one.
        final PlatformServer platform = PlatformServer.start();
        // The Unity helper takes the game's activity from UnityPlayer.currentActivity, so it must
        // be set before init.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("init -> " + command("{\"sdkCommand\":\"init\",\"setting\":" + SETTINGS + "}"));
        // Each screen the SDK starts is shown in turn until none follows: the sign-in screen waits for a person.
        Activity screen = UnityPlayer.currentActivity;
        // Each started intent is taken from the queue once, so the loop ends when the newest
        // screen starts nothing further.
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
            // The screen is built from the class the intent names and gets that intent, so its
            // extras reach it.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Lets the screen's background work and posted callbacks run before it is reported.
            settle();
            System.out.println("showing: " + screen.getClass().getSimpleName());
        }
        System.out.println("UnitySendMessage calls: " + UnityPlayer.sentMessages.size());
        System.out.println("isInitialized -> " + command("{\"sdkCommand\":\"isInitialized\"}"));
        platform.stop();
    }

    /**
     * The envelope names sdkType AndroidStoreSdk and kind "sdk", so every call goes to the store
     * SDK's SDK interpreter.
     */
    private static String command(final String params) {
        return DmmGamesAndroidSdkBridge.execute("{\"sdkType\":\"AndroidStoreSdk\",\"gameEngine\":" + UNITY
                + ",\"function\":{\"kind\":\"sdk\",\"params\":" + params + "}}");
    }

    /** Waits for the SDK's executor, then runs what it posted to the main thread and the timers due. */
    private static void settle() throws Exception {
        // Blocks until an empty task queued behind the earlier work has run.
        DmmGamesStoreSdk.getInstance().getExecutor().submit(() -> { }).get();
        // Advances the paused main looper by 4 seconds, running posted tasks and any delayed ones
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }
}
