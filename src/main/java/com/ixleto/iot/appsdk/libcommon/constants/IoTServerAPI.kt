/*
 * Collects the relative request paths the SDK sends to its cloud server, grouped into nested
 * objects by feature: device sharing, file addresses, thing model, OTA, cloud storage, push,
 * accounts, provisioning, scenes, video records and device groups. Most paths start with
 * "/client/" and carry no host or scheme. ThingModel and VideoRecord also implement interfaces
 * whose properties return some of these paths, so code typed against IDeviceEntityAPI,
 * IUserEntityAPI or IVideoRecordAPI reads them without naming this object.
 */
package com.ixleto.iot.appsdk.libcommon.constants

/**
 * Holds only compile-time constants, nested objects and getter overrides, so nothing here changes
 * at runtime.
 */
object IoTServerAPI {
    /**
     * Covers binding, nicknames, sharing devices between accounts, share QR codes, wake-up codes
     * and sub-device lists. The prefixes vary within this group (/client/uc/, /client/living/,
     * /client/share/, /client/user/), so a path's prefix cannot be inferred from the group it sits
     * in.
     */
    object UserDeviceMgr {
        /** 解绑账号和设备 */
        const val UNBIND_ACCOUNT_AND_DEV = "/client/uc/unbindAccountAndDev"

        /** 设置自定义名称 */
        const val SET_DEVICE_NICK_NAME = "/client/uc/setDeviceNickName"

        /** 获取用户绑定设备和天猫精灵信息 */
        const val LIST_BINDING_BY_ACCOUNT = "/client/uc/listBindingByAccount"

        /** 添加设备分享 */
        const val SHARE_DEVICE_TO_USER = "/client/uc/shareDevices"

        /** 移除共享设备 */
        const val OWNER_CANCEL_SHARE = "/client/uc/cancelShare"

        /** 查询所有共享设备的用户列表 */
        const val GET_SHARED_USERS = "/client/living/user/device/shared/list"

        /** 获取分享数量信息 */
        const val GET_SHARED_COUNT = "/client/living/user/device/share/count"

        /** 批量查询绑定记录
         查询所有共享设备的绑定人及授权记录*/
        const val QUERY_SHARE_RECORD_BY_BATCH =
            "/client/living/user/device/shared/record/query"

        /** 扫码获取待确认的分享码 */
        const val SCAN_BIND_BY_SHARE_QRCODE = "/client/uc/scanBindByShareQrCode"

        /** 生成分享二维码 */
        const val GENERATE_SHARE_QRCODE = "/client/uc/generateShareQrCode"

        /** 根据设备DevId获取唤醒设备唤醒码。 */
        const val DEVICE_WAKE_UP = "/client/device/wakeup"

        /** 接收批量分享待确认数量 */
        const val GET_SHARED_RECEIVE_UNCONFIRM =
            "/client/share/receiver/unconfirmed"

        /** 获得待确认分享列表 */
        const val GET_SHARE_NOTICE_LIST = "/client/uc/getShareNoticeList"

        /** 确认分享 */
        const val CONFIRM_SHARE = "/client/uc/confirmShare"

        /** 设置用户权限列表 */
        const val SHARE_PERMISSION_SET = "/client/user/share/setPermissionList"

        /** 获取子设备列表 */
        const val SUB_DEVICE_LIST = "/client/subdevices/list"
    }

    /**
     * Asks the server for a data upload address or a file download address; per its doc, the
     * download address is used for device upgrades.
     */
    object OssService {
        /** 获取数据上传地址（通过共有读写链接形式） */
        const val GET_UPLOAD_URL = "/client/upload/url/get"

        /** 获取文件下载地址（设备升级会用到） */
        const val GET_DOWNLOAD_URL = "/client/download/url/get"
    }

    /**
     * Covers product TSL, events, property get and set, service invocation, online status, battery
     * timeline, i18n data and entity data. Besides the const paths, it implements IDeviceEntityAPI
     * and IUserEntityAPI so that three entity paths are also reachable through interface
     * properties.
     */
    object ThingModel : IDeviceEntityAPI, IUserEntityAPI {

        /** 查询产品TSL */
        const val THING_GET_PRODUCT_TSL = "/client/thing/tsl/getByProductKey"

