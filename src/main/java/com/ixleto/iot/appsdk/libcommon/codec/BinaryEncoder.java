/*
 * Byte-array encoding contract that adds encode(byte[]) to the generic Encoder.
 */
package com.ixleto.iot.appsdk.libcommon.codec;

public interface BinaryEncoder extends Encoder {
    byte[] encode(byte[] pArray);
}
