/*
 * Extends the public menu with setters for auth IDs, server config and SDK settings, which the
 * store menu reads when it opens items.
 */
package com.galratix.games.android.menu.internal;

import com.galratix.games.android.menu.DmmGamesAndroidMenu;
import com.galratix.games.api.mobile.model.ConfigGet;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

public interface DmmGamesAndroidInternalMenu extends DmmGamesAndroidMenu {
	void setAuthData(String uniqueId, String secureId);

	void setConfigGet(ConfigGet.Entry configGet);

	void setSetting(DmmGamesSdkSetting setting);
}