        /** 查询记录事件的事件点 */
        const val THING_EVENTS_GET = "/client/thing/events/get"

        /** 修改物模型及物模型描述 */
        const val THING_PROPERTIES_SET = "/client/thing/properties/set"

        /** 查询设备物模型属性信息
         * use THING_PROPERTIES_GET_ALL instead
         * */
        @Deprecated("use THING_PROPERTIES_GET_ALL instead")
        const val THING_PROPERTIES_GET = "/client/thing/properties/get"

        /**
         * 查询设备物模型属性信息
         * 替代 [THING_PROPERTIES_GET]
         * */
        const val THING_PROPERTIES_GET_ALL = "/client/thing/properties/get/all"

        /** 调用云端服务 */
        const val THING_SERVICE_INVOKE = "/client/thing/service/invoke"

        /** 获取最新设备版本信息 */
        const val THING_INFO_GET = "/client/thing/info/get"

        /**
         * 获取设备 软在线还是硬在线
         * 在线检测
         * */
        const val THING_STATUS_GET = "/client/thing/status/get"

        /**
         * 查询电量数据
         * */
        const val ELECTRIC_QUANTITY_TIMELINE = "/client/electric/quantity/timeline/get"

        /**
         * 获取物模型国际化数据
         * */
        const val I18N_ENTITY_GET = "/client/i18n/entity/get"

        /**
         * 获取物模型实体数据
         * */
        const val DEVICE_ENTITY_GET_PATH = "/client/device/entity/get"

        /**
         * 保存物模型实体数据
         * */
        const val DEVICE_ENTITY_SAVE_PATH = "/client/device/entity/save"

        /**
         * 获取用户实体数据
         * */
        const val USER_ENTITY_GET_PATH = "/client/user/entity/get"

        /**
         * Each override is a plain getter that returns the matching const, so DEVICE_ENTITY_GET
         * and DEVICE_ENTITY_GET_PATH always give the same string; editing the const changes both.
         */
        override val DEVICE_ENTITY_GET: String
            get() = DEVICE_ENTITY_GET_PATH
        /**
         * The interface's SET maps to the save path, /client/device/entity/save.
         */
        override val DEVICE_ENTITY_SET: String
            get() = DEVICE_ENTITY_SAVE_PATH
        override val USER_ENTITY_GET: String
            get() = USER_ENTITY_GET_PATH
    }

    /**
     * Confirmation has two separate paths, so the caller picks OTA_CONFIRM or OTA_CONFIRM_SINGLE
     * depending on whether the upgrade is the multi-user or the single-user kind.
     */
    object DeviceOTA {

        /** App更新检测 */
        const val APP_OTA_CHECK = "/client/app/ota/check"

        /** 获取OTA升级固件文件地址 */
        const val OTA_FIRMWARE_FILE_GET = "/client/living/ota/firmware/file/get"

        /** 升级确认-多用户OTA */
        const val OTA_CONFIRM = "/client/living/ota/confirm"

        /** 升级确认-单用户OTA */
        const val OTA_CONFIRM_SINGLE = "/client/living/ota/confirm/single"

        /** 升级进度查询 */
        const val OTA_PROGRESS_GET = "/client/living/ota/progress/get"

    }

    /**
     * Reads a device's current cloud storage package and its order history.
     */
    object CloudService {

        /** 获取设备当前续费的云存套餐 */
        const val DEVICE_CURRENT_SERVICE = "/client/device/cloudstorage/current/get"

        /** 获取设备云存的订单历史 */
        const val DEVICE_SERVICE_HISTORY = "/client/device/cloudstorage/history"

    }

    /**
     * Registers or unregisters the client with the push platform, and gets or sets the
     * do-not-disturb time window.
     */
    object ThirdPush {

        /** 向推送平台注册设备 */
        const val PNS_REGISTER = "/client/pns/registerClient"

        /** 向推送平台注销设备 */
        const val PNS_UNREGISTER = "/client/pns/unregisterClient"

        /** 获取消息免打扰的时间段 */
        const val PNS_SCHEDULE_GET = "/client/pns/schedule/get"

        /** 设置消息免打扰的时间段 */
        const val PNS_SCHEDULE_SET = "/client/pns/schedule/set"


    }

