package com.galratix.games.android.auth;

/**
 * Thrown by {@link DmmGamesAndroidAuthIntentHelper#handleActivityResult} when the sign-in screen
 * was cancelled or returned no usable result.
 */
public class DmmGamesAndroidAuthFailedException extends Exception {

    /**
     * The message is the only detail carried; no cause is attached.
     */
    public DmmGamesAndroidAuthFailedException(String message) {
        super(message);
    }
}
