/*
 * Builds LoginActivity with Robolectric from an intent that carries EXTRA_URL and inspects its
 * view tree. The tests check that the WebView loads the URL and that its client keeps ordinary
 * URLs inside the WebView. A success URL must finish the activity and send one message through
 * UnityPlayer, which records it, and the close button must also finish the activity.
 */
package dorravia.unity.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loadsThePageAndReportsSuccessToUnity() {
        // sentMessages is static, so messages from earlier tests are cleared first.
        UnityPlayer.sentMessages.clear();
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("EXTRA_URL", "https://login.example/start");
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The activity's layout is the first child of the content view, and its WebView is the
        // layout's second child.
        final ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        final WebView web = (WebView) layout.getChildAt(1);

        assertEquals("https://login.example/start", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith(DorraviaSDK.UserAgent));

        // true means the client loads the URL itself, so the form URL becomes the last one loaded
        // and nothing is reported.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://login.example/form"));
        assertEquals("https://login.example/form", shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        assertTrue(UnityPlayer.sentMessages.isEmpty());

        final String success = "https://login.example/success?token=abc";
        // For the success URL the client returns false and finishes the activity. It sends exactly
        // one message, "LoginSuccess", a newline and the full URL including its query.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, success));
        assertTrue(activity.isFinishing());
        assertEquals(1, UnityPlayer.sentMessages.size());
        assertArrayEquals(new String[] {"DorraviaSDK", "OnStateChanged", "LoginSuccess\n" + success},
                UnityPlayer.sentMessages.get(0));
    }

    @Test
    public void closeButtonFinishes() {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("EXTRA_URL", "https://login.example/start")).setup().get();
        // The close button is the first child of the layout's first child; clicking it must finish
        // the activity without any URL being loaded.
        final ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) layout.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
