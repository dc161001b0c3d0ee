package com.galratix.games.api.mobile;

/**
 * Supplies the URL that mobile API commands are posted to.
 */
public interface MobileApiEndpoint {
    /**
     * Returns the full URL that commands such as Config.Get are posted to.
     */
    String getMobileApiEndpoint();
}
