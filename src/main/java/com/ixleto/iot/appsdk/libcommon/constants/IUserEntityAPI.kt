package com.ixleto.iot.appsdk.libcommon.constants

/** Path of the user entity call, per platform. */
interface IUserEntityAPI {
    val USER_ENTITY_GET: String
}