    /**
     * ACCOUNT_PWD_MODIFY points at a path ending in "change", and ACCOUNT_THIRD_LOGIN is a
     * separate login path for third-party accounts.
     */
    object Account {

        /** 用户注册 */
        const val ACCOUNT_REGISTER = "/client/account/register"

        /** 用户登录 */
        const val ACCOUNT_LOGIN = "/client/account/login"

        /** 刷新Token */
        const val ACCOUNT_TOKEN_REFRESH = "/client/account/token/refresh"

        /** 用户退出登录 */
        const val ACCOUNT_LOGOUT = "/client/account/logout"

        /** 获取用户个人资料 */
        const val ACCOUNT_USER_PROFILE = "/client/account/user/profile"

        /** 修改用户个人资料 */
        const val ACCOUNT_USER_UPDATE = "/client/account/user/update"

        /** 获取验证码 */
        const val ACCOUNT_CODE_SEND = "/client/account/code/send"

        /** 重置用户密码 */
        const val ACCOUNT_PWD_RESET = "/client/account/pwd/reset"

        /** 用户密码修改 */
        const val ACCOUNT_PWD_MODIFY = "/client/account/pwd/change"

        /** 删除账号 */
        const val ACCOUNT_DELETE = "/client/account/delete"

        /** 三方账号登录 */
        const val ACCOUNT_THIRD_LOGIN = "/client/account/third/login"
    }

    /**
     * Covers bind checks, product info by productKey, token-based binding with its token creation,
     * the provisioning methods and thumbnails supported by products, and QR-code quick binding.
     * TEST_DEVICE_QUICK_BIND is a separate path for temporary test users.
     */
    object DeviceConfigNetwork {

        /** 检测用户绑定的是扫码中的设备 */
        const val DEVICE_BIND_CHECK = "/client/bind/device/check"

        /** 产品信息查询-根据productKey */
        const val THING_GET_BY_PRODUCT_KEY = "/client/thing/allProductInfo/getByProductKey"

        /** 确认用户绑定设备(Token方式) */
        const val AWSS_TOKEN_USER_BIND = "/client/awss/token/user/bind"

        /** 创建设备绑定配网的Token(Token方式) */
        const val LIVING_AWSS_TOKEN_CREATE = "/client/living/awss/token/create"

        /** 查询产品支持的配网方式列表 */
        const val NET_BOOTABLE_PRODUCTS = "/client/net-bootable/products"

        /** 根据给的productId查询指定产品支持的配网方式列表 */
        const val NET_BOOTABLE_PRODUCT = "/client/net-bootable/product"

        /** 根据给定productIds查询指定产品图片列表 */
        const val NET_BOOTABLE_PRODUCT_THUMBS = "/client/net-bootable/product/thumbs"

        /** 扫码快捷绑定接口*/
        const val QRCODE_QUICK_BIND = "/client/qrcode/quick/bind"

        /** 测试临时用户快捷绑定接口*/
        const val TEST_DEVICE_QUICK_BIND = "/client/test/device/quick/bind"
    }

    /**
     * SCENE_UPDATE_BASIC points at the rename path, separate from the full SCENE_UPDATE.
     */
    object SceneService {

        /** 创建场景*/
        const val SCENE_CREATE = "/client/scene/create"

        /** 更新场景*/
        const val SCENE_UPDATE = "/client/scene/update"

        /** 查询场景详情*/
        const val SCENE_DETAIL = "/client/scene/detail"

        /** 删除场景*/
        const val SCENE_DELETE = "/client/scene/delete"

        /** 修改场景名称*/
        const val SCENE_UPDATE_BASIC = "/client/scene/rename"

        /** 执行场景*/
        const val SCENE_EXECUTE = "/client/scene/execute"

        /** 用户场景列表 */
        const val SCENE_LIST = "/client/scene/list"
    }

    /**
     * The four record paths are private and reachable only through the IVideoRecordAPI overrides
     * at the end. The event and message-center paths are public constants read directly.
     */
    object VideoRecord: IVideoRecordAPI {
        /** 查询录像列表*/
        private const val RECORD_QUERY_PATH = "/client/vision/customer/record/query"

        /** 获取录像播放地址*/
        private const val GET_VOD_PLAY_URL_PATH = "/client/vision/customer/vod/geturl"

