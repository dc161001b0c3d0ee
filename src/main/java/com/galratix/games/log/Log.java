/*
 * Static front for logging: debug() and err() delegate to whichever Logger setDebugOutput last
 * installed, starting with the release logger.
 */
package com.galratix.games.log;

import com.galratix.games.log.impl.DebugLogger;
import com.galratix.games.log.impl.ReleaseLogger;

import java.io.PrintStream;

public final class Log {
    private static Logger logger = new ReleaseLogger();

    private Log() {
    }

    public synchronized static void setDebugOutput(boolean debugOutput) {
        // Replaces the logger for all callers, but streams fetched before this call stay as they
        // were.
        logger = debugOutput ? new DebugLogger() : new ReleaseLogger();
    }

    public static PrintStream debug() {
        return logger.debug();
    }

    public static PrintStream err() {
        return logger.err();
    }
}
