// Stands in for a Home Assistant server's REST API as HomeAssistant.kt calls it: GET /api/ and
// GET /api/states, answered only with the long-lived Bearer token; 401 otherwise.
package com.gartania.qscam.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

class FakeHomeAssistant(private val token: String) : AutoCloseable {
    private val entities = ConcurrentHashMap<String, Pair<String, Map<String, Any>>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/api/") { ex ->
            val (code, body) = when {
                ex.requestHeaders.getFirst("Authorization") != "Bearer $token" -> 401 to """{"message":"401: Unauthorized"}"""
                ex.requestMethod != "GET" -> 405 to """{"message":"Method not allowed"}"""
                ex.requestURI.path == "/api/" -> 200 to """{"message":"API running."}"""
                ex.requestURI.path == "/api/states" -> 200 to states()
                else -> 404 to """{"message":"Entity not found."}"""
            }
            val bytes = body.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    /** Sets (or changes) an entity's state and attributes, e.g. set("binary_sensor.hall", "on", "device_class" to "motion"). */
    fun set(entityId: String, state: String, vararg attributes: Pair<String, Any>) {
        entities[entityId] = state to mapOf(*attributes)
    }

    private fun states(): String = JSONArray().apply {
        entities.forEach { (id, e) ->
            put(JSONObject().put("entity_id", id).put("state", e.first).put("attributes", JSONObject(e.second)))
        }
    }.toString()

    override fun close() = server.stop(0)
}
