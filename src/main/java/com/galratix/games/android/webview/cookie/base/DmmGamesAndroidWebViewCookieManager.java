/*
 * Base for WebView cookie managers. Subclasses write cookies through setCookie, which wraps each
 * write between preCookieProcess and postCookieProcess, and clear the store through
 * removeAllCookies. Below Android 5.0 (API 21) the legacy CookieSyncManager is started before each
 * operation and synced after it. On newer versions the CookieManager is used alone, and removal
 * ends with a flush.
 */
package com.galratix.games.android.webview.cookie.base;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

abstract public class DmmGamesAndroidWebViewCookieManager {

	/**
	 * Decided once when the class loads: true only on API levels below 21, where cookie changes
	 * must go through CookieSyncManager.
	 */
	static private final boolean isUseCookieSyncManager = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);



	protected static CookieManager preCookieProcess(Context context){

		if(context == null){
			return null;
		}

		CookieManager cookieManager = android.webkit.CookieManager.getInstance();

		if(isUseCookieSyncManager){
			// createInstance has to run before getInstance, which otherwise has no instance to
			// return.
			CookieSyncManager.createInstance(context);
			CookieSyncManager.getInstance().startSync();
			cookieManager.removeExpiredCookie();
		}

		cookieManager.setAcceptCookie(true);

		return cookieManager;

	}

	protected static void postCookieProcess(){

		if(isUseCookieSyncManager){
			CookieSyncManager.getInstance().sync();
		}

	}

	protected static void setCookie( Context context, String url, String name, String value, String domain, boolean isHttpsOnly, boolean isHttpOnly ) {

		// A null value skips the write silently; url, name and domain are passed on unchecked.
		if ( null == context || null == value ) return;

		CookieManager cookieManager = preCookieProcess(context);

		// Example: name "secid", value "abc", domain ".example.com" with only the secure flag
		// gives "secid=abc; domain=.example.com; secure".
		String content = createCookieValue( name, value, domain, isHttpsOnly, isHttpOnly );
		cookieManager.setCookie( url, content );

		postCookieProcess();

	}

	private static String createCookieValue( String name, String value, String domain, boolean isHttpsOnly, boolean isHttpOnly ) {

		final StringBuilder builder = new StringBuilder();

		builder.append( name );
		builder.append( '=' );
		builder.append( value );
		builder.append( ';' );
		builder.append( " domain=" );
		builder.append( domain );

		if ( isHttpsOnly ) builder.append( "; secure" );
		if ( isHttpOnly ) builder.append( "; httpOnly" );

		return builder.toString();

	}



	abstract public void setCookie(Context context, String profileId, String secureId);

	abstract public void resetCookie(Context context);



	/**
	 * すべてのcookieを削除する.
	 * @param context コンテキスト.
	 */
	protected void removeAllCookies(final Context context) {


		CookieManager cookieManager = preCookieProcess(context);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

			// The API 21+ calls take an optional callback (null here), and flush persists the
			// cleared store. Older levels use the synchronous legacy calls, which
			// postCookieProcess then syncs.
			cookieManager.removeAllCookies(null);
			cookieManager.removeSessionCookies(null);
			cookieManager.flush();

		}
		else{

			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();

		}

		postCookieProcess();



	}

}
