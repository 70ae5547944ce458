/*
 * Contract for fetching a picture by id as a Bitmap through a listener, with an overload that
 * supplies a default timeout.
 */
package com.ixleto.iot.appsdk.libplayer.datachannel

import android.graphics.Bitmap
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener

interface ISDCardPictureGetter {

    // Uses a 20 second timeout
    fun getPicture(picId: String, listener: OnResultListener<Bitmap>) {
        // Implementers need only the three-argument form, because this overload forwards to it.
        getPicture(picId, listener, 20 * 1000L)
    }

    fun getPicture(
        picId: String, listener: OnResultListener<Bitmap>, timeoutMS: Long
    )

    fun isSupport(): Boolean

    fun destroy()

}
