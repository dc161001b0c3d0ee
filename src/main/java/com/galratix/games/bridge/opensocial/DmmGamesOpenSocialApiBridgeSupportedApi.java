/*
 * Maps an apiName from a bridge command to the interpreter class that handles it. valueFrom
 * compares the name case-insensitively with each constant's name and its alias, and newExecutor
 * creates a new interpreter by reflection on every call.
 */
package com.galratix.games.bridge.opensocial;

import com.galratix.games.bridge.opensocial.executor.DmmGamesActivityApiBridgeCommandInterpreter;
import com.galratix.games.bridge.opensocial.executor.DmmGamesIgnoreListApiBridgeCommandInterpreter;
import com.galratix.games.bridge.opensocial.executor.DmmGamesInspectionApiBridgeCommandInterpreter;
import com.galratix.games.bridge.opensocial.executor.DmmGamesMakeRequestApiBridgeCommandInterpreter;
import com.galratix.games.bridge.opensocial.executor.DmmGamesMessageApiBridgeCommandInterpreter;
import com.galratix.games.bridge.opensocial.executor.DmmGamesOpenSocialApiBridgeCommandInterpreter;
import com.galratix.games.bridge.opensocial.executor.DmmGamesPaymentApiBridgeCommandInterpreter;
import com.galratix.games.bridge.opensocial.executor.DmmGamesPeopleApiBridgeCommandInterpreter;
import com.galratix.games.bridge.opensocial.executor.DmmGamesThumbnailApiBridgeCommandInterpreter;

public enum DmmGamesOpenSocialApiBridgeSupportedApi {

	PEOPLE("people", DmmGamesPeopleApiBridgeCommandInterpreter.class),
	IGNORE_LIST("ignoreList", DmmGamesIgnoreListApiBridgeCommandInterpreter.class),

	ACTIVITY("activity", DmmGamesActivityApiBridgeCommandInterpreter.class),
	INSPECTION("inspection", DmmGamesInspectionApiBridgeCommandInterpreter.class),
	MESSAGE("message", DmmGamesMessageApiBridgeCommandInterpreter.class),
	PAYMENT("payment", DmmGamesPaymentApiBridgeCommandInterpreter.class),
	MAKE_REQUEST("makeRequest", DmmGamesMakeRequestApiBridgeCommandInterpreter.class),
	THUMBNAIL("thumbnail", DmmGamesThumbnailApiBridgeCommandInterpreter.class);

	/**
	 * The alias accepted in addition to the constant name.
	 */
	private final String allowValue;
	private final Class<? extends DmmGamesOpenSocialApiBridgeCommandInterpreter> clazz;

	/**
	 * For example "makeRequest", "MAKEREQUEST" and "make_request" all resolve to MAKE_REQUEST;
	 * constants are checked in declaration order and the first match is returned, with null for no
	 * match.
	 */
	public static DmmGamesOpenSocialApiBridgeSupportedApi valueFrom(String apiName) {
		if (apiName == null) {
			return null;
		}
		for (DmmGamesOpenSocialApiBridgeSupportedApi supported : DmmGamesOpenSocialApiBridgeSupportedApi.values()) {
			if (supported.name().equalsIgnoreCase(apiName) || supported.allowValue.equalsIgnoreCase(apiName)) {
				return supported;
			}
		}
		return null;
	}

	private DmmGamesOpenSocialApiBridgeSupportedApi(String allowValue, Class<? extends DmmGamesOpenSocialApiBridgeCommandInterpreter> clazz) {
		this.allowValue = allowValue;
		this.clazz = clazz;
	}

	public DmmGamesOpenSocialApiBridgeCommandInterpreter newExecutor() {
		try {
			// Class.newInstance needs an accessible no-argument constructor.
			return clazz.newInstance();
		} catch (Exception e) {
			// Any exception is turned into null, which the bridge reports as not implemented;
			// Errors are not caught here.
			return null;
		}
	}

}
