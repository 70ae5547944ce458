/*
 * Wraps the cloud playback HTTP calls for events, message-center entries, pictures and recorded
 * video. Each method hands scheme, host, an endpoint path, the request object and the expected
 * response class to the injected gateway utility's authRequest. It then unwraps response?.data
 * with a safe cast. The class keeps no state beyond its two constructor-injected collaborators, so
 * calls need no particular order. Event, message and picture paths are fixed string literals,
 * while the four video paths are read from the injected IVideoRecordAPI.
 */
package com.ixleto.iot.appsdk.libplayback.api

import com.ixleto.iot.appsdk.libapiclient.utils.BaseGatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IVideoRecordAPI
import com.ixleto.iot.appsdk.libplayback.model.BatchDeleteRsp
import com.ixleto.iot.appsdk.libplayback.model.DeviceDescRsp
import com.ixleto.iot.appsdk.libplayback.model.DeviceEventDescReq
import com.ixleto.iot.appsdk.libplayback.model.DeviceMsgDescReq
import com.ixleto.iot.appsdk.libplayback.model.EventBatchDeleteReq
import com.ixleto.iot.appsdk.libplayback.model.EventQueryReq
import com.ixleto.iot.appsdk.libplayback.model.EventQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.GetPictureReq
import com.ixleto.iot.appsdk.libplayback.model.GetPictureRsp
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryReq
import com.ixleto.iot.appsdk.libplayback.model.MonthQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.RecordDeleteReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryReq
import com.ixleto.iot.appsdk.libplayback.model.RecordQueryRsp
import com.ixleto.iot.appsdk.libplayback.model.VodUrlGetReq
import com.ixleto.iot.appsdk.libplayback.model.VodUrlRsp

/**
 * The class is open for subclassing, but its methods are not open, so a subclass can add calls but
 * cannot override these. Both collaborators are private and never reassigned.
 */
