/*
 * Maps the command string sent over the bridge to one of these kinds. Each constant may carry
 * extra accepted spellings in addition to its own name.
 */
package com.galratix.games.android.bridge.sdk.store.parameter;

public enum DmmGamesStoreSdkBridgeSdkCommandKind {
    INIT,
    IS_INITIALIZED("isInitialized", "isInit"),
    RECEIPT_AUTH_DATA("ReceiptAuthData"),
    MENU,
    OPEN_PAYMENT("openPayment"),
    SEND_SPEND_EVENT("sendSpendEvent"),
    GET_DMM_GAMES_ID("getDmmGamesId");

    private final String[] allowValues;

    DmmGamesStoreSdkBridgeSdkCommandKind(String... allowValues) {
        this.allowValues = allowValues;
    }

    /**
     * Walks values() in declaration order and returns the first kind whose name or accepted
     * spelling equals the command, ignoring case. For example, "isInit" gives IS_INITIALIZED,
     * while "receipt_auth_data" matches the name RECEIPT_AUTH_DATA. INIT and MENU have no extra
     * spellings, so only their names match them. Null or unknown input returns null.
     */
    public static DmmGamesStoreSdkBridgeSdkCommandKind valueFrom(String command) {
        if (command == null) {
            return null;
        }

        for (DmmGamesStoreSdkBridgeSdkCommandKind item : DmmGamesStoreSdkBridgeSdkCommandKind.values()) {

            // Enumの定数名と同じ場合
            if (command.equalsIgnoreCase(item.name())) {
                return item;
            }

            // 許可値で一致
            if (item.allowValues == null || item.allowValues.length == 0) {
                continue;
            }

            for (String allowValue : item.allowValues) {
                if (command.equalsIgnoreCase(allowValue)) {
                    return item;
                }
            }

        }
        return null;
    }
}
