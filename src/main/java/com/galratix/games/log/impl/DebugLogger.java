/*
 * Debug logger that sends debug output to System.out and errors to System.err.
 */
package com.galratix.games.log.impl;

import com.galratix.games.log.Logger;

import java.io.PrintStream;

public class DebugLogger implements Logger {

    @Override
    public PrintStream err() {
        return System.err;
    }

    @Override
    public PrintStream debug() {
        return System.out;
    }

}
