/*
 * Serializable holder for three sub-configurations, any of which may be absent as null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

data class BindProductConfig(
    val hp: BindProductConfigHelp?,
    val nb: BindProductConfigNb?,
    val pr: BindProductConfigPr?,
) : Serializable
