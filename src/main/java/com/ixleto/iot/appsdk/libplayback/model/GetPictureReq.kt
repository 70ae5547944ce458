/*
 * Asks for one device's pictures by ID, with an optional lens and data source.
 */
package com.ixleto.iot.appsdk.libplayback.model

data class GetPictureReq(
    val iotId: String,
    val pictureIdList: List<String>,
    val lensId: Int?,
    val datasource: String?
) {
    /**
     * Sets datasource to null.
     */
    constructor(iotId: String, pictureIdList: List<String>, lensId: Int?) :
        this(iotId, pictureIdList, lensId, null)
}
