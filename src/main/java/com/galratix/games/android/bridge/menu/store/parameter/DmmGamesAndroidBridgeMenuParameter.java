/*
 * Gson binding of the menu request JSON, which holds the raw menuKind string and converts it to a
 * menu Kind when asked.
 */
package com.galratix.games.android.bridge.menu.store.parameter;

import com.galratix.games.android.menu.DmmGamesAndroidMenu;
import com.google.gson.annotations.SerializedName;

public class DmmGamesAndroidBridgeMenuParameter {
    @SerializedName("menuKind")
    private String menuKind;

    public String getMenuKind() {
        return menuKind;
    }

    /**
     * Delegates to Kind.valueFrom on every call; openMenu treats a null result as an unsupported
     * kind.
     */
    public DmmGamesAndroidMenu.Kind getAndroidMenuKind() {
        return DmmGamesAndroidMenu.Kind.valueFrom(menuKind);
    }
}
