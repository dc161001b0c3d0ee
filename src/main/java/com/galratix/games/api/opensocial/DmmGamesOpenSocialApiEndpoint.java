package com.galratix.games.api.opensocial;

/**
 * Supplies the base URL of the OpenSocial REST APIs.
 */
public interface DmmGamesOpenSocialApiEndpoint {
    /**
     * A bridge command's own endpoint overrides this default (see setCommonParam).
     */
    String getOpenSocialApiEndpoint();
}
