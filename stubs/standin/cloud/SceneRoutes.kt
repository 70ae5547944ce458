// Stand-in for the IoT cloud's scene paths (see CloudStandIn): list, detail, create, update, rename
// and enable, delete and execute of each user's scenes (automation rules), kept in memory. Execute
// runs an enabled scene's actions: each action's service call is counted on its device.
package standin.cloud

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.util.concurrent.ConcurrentHashMap

object SceneRoutes {
    const val SCENE_NOT_FOUND = 2501
    const val SCENE_DISABLED = 2502

    class Scene(val sceneId: Long, val userId: Long, var name: String, var enable: Boolean, var mode: String?,
                var conditions: JSONArray?, var actions: JSONArray?) {
        fun json() = mapOf("sceneId" to sceneId, "name" to name, "enable" to enable, "mode" to mode,
            "conditions" to conditions, "actions" to actions)
    }

    val scenes = ConcurrentHashMap<Long, Scene>()
    /** iotId -> service identifier -> times a scene invoked it */
    val invoked = ConcurrentHashMap<String, ConcurrentHashMap<String, Int>>()

    private fun auth(handler: (CloudCall) -> Any?) = Route(true, handler)

    private fun scene(call: CloudCall) = scenes[call.params.getLongValue("sceneId")]?.takeIf { it.userId == call.userId }
        ?: throw CloudError(SCENE_NOT_FOUND, "no such scene")

    private fun name(call: CloudCall) = call.params.getString("name")?.takeIf { it.isNotBlank() }
        ?: throw CloudError(400, "scene name is empty")

    val routes: Map<String, Route> = mapOf(
        "/client/scene/create" to auth { call ->
            val p = call.params
            val scene = Scene(DeviceRoutes.store.nextId(), call.userId!!, name(call), p.getBooleanValue("enable"),
                p.getString("mode"), p.getJSONArray("conditions"), p.getJSONArray("actions"))
            scenes[scene.sceneId] = scene
            mapOf("sceneId" to scene.sceneId)
        },
        "/client/scene/list" to auth { call ->
            val pageNo = call.params.getInteger("pageNo") ?: 1
            val pageSize = call.params.getInteger("pageSize") ?: 20
            val mine = scenes.values.filter { it.userId == call.userId }.sortedBy { it.sceneId }
            mapOf("total" to mine.size, "pageNo" to pageNo, "pageSize" to pageSize,
                "sceneList" to mine.drop((pageNo - 1) * pageSize).take(pageSize)
                    .map { mapOf("sceneId" to it.sceneId, "name" to it.name, "enable" to it.enable) })
        },
        "/client/scene/detail" to auth { call -> scene(call).json() },
        "/client/scene/update" to auth { call ->
            val scene = scene(call)
            scene.name = name(call)
            scene.enable = call.params.getBooleanValue("enable")
            scene.mode = call.params.getString("mode")
            scene.conditions = call.params.getJSONArray("conditions")
            scene.actions = call.params.getJSONArray("actions")
            null
        },
        "/client/scene/rename" to auth { call ->
            val scene = scene(call)
            scene.name = name(call)
            scene.enable = call.params.getBooleanValue("enable")
            null
        },
        "/client/scene/delete" to auth { call -> scenes.remove(scene(call).sceneId); null },
        "/client/scene/execute" to auth { call ->
            val scene = scene(call)
            if (!scene.enable) throw CloudError(SCENE_DISABLED, "scene is disabled")
            scene.actions?.forEach {
                val params = (it as JSONObject).getJSONObject("params")
                invoked.getOrPut(params.getString("productKey") + params.getString("deviceName")) { ConcurrentHashMap() }
                    .merge(params.getString("identifier") ?: "", 1, Int::plus)
            }
            null
        },
    )
}
