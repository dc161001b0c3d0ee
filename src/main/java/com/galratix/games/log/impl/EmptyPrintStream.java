package com.galratix.games.log.impl;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A PrintStream that discards everything written to it.
 */
public class EmptyPrintStream extends PrintStream {

    public EmptyPrintStream() {
        // Needs Java 11 or later; every write and flush does nothing.
        super(OutputStream.nullOutputStream());
    }
}
