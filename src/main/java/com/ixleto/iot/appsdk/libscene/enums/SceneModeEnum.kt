package com.ixleto.iot.appsdk.libscene.enums

/**
 * How a scene's conditions combine: all of them, or any one of them.
 */
enum class SceneModeEnum(val mode: String) {
    ALL("all"),
    ANY("any"),
}
