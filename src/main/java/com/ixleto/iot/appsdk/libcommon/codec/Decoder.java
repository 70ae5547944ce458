/*
 * Generic object decoding contract; implementations report failure by throwing DecoderException.
 */
package com.ixleto.iot.appsdk.libcommon.codec;

public interface Decoder {
    Object decode(Object pObject) throws DecoderException;
}
