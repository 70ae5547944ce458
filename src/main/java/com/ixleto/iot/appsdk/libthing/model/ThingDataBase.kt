package com.ixleto.iot.appsdk.libthing.model

/**
 * What every TSL element (property, service, event, parameter) has: its identifier and name.
 */
abstract class ThingDataBase(open val identifier: String, open val name: String)
