package com.ixleto.iot.appsdk.libcommon.codec;

/**
 * Defines common encoding methods for encoder implementations.
 *
 * @see Decoder
 */
public interface Encoder {

    /**
     * Encodes any object and reports any failure as an EncoderException.
     */
    Object encode(Object pObject) throws EncoderException;

}
