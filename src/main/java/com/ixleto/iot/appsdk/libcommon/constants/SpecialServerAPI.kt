package com.ixleto.iot.appsdk.libcommon.constants

/**
 * Entity paths on the special platform's gateway: the same paths as the common platform's, sent
 * to the special data centre.
 */
object SpecialServerAPI {
    object DeviceEntity : IDeviceEntityAPI {
        override val DEVICE_ENTITY_GET: String
            get() = IoTServerAPI.ThingModel.DEVICE_ENTITY_GET_PATH
        override val DEVICE_ENTITY_SET: String
            get() = IoTServerAPI.ThingModel.DEVICE_ENTITY_SAVE_PATH
    }

    object UserEntity : IUserEntityAPI {
        override val USER_ENTITY_GET: String
            get() = IoTServerAPI.ThingModel.USER_ENTITY_GET_PATH
    }
}
