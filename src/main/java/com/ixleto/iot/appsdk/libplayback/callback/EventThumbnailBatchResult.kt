/*
 * Holds a batch thumbnail response: a status code and message, with event lists split into
 * successes carrying file URLs and failures carrying their own code and message.
 */
package com.ixleto.iot.appsdk.libplayback.callback

import android.text.TextUtils

class EventThumbnailBatchResult {

    var code : Int = 0
    var msg :String? = null
    var data : BeanData? = null



    /**
     * Either list may stay null.
     */
    class BeanData{
        var successEvents: List<SuccessEvents>? = null
        var errorEvents:  List<ErrorEvents>? = null
    }
    class SuccessEvents{
        var eventId:String? = null
        get() = if (TextUtils.isEmpty(null)) field else "${null}_${null}"
        var fileUrl:String? = null
    }
    class ErrorEvents{
        var eventId:String? = null
            get() = if (TextUtils.isEmpty(null)) field else "${null}_${null}"
        var code:Int = 0
        var msg: String? = null
    }
}
