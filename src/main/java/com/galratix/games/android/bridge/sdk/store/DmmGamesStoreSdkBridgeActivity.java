/*
 * Acts as a bridge between a game engine and the store SDK. The engine starts it with an intent
 * naming the engine, a kind and, for payment, a JSON payload. It opens either the SDK's init
 * screen or its payment view for a result, turns that result into JSON, passes it to the engine
 * helper's callback and then finishes. onCreate picks the helper and calls launchActivity, and
 * onActivityResult maps the returned request code back to a Kind to build the reply. Both methods
 * rely on the helper field that onCreate sets.
 */
package com.galratix.games.android.bridge.sdk.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.galratix.games.android.bridge.helper.DmmGamesAndroidBridgeHelper;
import com.galratix.games.android.bridge.helper.factory.DmmGamesAndroidBridgeGameEngineParameter;
import com.galratix.games.android.bridge.helper.factory.DmmGamesAndroidBridgeHelperFactory;
import com.galratix.games.android.bridge.sdk.store.parameter.DmmGamesStoreSdkBridgeOpenPaymentViewParameter;
import com.galratix.games.android.bridge.sdk.store.result.DmmGamesStoreSdkBridgeSdkInitErrorResult;
import com.galratix.games.android.bridge.sdk.store.result.DmmGamesStoreSdkBridgeSdkIsInitResult;
import com.galratix.games.android.sdk.store.DmmGamesStoreSdk;
import com.galratix.games.android.sdk.store.DmmGamesStoreSdkMainActivity;
import com.galratix.games.android.sdk.store.error.DmmGamesStoreSdkInitializeErrorCode;
import com.galratix.games.bridge.basement.DmmGamesBridgeResultJson;
import com.galratix.games.bridge.error.DmmGamesBridgeParameterException;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * DMMGamesストアIAPの橋渡し用
 */
public class DmmGamesStoreSdkBridgeActivity extends Activity {
	/**
	 * One shared Gson instance parses the payment payload and serialises every callback reply.
	 */
	private static final Gson GSON = new Gson();
	public static final String BUNDLE_KEY_GAME_ENGINE = "gameEngine";
	public static final String BUNDLE_KEY_KIND = "kind";
	public static final String BUNDLE_KEY_PAYMENT = "payment";

	/**
	 * Each kind carries the request code handed to the SDK screen so its result can be routed
	 * back, so the two codes must stay distinct.
	 */
	public static enum Kind {
		INIT(10000), OPEN_PAYMENT(20000);
		
		public final int requestCode;

		Kind(int requestCode) {
			this.requestCode = requestCode;
		}
		
		/**
		 * Searches the constants in order and returns null for any code no Kind owns, for example
		 * 12345, which makes onActivityResult finish without a callback.
		 */
		public static Kind requestCodeFrom(int requestCode) {
			for (Kind value : Kind.values()) {
				if(value.requestCode == requestCode) {
					return value;
				}
			}
			return null;
		}
		
		/**
		 * Matches the constant name ignoring case, so "init" and "Open_Payment" both resolve,
		 * while null or unknown text gives null.
		 */
		public static Kind valueFrom(String value) {
			if (value == null) {
				return null;
			}
			for (Kind kind : Kind.values()) {
				if (kind.name().equalsIgnoreCase(value)) {
					return kind;
				}
			}
			return null;
		}
	}

