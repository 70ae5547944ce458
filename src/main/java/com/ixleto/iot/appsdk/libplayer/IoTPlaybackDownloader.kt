/*
 * Downloads a time range of cloud-recorded video for one device into a local file. start first
 * configures a POLARISStream2Mp4 converter with the save path, file name, font, file length and
 * logo watermark. It then asks CloudPlayback or SpecialCloudPlayback for a VOD URL and starts the
 * converter on that URL. Converter events go to the listener through a wrapper. The converter
 * field and a per-request id are shared state. A start must be followed by stop before the next
 * start, and stop causes any lookup reply still in flight to be ignored.
 */
package com.ixleto.iot.appsdk.libplayer

import com.ixleto.Stream2Mp4.POLARISStream2Mp4
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.IDMakeUtils
import com.ixleto.iot.appsdk.libplayback.CloudPlayback
import com.ixleto.iot.appsdk.libplayback.SpecialCloudPlayback
import com.ixleto.iot.appsdk.libplayback.model.VodUrlGetReq
import com.ixleto.iot.appsdk.libplayback.model.VodUrlRsp
import com.ixleto.iot.appsdk.libplayer.constants.PlayerConfigConstants
import com.ixleto.iot.appsdk.libplayer.hook.IIoTPlaybackDownloader
import com.ixleto.iot.appsdk.libplayer.hook.IoTPlaybackDownloadListener
import com.ixleto.iot.appsdk.libplayer.hook.IoTPlaybackDownloadListenerWrapper
import com.ixleto.iot.appsdk.libplayer.model.IoTPlaybackDownloadFileOption
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo

class IoTPlaybackDownloader(
    private val deviceInfo: DeviceInfo,
    private val fileOption: IoTPlaybackDownloadFileOption,
    downloaderListener: IoTPlaybackDownloadListener
) : IIoTPlaybackDownloader {

    companion object {
        private const val TAG = "IoTPlaybackDownloader"
    }

    /**
     * Non-null from start until stop; start uses it as the "already running" flag.
     */
    @Volatile
    private var stream2Mp4: POLARISStream2Mp4? = null

    /**
     * Holds the id of the lookup in flight. Callbacks whose captured id differs are dropped. stop
     * sets it to an empty string, so a reply that arrives after stop never starts the converter.
     */
    @Volatile
    private var currentRequestId: String = ""

    private val downloaderListener = IoTPlaybackDownloadListenerWrapper(downloaderListener)

    override fun start(beginTime: Long, endTime: Long, videoFlag: Boolean, audioFlag: Boolean, mode: Int, option: Int, lensId: Int?) {
        // A second start without stop is only logged and ignored, so the first download keeps
        // running.
        if (stream2Mp4 != null) {
            IoTLogger.w(TAG, "started, please stop first")
            return
        }
        IoTLogger.i(TAG, "call start")
        // 日志级别
        stream2Mp4 = POLARISStream2Mp4(
            if (PlayerConfigConstants.ENABLE_MEDIA_PLAYER_LOG) 0 else 4,
            ""
        ).apply {
            // 设置状态监听
            create(object : POLARISStream2Mp4.PolarisStream2Mp4Listener {
                override fun onError(errCode: Int) {
                    IoTLogger.e(TAG, "stream2mp4 onInfo code=$errCode")
                    downloaderListener.onError(errCode)
                }

                override fun onFilePath(filePath: String?) {
                    downloaderListener.onFilePath(filePath)
                }

                override fun onInfo(code: Int, msg: String?) {
                    IoTLogger.i(TAG, "stream2mp4 onInfo code=$code msg=$msg")
                }

                override fun onProgress(progress: Long, isFinished: Boolean) {
                    downloaderListener.onProgress(progress, isFinished)
                }
            })

            // 设置保存路径
            setPath(fileOption.saveDirection)

            // 设置文件名
            if (fileOption.fileBasename.isNullOrEmpty().not()) {
                setBaseFileName(fileOption.fileBasename)
            }

            if (fileOption.waterMarkerFontPath.isNullOrEmpty().not()) {
                setFontPath(fileOption.waterMarkerFontPath)
            }

            // A maximum file duration that is null, zero or negative is skipped, so the converter
            // keeps its own setting.
            fileOption.maxFileDuration?.takeIf { it > 0 }?.let {
                setFileLength(it)
            }

            fileOption.imgWatermarkParam?.let {
                // The logo watermark is applied only when its image path is non-empty.
                if (it.path_of_logo.isNullOrEmpty().not()) {
                    // 设置图片水印
                    setLogoOsdParam(it)
                }
            }
        }

        val logIotId = deviceInfo.iotId
        val requestId = IDMakeUtils.getUUID()
        // The id is stored before the request is sent, so even a reply delivered synchronously
        // passes the check.
        this.currentRequestId = requestId
        requestVodUrl(beginTime, endTime, object : OnResultListener<VodUrlRsp> {
            override fun onResult(info: VodUrlRsp) {
                // Covers the case where stop ran, or a later start replaced the id, while the
                // lookup was pending.
                if (this@IoTPlaybackDownloader.currentRequestId != requestId) {
                    return
                }

                IoTLogger.d(
                    TAG,
                    logIotId + " onResult download url=" + info.vodUrl
                )
                // An empty URL goes through this listener's own onError, so it is also checked
                // against the id and reported as the fixed code below.
                if (info.vodUrl.isEmpty()) {
                    onError(IoTSDKError())
                    return
                }

                // The safe call covers stop having cleared the converter between the id check and
                // this line.
                stream2Mp4?.start(
                    info.vodUrl,
                    longArrayOf(1L, beginTime, endTime),
                    videoFlag, audioFlag, mode, option
                )
            }

            override fun onError(error: IoTSDKError) {
                if (this@IoTPlaybackDownloader.currentRequestId != requestId) {
                    return
                }

                IoTLogger.e(
                    TAG,
                    "$logIotId onError error=",
                    error
                )
                // Every lookup failure reaches the listener as this one fixed code; the
                // IoTSDKError details are only written to the log.
                downloaderListener.onError(60601)
            }
        }, lensId)
    }

    private fun requestVodUrl(beginTime: Long, endTime: Long, listener: OnResultListener<VodUrlRsp>, lensId: Int?) {
        val deviceIotId = deviceInfo.iotId
        IoTLogger.i(
            TAG,
            "$deviceIotId download url param :$beginTime-$endTime "
        )

        val req = VodUrlGetReq(deviceIotId, beginTime, endTime, lensId)
        // Special devices get their URL from SpecialCloudPlayback and all other devices from
        // CloudPlayback; both receive the same request.
        if (deviceInfo.isSpecialDevice()) {
            SpecialCloudPlayback.getVodPlayUrl(req, listener)
        } else {
            CloudPlayback.getVodPlayUrl(req, listener)
        }
    }

    /**
     * Can be called more than once and before start; the safe call makes that a no-op apart from
     * the resets.
     */
    override fun stop() {
        IoTLogger.i(TAG, "called stop")
        stream2Mp4?.stop()
        stream2Mp4 = null
        currentRequestId = ""
    }
}
