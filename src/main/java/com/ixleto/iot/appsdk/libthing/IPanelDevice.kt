/*
 * Declares what a panel device offers: an init/destroy lifecycle, checks against its thing model,
 * property reads and writes, service calls, and event subscription. Most overloads are default
 * methods that fill in missing arguments and forward to one abstract form, so an implementation
 * supplies the widest setProperties and the widest invokeService. Results come back through
 * IPanelCallback rather than as return values.
 */
package com.ixleto.iot.appsdk.libthing

import android.content.Context
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback
import com.ixleto.iot.appsdk.libthing.callback.IPanelEventCallback
import com.ixleto.iot.appsdk.libthing.enums.ThingAbilityEnum
import com.ixleto.iot.appsdk.libthing.model.ThingPropertyValue
import com.ixleto.iot.appsdk.libthing.model.ThingTSLProperty

interface IPanelDevice {

    fun init(
        context: Context?,
        panelCallback: IPanelCallback
    )

    fun destroy()

    var isInvalidated: Boolean

    fun supportAbility(thingAbilityEnum: ThingAbilityEnum): Boolean

    fun supportProperty(identifier: String): Boolean

    fun supportService(identifier: String): Boolean

    fun getThingTSLProperty(identifier: String): ThingTSLProperty?

    fun getPropertyValue(identifier: String): ThingPropertyValue?

    fun getPropertyValueUnit(identifier: String): ThingPropertyValue?

    fun getProperties(panelCallback: IPanelCallback?) = getProperties(panelCallback, true)

    /**
     * The one-argument overload above calls this with noCache set to true.
     */
    fun getProperties(
        panelCallback: IPanelCallback?,
        noCache: Boolean
    )

    fun setProperties(thingProperty: ThingTSLProperty, value: Any, panelCallback: IPanelCallback) {
        // Wraps one value in a single-entry map keyed by the property's identifier, so a single
        // write takes the same path as a batch write.
        val data = mapOf(thingProperty.identifier to value)
        setProperties(data, panelCallback)
    }

    /**
     * Forwards with a null lensId. invokeService instead uses lensId 0 when none is given.
     */
    fun setProperties(items: Map<String, Any?>, panelCallback: IPanelCallback) =
        setProperties(null, items, panelCallback)

    fun setProperties(lensId: Int?, items: Map<String, Any?>, panelCallback: IPanelCallback)

    fun setPropertiesTimeout(timeout: Long)

    fun invokeService(identifier: String) = invokeService(identifier, null, null)

    fun invokeService(
        identifier: String,
        args: Map<String, Any>?
    ) = invokeService(identifier, args, null)

    fun invokeService(
        identifier: String,
        args: Map<String, Any>?,
        panelCallback: IPanelCallback?
    ) = invokeService(identifier, args, panelCallback, null)

    /**
     * Overloads without a lens id end up here and are sent with lensId 0.
     */
    fun invokeService(
        identifier: String,
        args: Map<String, Any>?,
        panelCallback: IPanelCallback?,
        timeout: Int?
    ) = invokeService(0, identifier, args, panelCallback, timeout)

    fun invokeService(
        lensId: Int,
        identifier: String,
        args: Map<String, Any>?
    ) = invokeService(lensId, identifier, args, null, null)

    /**
     * The only abstract invokeService. The shorter overloads leave args, callback and timeout
     * null.
     */
    fun invokeService(
        lensId: Int,
        identifier: String,
        args: Map<String, Any>?,
        panelCallback: IPanelCallback?,
        timeout: Int?
    )

    fun subscribeEvent(panelEventCallback: IPanelEventCallback)

    fun unsubscribeEvent(panelEventCallback: IPanelEventCallback)

    fun getStatus(panelCallback: IPanelCallback)

    fun getLastEvent(panelCallback: IPanelCallback)

    fun getTslByCache(panelCallback: IPanelCallback?)
}
