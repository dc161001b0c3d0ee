package com.galratix.games.api.mobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every mobile API reply: a code, the command's result when the code is OK, else an
 * error number and message.
 */
public class MobileApiModel<T> {

    /**
     * Result code of a command.
     */
    public enum Code {
        OK,
        ERROR
    }

    /**
     * Gson maps "OK" and "ERROR" by constant name; any other value leaves the code null.
     */
    @SerializedName("code")
    private Code code;

    @SerializedName("result")
    private T result;

    /**
     * Primitive, so a reply without "error_number" reads as 0.
     */
    @SerializedName("error_number")
    private int errorNumber;

    @SerializedName("error_message")
    private String errorMessage;

    public Code getCode() {
        return code;
    }

    public T getResult() {
        return result;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
