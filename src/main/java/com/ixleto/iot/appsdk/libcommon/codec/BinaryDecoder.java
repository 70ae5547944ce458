package com.ixleto.iot.appsdk.libcommon.codec;

/**
 * Defines common decoding methods for byte array decoders.
 *
 * @see Decoder
 * @see BinaryEncoder
 * 
 */
public interface BinaryDecoder extends Decoder {

    /**
     * Decodes a byte array and reports any failure as a DecoderException.
     */
    byte[] decode(byte[] pArray) throws DecoderException;

}
