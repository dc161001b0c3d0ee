package com.galratix.games.android.bridge.sdk.store;

/**
 * The "kind" of a store SDK bridge function: an SDK command (init, menu, payment, ...) or an
 * OpenSocial API call.
 */
public enum DmmGamesStoreSdkBridgeFunctionKind {
	SDK("sdk"),
	/**
	 * Aliases must stay unique across constants; otherwise the first declared constant wins.
	 */
	OPEN_SOCIAL("openSocial", "openSocialApi");

	private final String[] allowValues;

	DmmGamesStoreSdkBridgeFunctionKind(String... allowValues) {
		this.allowValues = allowValues;
	}

	/**
	 * Matching ignores case and accepts the constant name or an alias, so "opensocial" and
	 * "OPEN_SOCIAL" both give OPEN_SOCIAL; null or an unknown kind gives null.
	 */
	public static DmmGamesStoreSdkBridgeFunctionKind valueFrom(String kind) {
		// The null check keeps equalsIgnoreCase from being called on null.
		if (kind == null) {
			return null;
		}
		for (DmmGamesStoreSdkBridgeFunctionKind item : DmmGamesStoreSdkBridgeFunctionKind.values()) {
			// The constant name is checked before the aliases, so "Sdk" matches SDK by name.
			if (kind.equalsIgnoreCase(item.name())) {
				return item;
			}
			for (String allowValue : item.allowValues) {
				if (kind.equalsIgnoreCase(allowValue)) {
					return item;
				}
			}
		}
		return null;
	}
}
