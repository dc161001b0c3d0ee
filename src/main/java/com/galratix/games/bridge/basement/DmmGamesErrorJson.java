/*
 * Copies a Throwable into a plain object tree that Gson can serialise: its message, canonical
 * class name, each stack frame and, recursively, its cause chain. Each level of cause becomes a
 * nested instance, so an error with two causes yields three linked objects. A null error leaves
 * every field null.
 */
package com.galratix.games.bridge.basement;

import com.google.gson.annotations.SerializedName;

public class DmmGamesErrorJson {
    @SerializedName("message")
    private String message;
    @SerializedName("class")
    private String errorClass;
    @SerializedName("stackTraces")
    private StackTraceElementJson[] stackTraces;
    @SerializedName("cause")
    private DmmGamesErrorJson cause;

    public DmmGamesErrorJson(Throwable error) {
        if (error == null) {
            return;
        }
        this.message = error.getMessage();
        // getCanonicalName returns null for anonymous and local classes, so errorClass is null for
        // errors of those types.
        this.errorClass = error.getClass().getCanonicalName();
        StackTraceElement[] stackTraces = error.getStackTrace();
        if (stackTraces != null) {
            // Builds one JSON frame per stack element in the same order, with the innermost call
            // first.
            this.stackTraces = new StackTraceElementJson[stackTraces.length];
            for (int i = 0; i < stackTraces.length; i++) {
                this.stackTraces[i] = new StackTraceElementJson(stackTraces[i]);
            }
        }
        Throwable cause = error.getCause();
        if (cause != null) {
            // The recursion follows getCause until it returns null. Throwable reports null when
            // the cause is the error itself, so that case ends the chain.
            this.cause = new DmmGamesErrorJson(cause);
        }
    }

    public String getMessage() {
        return message;
    }

    public String getErrorClass() {
        return errorClass;
    }

    public StackTraceElementJson[] getStackTraces() {
        return stackTraces;
    }

    public DmmGamesErrorJson getCause() {
        return cause;
    }

    public static class StackTraceElementJson {
        @SerializedName("class")
        private String className;
        /**
         * Kept as the int from StackTraceElement, which is negative when the line is unknown or
         * the method is native.
         */
        @SerializedName("line")
        private int lineNumber;
        @SerializedName("file")
        private String fileName;
        @SerializedName("method")
        private String methodName;

        public StackTraceElementJson(StackTraceElement element) {
            // A null element leaves every field null and lineNumber at 0.
            if (element == null) {
                return;
            }
            this.className = element.getClassName();
            this.fileName = element.getFileName();
            this.methodName = element.getMethodName();
            this.lineNumber = element.getLineNumber();
        }

        public String getClassName() {
            return className;
        }

        public String getFileName() {
            return fileName;
        }

        public String getMethodName() {
            return methodName;
        }

        public int getLineNumber() {
            return lineNumber;
        }
    }
}