        /** 视频录像删除接口*/
        private const val RECORD_DELETE_PATH = "/client/vision/customer/record/delete"

        /** 月视频录像信息查询接口*/
        private const val MONTH_RECORD_QUERY_PATH = "/client/vision/customer/monthrecord/query"

        /** 设备事件消息描述接口*/
        const val DEVICE_MSG_DESC = "/client/vision/customer/message/center/desc"

        /** 设备所有事件消息描述接口*/
        const val DEVICE_EVENT_DESC = "/client/vision/customer/event/desc"

        /** 查询设备所有事件底图接口*/
        const val EVENT_QUERY = "/client/vision/customer/event/query"

        /** 查询设备每天的事件底图接口*/
        const val MONTH_EVENT_QUERY = "/client/vision/customer/monthevent/query"

        /** 设备事件消息中心删除接口*/
        const val DEVICE_MSG_BATCH_DELETE = "/client/vision/customer/message/center/batchdelete"

        /**
         * Batch-deletes device events, separate from DEVICE_MSG_BATCH_DELETE, which deletes
         * message-center entries.
         */
        const val EVENT_BATCH_DELETE = "/client/vision/customer/event/batchdelete"

        /** 根据id批量查询云端图片记录*/
        const val GET_PICTURE_BY_ID = "/client/vision/customer/picture/querybyids"

        /**
         * Queries message-center events; the next two paths are the per-month message-center query
         * and the event playback URL.
         */
        const val MSG_CENTER_EVENT_QUERY = "/client/vision/customer/message/center/event/query"
        const val MSG_CENTER_MONTH_EVENT_QUERY = "/client/vision/customer/month/message/center/query"
        const val GET_EVENT_PLAY_URL = "/client/vision/customer/vod/event/geturl"


        /**
         * Each override returns its private const; for example, RECORD_QUERY on an IVideoRecordAPI
         * reference gives /client/vision/customer/record/query.
         */
        override val RECORD_QUERY: String
            get() = RECORD_QUERY_PATH
        override val GET_VOD_PLAY_URL: String
            get() = GET_VOD_PLAY_URL_PATH
        override val RECORD_DELETE: String
            get() = RECORD_DELETE_PATH
        override val MONTH_RECORD_QUERY: String
            get() = MONTH_RECORD_QUERY_PATH
    }

    /**
     * Creates, updates, lists and deletes device groups, and adds devices to or removes them from
     * a group.
     */
    object DeviceGroup {

        /** 创建产品分区 */
        const val GROUP_CREATE = "/client/device/group/create"

        /** 修改产品分区 */
        const val GROUP_UPDATE = "/client/device/group/update"

        /** 获取产品分区列表 */
        const val GROUP_LIST = "/client/device/group/list"

        /** 删除产品分区 */
        const val GROUP_DELETE = "/client/device/group/delete"

        /** 将设备添加到指定分区 */
        const val GROUP_ADD_DEVICE = "/client/device/group/device/add"

        /** 将设备从分区里删除 */
        const val GROUP_DELETE_DEVICE = "/client/device/group/device/delete"
    }

    /**
     * The top-level paths from here on cover region lists, data-center lookup by region id or by
     * request IP, a device's current and past regions, and signaling service assignment for users
     * and for devices.
     */
    const val GET_COUNTRY_LIST = ""

    /** 获取服务器 所有地区列表 */
    const val REGION_ALL = "/client/region/all"

    /** 获取服务器地址信息 */
    const val SERVICE_GET_BY_REGION_ID = "/client/datacenter/getByRegionId"

    /** 根据请求的IP 定位数据中心链接*/
    const val DATA_CENTER_GET = "/client/datacenter/get"

    /** 获取设备当前地区信息 */
    const val CURRENT_REGION = "/client/thing/region/current"

    /** 获取设备地区历史详情 */
    const val REGION_HISTORY = "/client/thing/region/history"

    /** 获取信令服务 */
    const val USER_SIGNALING_SERVICE_ASSIGN = "/client/signaling/services/assign"

    /** 设备信令服务资源获取 */
    const val THING_SIGNALING_SERVICE_ASSIGN = "/client/thing/signaling/services/assign"
}
