/*
 * Declares one getter returning the make-request endpoint as a string.
 */
package com.galratix.games.api.opensocial;

public interface MakeRequestEndpoint {
	String getMakeRequestEndpoint();
}
