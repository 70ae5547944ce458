/*
 * Each constant pairs a numeric code with a default message, and IoTJsonCallback, for one, passes
 * RESPONSE_PARSE_ERROR to IoTSDKError. An IoTSDKError may also carry a server code, since
 * IoTJsonCallback passes the envelope's own code and message through, so a code outside this enum
 * came from the server.
 */
package com.ixleto.iot.appsdk.libcommon.enums

/**
 * The SDK's own error codes, carried by IoTSDKError. 100xx: SDK and API requests; 110xx: the
 * device data channel; 120xx: devices and media; 130xx: the thing model.
 */
enum class ErrorCode(val code: Int, val message: String?) {
    /**
     * Codes rise by one inside each block, and no two constants share a code.
     */
    UNKNOWN_ERROR(10000, "unknown error"),
    NEED_INIT_SDK(10001, "the SDK is not initialised"),
    SDK_KEY_SECRET_ERROR(10002, "app key or app secret is missing"),
    NEED_DOMAIN(10003, "no data-centre domain is set"),
    REQUEST_PARAM_ERROR(10004, "request parameter error"),
    NETWORK_REQUEST_ERROR(10005, "network request failed"),
    API_REQUEST_ERROR(10006, "API request failed"),
    /**
     * Given when a 200 answer's data cannot be converted to the caller's class in IoTJsonCallback.
     */
    RESPONSE_PARSE_ERROR(10007, "response could not be parsed"),
    API_TOKEN_INVALID(10008, "token is invalid"),
    SERVER_NOTIFY_LOGOUT(10009, "the server logged this user out"),
    GET_DNS_FAILED(10010, "DNS lookup failed"),
    UPLOAD_IMG_ERROR(10011, "image upload failed"),
    TIME_OUT_OF_REGION(10012, "time is out of the region's range"),

    /**
     * The data channel block starts at 11001 rather than 11000, as do the device and thing model
     * blocks below.
     */
    DATA_CHANNEL_CMD_ERROR(11001, "data channel command error"),
    DATA_CHANNEL_DATA_SIZE_ERROR(11002, "data channel data size error"),
    DATA_CHANNEL_QUEUE_REACH_MAX(11003, "data channel send queue is full"),
    DATA_CHANNEL_RSP_TIMEOUT(11004, "data channel response timed out"),
    DATA_CHANNEL_SEND_TIMEOUT(11005, "data channel send timed out"),

    DEVICE_WAKEUP_TIMEOUT(12001, "device wake-up timed out"),
    ENTITY_NOT_WRITABLE(12002, "entity is not writable"),
    FAILED_BROADCAST_IP(12003, "no broadcast address"),
    PANORAMIC_STITCHING_FAILED(12004, "panoramic stitching failed"),
    SDCARD_PICTURE_DECODE_FAILED(12005, "SD-card picture could not be decoded"),
    SDCARD_PICTURE_FAILED(12006, "SD-card picture could not be fetched"),

    /**
     * 13002 to 13004 name which part of thing model setup failed, beside the general 13001.
     */
    THING_MODEL_INIT_FAILED(13001, "thing model init failed"),
    THING_MODEL_INIT_FAILED_INFO(13002, "thing model init failed: info"),
    THING_MODEL_INIT_FAILED_PROPERTIES(13003, "thing model init failed: properties"),
    THING_MODEL_INIT_FAILED_TSL(13004, "thing model init failed: TSL"),
    THING_MODEL_NEED_INIT(13005, "thing model is not initialised"),
    THING_MODEL_SET_PROPERTIES_TIMEOUT(13006, "setting properties timed out"),
    THING_SERVICE_FORBIDDEN(13007, "thing service is forbidden"),
}
