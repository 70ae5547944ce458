/*
 * Describes one HTTP request: its id, target, method, body, headers, params, files to upload and
 * an optional timeout. url joins the lowercased scheme name, the host and the path, and leaves
 * params out.
 */
package com.ixleto.iot.appsdk.libapiclient.request

import com.ixleto.iot.appsdk.libapiclient.enums.Method
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme
import java.io.File

interface IRequest {

    val id: String

    val host: String

    val scheme: Scheme

    val path: String
    val method: Method

    var body: Any?

    val headers: MutableMap<String, String>
    val params: MutableMap<String, Any?>
    val files: Map<String, File>

    val timeout: Long?

    val url: String
        get() = "${scheme.name.lowercase()}://${host}${path}"
}
