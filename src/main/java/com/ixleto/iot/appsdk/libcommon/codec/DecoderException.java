package com.ixleto.iot.appsdk.libcommon.codec;

/**
 * Checked exception for decoding failures. Each constructor passes its message and cause unchanged
 * to Exception.
 */
public class DecoderException extends Exception {

    /**
     * Constructs a DecoderException with no detail message.
     */
    public DecoderException() {
        super();
    }

    /**
     * Constructs a DecoderException with the specified detail message.
     *
     * @param message The error message.
     */
    public DecoderException(final String message) {
        super(message);
    }

    /**
     * Constructs a DecoderException with the specified detail message and cause.
     *
     * @param message The error message.
     * @param cause The cause.
     */
    public DecoderException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a DecoderException with the specified cause.
     * @param cause The cause.
     */
    public DecoderException(final Throwable cause) {
        // With only a cause, the detail message becomes the cause's toString, or null when the
        // cause is null.
        super(cause);
    }
}
