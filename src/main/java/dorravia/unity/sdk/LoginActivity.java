/*
 * Shows a login web page in its own activity, with a black toolbar holding a close button above a
 * WebView that loads the URL from the "EXTRA_URL" intent extra. The page's links load in the same
 * WebView until a URL containing "/success?" appears. That URL is then passed to Unity by
 * reflection and the activity closes.
 */
package dorravia.unity.sdk;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

public final class LoginActivity extends Activity
{
  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

  		final LinearLayout layout = new LinearLayout(this);
  		layout.setOrientation(LinearLayout.VERTICAL);
  		setContentView(layout);

  		final LinearLayout.LayoutParams fullSizeParams = new LinearLayout.LayoutParams(
  				LinearLayout.LayoutParams.MATCH_PARENT,
  				LinearLayout.LayoutParams.MATCH_PARENT );

  		layout.setLayoutParams( new FrameLayout.LayoutParams(
  				FrameLayout.LayoutParams.MATCH_PARENT,
  				FrameLayout.LayoutParams.MATCH_PARENT ) );

  		{
  			final LinearLayout toolbar = new LinearLayout(this);
  			// Height 168 and the 100 by 100 button size are raw pixels, so their on-screen size
  			// depends on screen density.
  			toolbar.setLayoutParams( new LinearLayout.LayoutParams(
  					LinearLayout.LayoutParams.MATCH_PARENT,
  					168) );
  			toolbar.setOrientation( LinearLayout.HORIZONTAL );
  			toolbar.setBackgroundColor( getResources().getColor( android.R.color.black ) );
  			toolbar.setGravity( Gravity.CENTER_VERTICAL );
  			layout.addView( toolbar );

  			Button button = new Button(this);
  			button.setLayoutParams( new LinearLayout.LayoutParams( 100, 100 ) );
  			button.setBackgroundResource( android.R.drawable.ic_menu_close_clear_cancel );
  			button.setOnClickListener( new View.OnClickListener()
  			{
  				@Override
  				public void onClick(View v)
  				{
  					// No message is sent to Unity on this path.
  					finish();
  				}
  			} );
  			toolbar.addView( button );

  			TextView textView = new TextView(this);
  			textView.setText( "Login" );
  			textView.setTextColor( getResources().getColor( android.R.color.white ) );
  			toolbar.addView( textView );
  		}

  		final WebView webView = new WebView(this);
  		// MATCH_PARENT height in this vertical layout lets the WebView fill the space left below
  		// the toolbar.
  		webView.setLayoutParams( fullSizeParams );
  		webView.getSettings().setJavaScriptEnabled( true );
  		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically( false );
  		webView.getSettings().setBuiltInZoomControls( true );
  		webView.getSettings().setSupportZoom( false );
  		webView.getSettings().setLoadWithOverviewMode( false );
  		webView.getSettings().setUseWideViewPort( true );
  		webView.setScrollContainer( true );
  		// mixed content mode exists from android 5 on
  		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
  		    // Compatibility mode lets a secure page load some plain HTTP subresources such as
  		    // images.
  		    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
  		}

  		webView.setWebViewClient( new WebViewClient()
  		{
  			@Override
  			public boolean shouldOverrideUrlLoading(WebView view, String url)
  			{
  				if (url.contains("/success?"))
  				{
  					try
  					{
  						// Reflection avoids a compile-time link to Unity; if the class or method
  						// is absent, the exception is printed and the activity still finishes.
  						Class<?> clazz = Class.forName( "com.unity3d.player.UnityPlayer" );
  						Method unitySendMessage = clazz.getMethod("UnitySendMessage", String.class, String.class, String.class);
  						// The message is "LoginSuccess", a newline, then the full success URL.
  						unitySendMessage.invoke( null, "DorraviaSDK", "OnStateChanged", "LoginSuccess\n" + url );
  					} catch (Exception e)
  					{
  						e.printStackTrace();
  					}

  					finish();
  					return false;
  				} else
  				{
  					webView.loadUrl( url );
  					// Returning true marks the URL as handled here, after it was loaded explicitly
  					// above.
  					return true;
  				}
  			}
  		} );

  		webView.getSettings().setUserAgentString( webView.getSettings().getUserAgentString() + DorraviaSDK.UserAgent );

    String url = getIntent().getStringExtra("EXTRA_URL");

    webView.loadUrl(url);
  		// Added after the toolbar, so it sits below it.
  		layout.addView( webView );
  }
}
