/*
 * Keeps an in-memory list of PTZ presets for one device and keeps it in step with a JSON record
 * stored on that device's entity under PTZ_PRESET_LIST. getPresetList loads the list once and
 * resolves a picture download URL for each preset. addPreset, removePreset and updatePreset then
 * edit the cached list under a lock on the manager, serialize the whole list and write it back. If
 * a write fails, each of them puts back the state it had before the edit. addPreset loads the list
 * itself when nothing is cached, so it does not need getPresetList to be called first.
 */
package com.ixleto.iot.appsdk.libthing

import android.graphics.Bitmap
import android.text.TextUtils
import com.ixleto.iot.appsdk.libaccount.OssMgr
import com.ixleto.iot.appsdk.libaccount.model.OssGetUploadUrlReq
import com.ixleto.iot.appsdk.libaccount.model.OssGetUploadUrlRsp
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListenerWrapper
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libthing.model.PTZPresetConfig
import com.ixleto.iot.appsdk.libthing.model.PTZPresetConfigItem
import com.ixleto.iot.appsdk.libthing.model.PTZPresetReq
import com.ixleto.iot.appsdk.libthing.model.PTZPresetRspItem
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceEntityMgr
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityEnum
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PTZPresetMgr(private val mIotId: String) {

    /**
     * Null means not loaded yet, or loaded but empty. New presets are inserted at index 0, so the
     * newest comes first. Items are mutable (updatePreset changes name in place), so callers only
     * ever receive copies.
     */
    private var presets: MutableList<PTZPresetRspItem>? = null

    fun getPresetList(onResultListener: OnResultListener<List<PTZPresetRspItem>>) {
        val wrapperListener = OnResultListenerWrapper(onResultListener)
        // A cached list is returned as per-item copies taken under the lock, so a caller changing
        // a returned item cannot alter the cache.
        presets?.let {
            wrapperListener.onResult(synchronized(this) { it.map { item -> item.copy() } })
            return
        }

        DeviceEntityMgr.getDeviceEntity(mIotId, DeviceEntityEnum.PTZ_PRESET_LIST, object : OnResultListener<String> {
            @OptIn(DelicateCoroutinesApi::class)
            override fun onResult(result: String?) {
                val presetConfig = JsonUtils.parseJson(result, PTZPresetConfig::class.java)
                // An empty or unparsable record leaves presets null, so the next call fetches from
                // the device again.
                if (presetConfig?.arr.isNullOrEmpty()) {
                    wrapperListener.onResult(emptyList())
                    return
                }
                // The download URLs are resolved concurrently, one async per preset. map plus
                // awaitAll keeps the results in the stored order, e.g. stored [A, B, C] yields
                // [A', B', C'] even if C's URL returns first.
                GlobalScope.launch(Dispatchers.IO) {
                    val presetRsps = presetConfig!!.arr!!.map {
                        async {
                            val picUrl = if (TextUtils.isEmpty(it.picId)) {
                                null
                            } else {
                                // picId is not empty on this branch, so the !! cannot fail.
                                PTZPresetPicMgr.getDownloadUrl(it.picId!!, mIotId)
                            }
                            return@async PTZPresetRspItem(it.ptz, it.name, it.picId, picUrl)
                        }
                    }
                    val finalPresets = awaitAll(*presetRsps.toTypedArray())
                    // The cache is replaced only after every URL has resolved, so readers never
                    // see a partly built list.
                    synchronized(this@PTZPresetMgr) { presets = finalPresets.toMutableList() }
                    wrapperListener.onResult(finalPresets.map { item -> item.copy() })
                }
            }

            override fun onError(error: IoTSDKError) {
                wrapperListener.onError(error)
            }
        })
    }

    fun addPreset(reqParams: PTZPresetReq, onResultListener: OnResultListener<PTZPresetRspItem>) {
        val wrapperListener = OnResultListenerWrapper(onResultListener)
        GlobalScope.launch(Dispatchers.IO) {
            if (presets == null) {
                // Load the stored list first so the write below keeps the presets already on the device.
                val loadError = suspendCoroutine<IoTSDKError?> { cont ->
                    getPresetList(object : OnResultListener<List<PTZPresetRspItem>> {
                        override fun onResult(result: List<PTZPresetRspItem>?) {
                            cont.resume(null)
                        }

                        override fun onError(error: IoTSDKError) {
                            cont.resume(error)
                        }
                    })
                }
                // A failed load stops before any image is uploaded or any write is made.
                if (loadError != null) {
                    wrapperListener.onError(loadError)
                    return@launch
                }
            }
            var uploadRsp: OssGetUploadUrlRsp? = null
            var picUrl: String? = null
            // The bitmap is optional. Without one, the new item has a null picId and a null
            // picUrl.
            reqParams.bitmap?.let { bitmap ->
                uploadRsp = OssMgr.getUploadUrl(OssGetUploadUrlReq(mIotId))
                uploadRsp?.apply {
                    val ok = OssMgr.putFile(url, bitmap, Bitmap.CompressFormat.JPEG)
                    if (!ok) {
                        wrapperListener.onError(IoTSDKError(ErrorCode.UPLOAD_IMG_ERROR))
                        return@launch
                    }
                    // The uploaded file name becomes the preset's picId, and its download URL is
                    // resolved from that same name.
                    picUrl = PTZPresetPicMgr.getDownloadUrl(fileName, mIotId)
                } ?: run {
                    // no upload address was obtained
                    wrapperListener.onError(IoTSDKError(ErrorCode.UPLOAD_IMG_ERROR))
                    return@launch
                }
            }
            var cache: MutableList<PTZPresetRspItem>? = null
            val item = PTZPresetRspItem(reqParams.ptz, reqParams.name, uploadRsp?.fileName, picUrl)
            // The whole list is rebuilt into JSON on every change, because the device record is
            // written as one value that replaces the previous one.
            val jsonStr = synchronized(this@PTZPresetMgr) {
                if (presets == null) {
                    // This covers the case where the load above found an empty record and left
                    // presets null.
                    presets = ArrayList()
                }
                // This snapshot is a new list holding the same item objects. It is enough to undo
                // the insert but not an in-place edit of an item.
                cache = presets?.toMutableList()
                presets?.add(0, item)
                val presetConfigItems = presets?.map { PTZPresetConfigItem(it.ptz, it.name, it.picId) }
                val presetConfig = PTZPresetConfig(presetConfigItems)
                JsonUtils.toJsonString(presetConfig)
            }
            DeviceEntityMgr.setDeviceEntity(mIotId, DeviceEntityEnum.PTZ_PRESET_LIST, jsonStr, object : IoTCallback {
                override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                    // The pre-insert snapshot is restored, so the failed preset disappears from
                    // the cache.
                    synchronized(this@PTZPresetMgr) { presets = cache }
                    wrapperListener.onError(exception)
                }

                override fun onResponse(request: IoTRequest, response: IoTResponse) {
                    wrapperListener.onResult(item.copy())

                }
            })
        }
    }

    fun removePreset(item: PTZPresetRspItem, onResultListener: OnResultListener<Boolean>) {
        var cache: MutableList<PTZPresetRspItem>? = null
        // The return inside this inline synchronized block exits removePreset and releases the
        // lock. If presets is null, the index is -1 and the result is false with no write.
        val jsonStr = synchronized(this) {
            cache = presets?.toMutableList()
            val index =
                presets?.indexOfFirst { it.ptz == item.ptz && it.name == item.name && it.picId == item.picId } ?: -1
            if (index < 0) {
                onResultListener.onResult(false)
                return
            }
            presets?.removeAt(index)
            val presetConfigItems = presets?.map { PTZPresetConfigItem(it.ptz, it.name, it.picId) }
            val presetConfig = PTZPresetConfig(presetConfigItems)
            JsonUtils.toJsonString(presetConfig)
        }
        DeviceEntityMgr.setDeviceEntity(mIotId, DeviceEntityEnum.PTZ_PRESET_LIST, jsonStr, object : IoTCallback {
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                onResultListener.onError(exception)
                // Because the snapshot holds the same items, the removed item is back at its
                // original position.
                synchronized(this@PTZPresetMgr) { presets = cache }
            }

            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                onResultListener.onResult(true)
            }
        })
    }

    /**
     * The item is matched on ptz and picId only, since name is the field being changed. Its name
     * is then replaced in place on the cached object.
     */
    fun updatePreset(item: PTZPresetRspItem, onResultListener: OnResultListener<Boolean>) {
        var index = -1
        var oldName = item.name
        val jsonStr = synchronized(this) {
            index = presets?.indexOfFirst { it.ptz == item.ptz && it.picId == item.picId } ?: -1
            if (index < 0) {
                onResultListener.onResult(false)
                return
            }
            // The old name is kept so the failure callback can undo the rename.
            oldName = presets!![index].name
            // This mutates the shared cached object, which is why rollback replaces the element
            // rather than restoring a list snapshot.
            presets!![index].name = item.name
            val presetConfigItems = presets?.map { PTZPresetConfigItem(it.ptz, it.name, it.picId) }
            val presetConfig = PTZPresetConfig(presetConfigItems)
            JsonUtils.toJsonString(presetConfig)
        }
        DeviceEntityMgr.setDeviceEntity(mIotId, DeviceEntityEnum.PTZ_PRESET_LIST, jsonStr, object : IoTCallback {
            override fun onFailure(request: IoTRequest?, exception: IoTSDKError) {
                onResultListener.onError(exception)
                // put back a copy carrying the previous name
                synchronized(this@PTZPresetMgr) { presets?.let { it[index] = it[index].copy(name = oldName) } }
            }

            // On success the cache already holds the new name, so only true is reported.
            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                onResultListener.onResult(true)
            }
        })
    }
}
