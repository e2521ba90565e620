package com.ralvivan;

/**
 * A queue bounded by the items requested received more than that.
 */
public final class QueueFullException extends RuntimeException {

    private static final long serialVersionUID = 8517344746016032542L;

    public QueueFullException(String message) {
        super(message);
    }
}
