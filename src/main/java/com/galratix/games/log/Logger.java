package com.galratix.games.log;

import java.io.PrintStream;

/**
 * Where the SDK's debug and error output goes.
 */
public interface Logger {

    /**
     * An implementation can return an EmptyPrintStream for a channel it wants silenced.
     */
    PrintStream err();

    PrintStream debug();
}