	/**
	 * Set on every creation, including a recreation, so onActivityResult can always reply through
	 * it.
	 */
	private DmmGamesAndroidBridgeHelper helper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before any content is added, so this
		// stays ahead of any layout or SDK screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		DmmGamesAndroidBridgeGameEngineParameter gameEngine = DmmGamesAndroidBridgeGameEngineParameter.valueFrom(intent.getStringExtra(BUNDLE_KEY_GAME_ENGINE));
		this.helper = DmmGamesAndroidBridgeHelperFactory.getHelper(gameEngine);
		// After a recreation the SDK screen is already open, and its result comes to this instance.
		if (savedInstanceState != null) {
			return;
		}
		try {
			launchActivity(gameEngine, intent);
		} catch (DmmGamesBridgeParameterException e) {
			// Bad payment parameters go back to the engine as the bridge's error result.
			helper.sendCallback(helper.getCallbackTarget(), GSON.toJson(new DmmGamesBridgeResultJson(BuildConfig.SDK_VERSION, e)));
			finish();
		}
	}

	/**
	 * A missing or unknown kind finishes the activity silently with no callback. INIT opens the
	 * SDK main activity. OPEN_PAYMENT parses the payload and throws a parameter exception for
	 * malformed JSON, a null payload, a null request code or a null payment, and onCreate reports
	 * that exception.
	 */
	private void launchActivity(DmmGamesAndroidBridgeGameEngineParameter gameEngine, Intent intent) {
		String kind = intent.getStringExtra(BUNDLE_KEY_KIND);
		Kind launchKind = Kind.valueFrom(kind);
		if(launchKind == null) {
			finish();
			return;
		}
		if(launchKind == Kind.INIT) {
			Intent intentForResult = new Intent(this, DmmGamesStoreSdkMainActivity.class);
			startActivityForResult(intentForResult, launchKind.requestCode);
		} else if(launchKind == Kind.OPEN_PAYMENT) {
			DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
			String paramJson = intent.getStringExtra(BUNDLE_KEY_PAYMENT);
			DmmGamesStoreSdkBridgeOpenPaymentViewParameter params = null;
			try {
				// Gson returns null for null or empty input, which the next check covers, while
				// malformed JSON throws here and is rewrapped.
				params = GSON.fromJson(paramJson, DmmGamesStoreSdkBridgeOpenPaymentViewParameter.class);
			} catch (Throwable e) {
				throw new DmmGamesBridgeParameterException("Illegal Payment parameters");
			}
			if(params == null) {
				throw new DmmGamesBridgeParameterException("Illegal Payment parameters");
			}
			if(params.getRequestCode() == null) {
				throw new DmmGamesBridgeParameterException("RequestCode must not be null.");
			}
			if(params.getPayment() == null) {
				throw new DmmGamesBridgeParameterException("Payment must not be null.");
			}
			// The SDK receives this kind's fixed code 20000, not the payload's requestCode, so the
			// result maps back to OPEN_PAYMENT.
			sdk.openPaymentView(this, launchKind.requestCode, params.getPayment());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result whose code is outside the Kind table ends the activity without calling back.
		Kind calledKind = Kind.requestCodeFrom(requestCode);
		if(calledKind == null) {
			finish();
			return;
		}

		String returnValue = null;
		if(calledKind == Kind.INIT) {
			// On success the reply only states whether the SDK singleton now reports itself as
			// initialised.
			if(resultCode == Activity.RESULT_OK) {
				final DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
				returnValue = GSON.toJson(new DmmGamesStoreSdkBridgeSdkIsInitResult(sdk.isInitialized()));
			} else {
				// Negative extras mean "absent": a missing errorCode falls back to FATAL, and
				// missing HTTP or API codes become null so they serialise as absent. A screen left
				// with Back returns no intent at all, which reads as all of them absent.
				if (data == null) {
					data = new Intent();
				}
				int errorCode = data.getIntExtra("errorCode", -1);
				if(errorCode < 0) {
					errorCode = DmmGamesStoreSdkInitializeErrorCode.FATAL.errorCode;
				}
				Integer httpStatus = data.getIntExtra("httpStatus", -1);
				if(httpStatus < 0) {
					httpStatus = null;
				}
				Integer apiErrorCode = data.getIntExtra("apiErrorCode", -1);
				if(apiErrorCode < 0) {
					apiErrorCode = null;
				}
				Serializable throwableObj = data.getSerializableExtra("throwable");
				// The throwable goes into the reply only when the extra really is a Throwable, and
				// any other value gets the variant without it.
				if(throwableObj instanceof Throwable) {
					Throwable throwable = (Throwable) throwableObj;
					returnValue = GSON.toJson(new DmmGamesStoreSdkBridgeSdkInitErrorResult(throwable, errorCode, httpStatus, apiErrorCode));
				} else {
					returnValue = GSON.toJson(new DmmGamesStoreSdkBridgeSdkInitErrorResult(errorCode, httpStatus, apiErrorCode));
				}
			}
		} else if(calledKind == Kind.OPEN_PAYMENT) {
			// A null result intent is treated as a user cancel and sent as {"cancel":true}.
			Map<String, Object> params = null;
			if(data != null) {
				params = convertToMap(data.getExtras());
			} else {
				params = new HashMap<String, Object>();
				params.put("cancel", true);
			}
			returnValue = GSON.toJson(params);
		}

		helper.sendCallback(helper.getCallbackTarget(), returnValue);

		finish();
	}

	/**
	 * Copies each non-null extra into a map that Gson can serialise, and a null bundle counts as a
	 * cancel, the same as a missing intent.
	 */
	private Map<String, Object> convertToMap(Bundle bundle) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (bundle == null) {
			params.put("cancel", true);
			return params;
		}
		for (String key : bundle.keySet()) {
			Object obj = bundle.get(key);
			if(obj == null) {
				continue;
			}
			params.put(key, bundle.get(key));
		}
		return params;
	}
}
