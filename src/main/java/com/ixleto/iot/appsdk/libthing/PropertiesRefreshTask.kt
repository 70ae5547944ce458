/*
 * Timer task that reloads device properties with noCache set and no callback.
 */
package com.ixleto.iot.appsdk.libthing

import java.util.TimerTask

class PropertiesRefreshTask(val device: CloudPanelDevice) : TimerTask() {
    override fun run() {
        device.getProperties(null, true)
    }
}
