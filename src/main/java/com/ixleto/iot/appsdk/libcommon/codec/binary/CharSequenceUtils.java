/*
 * Public class that declares no fields or methods, only the default constructor.
 */
package com.ixleto.iot.appsdk.libcommon.codec.binary;

public class CharSequenceUtils {

}
