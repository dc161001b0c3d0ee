/*
 * Release logger: errors still go to System.err, while debug() returns the EmptyPrintStream
 * created once per instance.
 */
package com.galratix.games.log.impl;

import com.galratix.games.log.Logger;

import java.io.PrintStream;

public class ReleaseLogger implements Logger {

    private PrintStream emptyPrintStream = new EmptyPrintStream();

    @Override
    public PrintStream err() {
        return System.err;
    }

    @Override
    public PrintStream debug() {
        return emptyPrintStream;
    }

}
