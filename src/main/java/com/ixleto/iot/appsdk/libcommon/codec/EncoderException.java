package com.ixleto.iot.appsdk.libcommon.codec;

/**
 * Checked exception for encoding failures. Every constructor forwards its arguments unchanged to
 * Exception, so callers can wrap a lower-level cause.
 */
public class EncoderException extends Exception {


    /**
     * Constructs a new exception with {@code null} as its detail message. The cause is not initialized, and may
     * subsequently be initialized by a call to {@link #initCause}.
     */
    public EncoderException() {
        super();
    }

    /**
     * Constructs a new exception with a specific message.
     *
     * @param message
     *            a useful message relating to the encoder specific error
     */
    public EncoderException(final String message) {
        super(message);
    }

    /**
     * Constructs a new exception with a specific message and cause.
     *
     * @param message
     *            a useful message relating to the encoder specific error
     * @param cause
     *            the cause
     */
    public EncoderException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new exception with the specified cause.
     *
     * @param cause
     *            The cause.
     */
    public EncoderException(final Throwable cause) {
        // With only a cause, the detail message becomes the cause's toString, or null when the
        // cause is null.
        super(cause);
    }
}
