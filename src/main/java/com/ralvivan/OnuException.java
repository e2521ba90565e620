/*
 * Unchecked exception for ONU failures, built from a message, a cause, or both.
 */
package com.ralvivan;

public class OnuException extends RuntimeException {

    public static final long serialVersionUID = -4086729973971783390L;

    public OnuException(String detailMessage) {
        super(detailMessage);
    }

    public OnuException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public OnuException(Throwable throwable) {
        super(throwable);
    }
}
