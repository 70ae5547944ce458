/*
 * Presents one device as an IPanelDevice by choosing a backing implementation once, at
 * construction, and forwarding nearly every call to it. The LAN implementation is used when the
 * supplied DeviceInfo reports a LAN device; otherwise a CloudPanelDevice is taken from a
 * process-wide map keyed by iotId, so several PanelDevice wrappers for the same device share one
 * cloud instance until it is invalidated. On destroy, a shared cloud instance is torn down only
 * once it is invalidated, and a user logout event destroys and empties the whole map. Companion
 * helpers reach CloudPanelDevice's static operations without needing an instance.
 */
package com.ixleto.iot.appsdk.libthing

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.callback.IPanelEventCallback
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libthing.model.ThingPropertyValue
import com.ixleto.iot.appsdk.libthing.model.ThingTSLProperty
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class PanelDevice(
    private val iotId: String,
    productKey: String?,
    deviceName: String?,
    origin: String?,
    deviceInfo: DeviceInfo?
) : IPanelDevice {
    /**
     * Chosen once and never replaced, so a wrapper stays bound to the LAN or cloud path it started
     * with. Only constructors that pass a DeviceInfo can reach the LAN branch; every other
     * constructor passes null and always goes to the cloud.
     */
    private val delegate: IPanelDevice =
        if (deviceInfo != null && deviceInfo.isLanDevice()) {
            LanPanelDevice(deviceInfo)
        } else {
            val cached = cloudDevices[iotId]
            // A cached instance is reused only while it is still valid, and it is re-subscribed
            // for the new holder; an invalidated entry is overwritten by a fresh CloudPanelDevice
            // under the same iotId.
            if (cached != null && !cached.isInvalidated) {
                cached.subscribe()
                cached
            } else {
                CloudPanelDevice(iotId, productKey, deviceName, origin).also { cloudDevices[iotId] = it }
            }
        }

    init {
        IoTLogger.d(TAG, "create PanelDevice $iotId $delegate")
    }

    /**
     * origin is always null here, and LAN selection depends on deviceInfo.isLanDevice().
     */
    constructor(deviceInfo: DeviceInfo) : this(
        iotId = deviceInfo.iotId,
        productKey = deviceInfo.productKey,
        deviceName = deviceInfo.deviceName,
        origin = null,
        deviceInfo = deviceInfo
    )

    /**
     * productKey and deviceName are null on this path, so the cloud delegate receives only iotId
     * and origin.
     */
    constructor(iotId: String, origin: String?) : this(iotId, null, null, origin)

    constructor(iotId: String, productKey: String?, deviceName: String?) : this(iotId, productKey, deviceName, null)

    constructor(iotId: String, productKey: String?, deviceName: String?, origin: String?) :
        this(iotId, productKey, deviceName, origin, null)

    override fun supportAbility(thingAbilityEnum: ThingAbilityEnum): Boolean = delegate.supportAbility(thingAbilityEnum)

    override fun getProperties(panelCallback: IPanelCallback?, noCache: Boolean) = delegate.getProperties(panelCallback, noCache)

    override fun invokeService(
        lensId: Int,
        identifier: String,
        args: Map<String, Any>?,
        panelCallback: IPanelCallback?,
        timeout: Int?
    ) = delegate.invokeService(lensId, identifier, args, panelCallback, timeout)

    override fun setProperties(lensId: Int?, items: Map<String, Any?>, panelCallback: IPanelCallback) {
        delegate.setProperties(lensId, items, panelCallback)
    }

    // Invalidation is owned by the delegate; setting it here has no effect.
    override var isInvalidated: Boolean
        get() = delegate.isInvalidated
        set(value) {}

    /**
     * A LAN delegate belongs to this wrapper alone and is always destroyed. A shared cloud
     * delegate that is still valid is left untouched, because other wrappers may hold it.
     */
    override fun destroy() {
        if (delegate is LanPanelDevice) {
            delegate.destroy()
        } else if (delegate.isInvalidated) {
            // The two-argument remove evicts the entry only if iotId still maps to this exact
            // instance, so a newer replacement stored by another wrapper survives.
            cloudDevices.remove(iotId, delegate as CloudPanelDevice)
            delegate.destroy()
        }
    }

    override fun getLastEvent(panelCallback: IPanelCallback) = delegate.getLastEvent(panelCallback)

    override fun getPropertyValue(identifier: String): ThingPropertyValue? = delegate.getPropertyValue(identifier)

    override fun getPropertyValueUnit(identifier: String): ThingPropertyValue? = delegate.getPropertyValueUnit(identifier)

    override fun getStatus(panelCallback: IPanelCallback) = delegate.getStatus(panelCallback)

    override fun getThingTSLProperty(identifier: String): ThingTSLProperty? = delegate.getThingTSLProperty(identifier)

    override fun getTslByCache(panelCallback: IPanelCallback?) = delegate.getTslByCache(panelCallback)

    /**
     * Each wrapper calls init on the delegate, so a shared cloud instance can be initialised once
     * per wrapper.
     */
    override fun init(context: Context?, panelCallback: IPanelCallback) {
        IoTLogger.d(TAG, "init PanelDevice $iotId $delegate")
        delegate.init(context, panelCallback)
    }

    override fun setPropertiesTimeout(timeout: Long) = delegate.setPropertiesTimeout(timeout)

    override fun subscribeEvent(panelEventCallback: IPanelEventCallback) = delegate.subscribeEvent(panelEventCallback)

    override fun supportProperty(identifier: String): Boolean = delegate.supportProperty(identifier)

    override fun supportService(identifier: String): Boolean = delegate.supportService(identifier)

    override fun unsubscribeEvent(panelEventCallback: IPanelEventCallback) = delegate.unsubscribeEvent(panelEventCallback)

    companion object {
        private const val TAG = "PanelDevice"
        // Shared by every PanelDevice in the process; mutated from constructors, destroy and the
        // logout handler, hence the concurrent map.
        private val cloudDevices = ConcurrentHashMap<String, CloudPanelDevice>()

        init {
            // The handler is registered once, when PanelDevice's companion is first initialised.
            IoTDispatcher.on("EVENT_USER_LOGOUT") {
                IoTLogger.i(
                    TAG,
                    "on user logout. cache size=${cloudDevices.size} " +
                        Collections.list(cloudDevices.keys()).joinToString(",")
                )
                // Destroying before clearing means no cached cloud device survives logout still
                // subscribed; later wrappers build new ones.
                cloudDevices.values.forEach { it.destroy() }
                cloudDevices.clear()
            }
        }

        @JvmStatic
        fun getDeviceStatus(iotId: String, panelCallback: IPanelCallback) {
            CloudPanelDevice.getDeviceStatus(iotId, panelCallback)
        }

        @JvmStatic
        fun getInstance(iotId: String, productKey: String?, deviceName: String?) = PanelDevice(iotId, productKey, deviceName)

        @JvmStatic
        fun getThingExtra(iotId: String, listener: OnResultListener<Map<String, Any>>?) =
            CloudPanelDevice.getThingExtra(iotId, listener)

        @JvmStatic
        fun setProperties(iotId: String, lensId: Int?, items: Map<String, Any>, iotCallback: IoTCallback?) =
            CloudPanelDevice.setProperties(iotId, lensId, items, iotCallback)

        @JvmStatic
        fun supportAbility(thingAbilityEnum: ThingAbilityEnum, propertyMap: JSONObject?): Boolean =
            CloudPanelDevice.supportAbility(thingAbilityEnum, propertyMap)
    }
}