open class BaseHttpCloudPlayback(
    private val mGatewayAPIUtil: BaseGatewayAPIUtil,
    private val mVideoRecordAPI: IVideoRecordAPI
) {


    /****************************事件*********************************/
    /**
     * 分页查询事件列表
     */
    suspend fun eventQuery(scheme: String?, host: String?, request: EventQueryReq): EventQueryRsp? {
        // The result is null when authRequest yields no response, no data, or data that is not an
        // EventQueryRsp. The same holds for every method below with its own type.
        return mGatewayAPIUtil.authRequest(
            scheme, host,
            "/client/vision/customer/event/query",
            request,
            EventQueryRsp::class.java
        ).response?.data as? EventQueryRsp
    }

    /**
     * 删除事件
     */
    suspend fun eventBatchDelete(
        scheme: String?,
        host: String?,
        eventBatchDeleteReq: EventBatchDeleteReq
    ): BatchDeleteRsp? {
        // BatchDeleteRsp is also the result of msgBatchDelete and recordDelete, so a change to
        // that model affects all three deletes.
        return mGatewayAPIUtil.authRequest(
            scheme, host,
            "/client/vision/customer/event/batchdelete",
            eventBatchDeleteReq,
            BatchDeleteRsp::class.java
        ).response?.data as? BatchDeleteRsp
    }



    /**
     * 根据事件查询播放地址
     */
    suspend fun getEventPlayUrl(
        scheme: String?,
        host: String?,
        vodUrlGetReq: VodUrlGetReq
    ): VodUrlRsp? {
        // This uses the same request and response types as getVodPlayUrl. Only the path differs: a
        // fixed event path here, and a path from mVideoRecordAPI there.
        return mGatewayAPIUtil.authRequest(
            scheme, host,
            "/client/vision/customer/vod/event/geturl",
            vodUrlGetReq,
            VodUrlRsp::class.java
        ).response?.data as? VodUrlRsp
    }


    /**
     * 查询事件描述
     */
    suspend fun deviceEventDesc(
        scheme: String?,
        host: String?,
        params: DeviceEventDescReq
    ): DeviceDescRsp? {
        // deviceEventDesc and deviceMsgDesc send different request types, yet both expect a
        // DeviceDescRsp.
        return mGatewayAPIUtil.authRequest(
            scheme, host,
            "/client/vision/customer/event/desc",
            params,
            DeviceDescRsp::class.java
        ).response?.data as? DeviceDescRsp
    }

    /**
     * 查询消息描述
     */
    suspend fun deviceMsgDesc(
        scheme: String?,
        host: String?,
        params: DeviceMsgDescReq
    ): DeviceDescRsp? {
        return mGatewayAPIUtil.authRequest(
            scheme, host,
            "/client/vision/customer/message/center/desc",
            params,
            DeviceDescRsp::class.java
        ).response?.data as? DeviceDescRsp
    }

    /**
     * 有事件的月份
     */
    suspend fun monthEventQuery(scheme: String?, host: String?, params: MonthQueryReq): MonthQueryRsp? {
        // This sends MonthQueryReq and expects MonthQueryRsp, as do msgCenterMonthEventQuery and
        // monthRecordQuery. Each calls its own path, so months with events, messages and
        // recordings are asked for separately.
        return mGatewayAPIUtil.authRequest(
            scheme, host,
            "/client/vision/customer/monthevent/query",
            params,
            MonthQueryRsp::class.java
        ).response?.data as? MonthQueryRsp
    }

    /****************************消息*********************************/
    /**
     * 查询消息数据
     */
    suspend fun msgCenterEventQuery(scheme: String?, host: String?, request: EventQueryReq): EventQueryRsp? {
        // This sends the same EventQueryReq type as eventQuery, but to the message-center path, so
        // the two lists come from separate endpoints.
        return mGatewayAPIUtil.authRequest(
            scheme, host,
            "/client/vision/customer/message/center/event/query",
            request,
            EventQueryRsp::class.java
        ).response?.data as? EventQueryRsp
    }

    /**
     * 删除消息
     */
    suspend fun msgBatchDelete(scheme: String?, host: String?, params: EventBatchDeleteReq): BatchDeleteRsp? {
        // This reuses EventBatchDeleteReq from event deletion. Only the message-center path sets
        // it apart from eventBatchDelete.
        return mGatewayAPIUtil.authRequest(
            scheme, host,
            "/client/vision/customer/message/center/batchdelete",
            params,
            BatchDeleteRsp::class.java
        ).response?.data as? BatchDeleteRsp
    }

    /**
     * 有消息的月份
     */
    suspend fun msgCenterMonthEventQuery(scheme: String?, host: String?, params: MonthQueryReq): MonthQueryRsp? {
        return mGatewayAPIUtil.authRequest(
            scheme, host,
            "/client/vision/customer/month/message/center/query",
            params,
            MonthQueryRsp::class.java
        ).response?.data as? MonthQueryRsp
    }


    /****************************图片*********************************/
    /**
     * 根据图片ID查询图片URL
     */
    suspend fun getPictureById(scheme: String?, host: String?, reqParams: GetPictureReq): GetPictureRsp? {
        // The request and response types are specific to pictures and are not shared with any
        // other call here.
        return mGatewayAPIUtil.authRequest(
            scheme, host,
            "/client/vision/customer/picture/querybyids",
            reqParams,
            GetPictureRsp::class.java
        ).response?.data as? GetPictureRsp
    }


    /****************************视频*********************************/
    /**
     * 查询设备某天视频分段列表
     */
    suspend fun recordQuery(scheme: String?, host: String?, request: RecordQueryReq): RecordQueryRsp? {
        // The path is read from mVideoRecordAPI at call time rather than hard-coded, so the
        // endpoint depends on the implementation passed to the constructor.
        return mGatewayAPIUtil.authRequest(
            scheme, host,
            mVideoRecordAPI.RECORD_QUERY,
            request,
            RecordQueryRsp::class.java
        ).response?.data as? RecordQueryRsp
    }

    /**
     * 删除录像
     */
    suspend fun recordDelete(
        scheme: String?,
        host: String?,
        recordDeleteReq: RecordDeleteReq
    ): BatchDeleteRsp? {
        // This uses the same path indirection as recordQuery. Its response type matches the event
        // and message deletes.
        return mGatewayAPIUtil.authRequest(
            scheme, host,
            mVideoRecordAPI.RECORD_DELETE,
            recordDeleteReq,
            BatchDeleteRsp::class.java
        ).response?.data as? BatchDeleteRsp
    }

    /**
     * 查询录像播放地址
     */
    suspend fun getVodPlayUrl(
        scheme: String?,
        host: String?,
        vodUrlGetReq: VodUrlGetReq
    ): VodUrlRsp? {
        // The path comes from mVideoRecordAPI.GET_VOD_PLAY_URL, whereas getEventPlayUrl uses a
        // literal path for the same request type.
        return mGatewayAPIUtil.authRequest(
            scheme, host,
            mVideoRecordAPI.GET_VOD_PLAY_URL,
            vodUrlGetReq,
            VodUrlRsp::class.java
        ).response?.data as? VodUrlRsp
    }

    /**
     * 有录像的月份
     */
    suspend fun monthRecordQuery(scheme: String?, host: String?, monthQueryReq: MonthQueryReq): MonthQueryRsp? {
        // This is the record counterpart of monthEventQuery, with its path taken from
        // mVideoRecordAPI.MONTH_RECORD_QUERY.
        return mGatewayAPIUtil.authRequest(
            scheme, host,
            mVideoRecordAPI.MONTH_RECORD_QUERY,
            monthQueryReq,
            MonthQueryRsp::class.java
        ).response?.data as? MonthQueryRsp
    }

}
