package com.solvifen.swiss.exception;

/**
 * The type Swiss exception.
 */
public class SwissException extends RuntimeException {
    /**
     * SDK error code
     */
    private int errorCode = -1;
    /**
     * Instantiates a new Swiss exception.
     *
     * @param errorCode the error code
     * @param message   the message
     */
    public SwissException(int errorCode, String message) {
        // The message is stored unchanged; the code is kept separately and read through
        // getErrorCode().
        super(message);
        setErrorCode(errorCode);
    }

    /**
     * Instantiates a new Swiss exception.
     *
     * @param errorCode the error code
     * @param message   the message
     * @param cause     the cause
     */
    public SwissException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        setErrorCode(errorCode);
    }

    /**
     * Instantiates a new Swiss exception.
     *
     * @param message the message
     */
    public SwissException(String message) {
        // No code is given here, so getErrorCode() returns the default -1.
        super(message);
    }

    /**
     * Instantiates a new Swiss exception.
     *
     * @param message the message
     * @param cause   the cause
     */
    public SwissException(String message, Throwable cause) {
        super(message, cause);
    }

    private String decorateMessage(String message) {
        return errorCode > 0 ? "error code:" + errorCode + " " + message : message;
    }

    /**
     * Sets error code.
     *
     * @param errorCode the error code
     */
    private void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Gets error code.
     *
     * @return the error code
     */
    public int getErrorCode() {
        // Returns -1 when the exception was built without an error code.
        return errorCode;
    }
}
