package com.ixleto.iot.appsdk.libcommon.dispatch

/**
 * The SDK-wide event bus: login, logout and login-error events go through it.
 */
object IoTDispatcher : EventEmitter()
