/*
 * Routing and JSON helpers of the server replacement (see FoodakServer). Each area of the app
 * registers its endpoints in its own file (AccountRoutes.kt, LocationRoutes.kt, ...).
 */
package com.midarex.foodak2020.server

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.net.URLDecoder
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class HttpError(val code: Int, message: String) : Exception(message)

/** One request as a handler sees it. */
class Call(val request: RecordedRequest, val pathParams: Map<String, String>, private val state: ServerState) {
    val query: Map<String, String> = request.requestUrl?.let { url ->
        url.queryParameterNames.associateWith { url.queryParameter(it) ?: "" }
    } ?: emptyMap()

    val bodyText: String by lazy { request.body.readUtf8() }

    /** The JSON body as maps and lists (empty map for an empty body). */
    @Suppress("UNCHECKED_CAST")
    val json: Map<String, Any?> by lazy {
        if (bodyText.isBlank()) emptyMap() else readJson(bodyText) as? Map<String, Any?> ?: emptyMap()
    }

    /** Parts of a multipart/form-data body: text parts as strings, files as their byte size. */
    val form: Map<String, String> by lazy { parseMultipart() }

    fun header(name: String): String? = request.getHeader(name)

    fun path(name: String): String = pathParams.getValue(name)

    fun pathLong(name: String): Long = path(name).toLong()

    /** The customer of the Bearer token, or null without a (known) token. */
    val customer: Customer?
        get() = header("Authorization")?.removePrefix("Bearer ")?.let { state.tokens[it] }
            ?.let { id -> state.customers.firstOrNull { it.id == id } }

    /** The customer of the token; an unknown or missing token is answered with 401, in the app's language. */
    fun requireCustomer(): Customer = customer ?: throw HttpError(401, if (header("x-locale") == "ar") UNAUTHORIZED_AR else UNAUTHORIZED)

    fun string(key: String): String? = json[key]?.toString()

    fun long(key: String): Long? = (json[key] as? Number)?.toLong() ?: json[key]?.toString()?.toLongOrNull()

    fun double(key: String): Double? = (json[key] as? Number)?.toDouble() ?: json[key]?.toString()?.toDoubleOrNull()

    private fun parseMultipart(): Map<String, String> {
        val type = header("Content-Type") ?: return emptyMap()
        val boundary = type.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) return emptyMap()
        val raw = request.body.clone().readString(Charsets.ISO_8859_1)
        return raw.split("--$boundary").mapNotNull { part ->
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0) return@mapNotNull null
            val headers = part.substring(0, headerEnd)
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@mapNotNull null
            val content = part.substring(headerEnd + 4).removeSuffix("\r\n")
            name to if (headers.contains("filename=")) content.length.toString()
            else String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        }.toMap()
    }
}

class Routes(val state: ServerState) {

    private class Route(val method: String, val pattern: Regex, val names: List<String>, val handler: (Call) -> Any?)

    private val routes = mutableListOf<Route>()

    /** path like "api/v1/addresses/edit/{id}"; a trailing slash and the query don't matter. */
    fun on(method: String, path: String, handler: (Call) -> Any?) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val pattern = Regex(path.trim('/').replace(Regex("\\{\\w+}"), "([^/]+)"))
        routes += Route(method, pattern, names, handler)
    }

    fun get(path: String, handler: (Call) -> Any?) = on("GET", path, handler)
    fun post(path: String, handler: (Call) -> Any?) = on("POST", path, handler)
    fun put(path: String, handler: (Call) -> Any?) = on("PUT", path, handler)
    fun delete(path: String, handler: (Call) -> Any?) = on("DELETE", path, handler)

    fun dispatch(request: RecordedRequest): MockResponse {
        val path = URLDecoder.decode(request.requestUrl?.encodedPath ?: "", "UTF-8").trim('/')
        state.requests += "${request.method} $path"
        for (route in routes) {
            if (route.method != request.method) continue
            val match = route.pattern.matchEntire(path) ?: continue
            val params = route.names.zip(match.groupValues.drop(1)).toMap()
            return try {
                synchronized(state) { respond(200, route.handler(Call(request, params, state))) }
            } catch (e: HttpError) {
                respond(e.code, failure(e.message ?: ""))
            }
        }
        return respond(404, failure("Not found: ${request.method} $path"))
    }

    private fun respond(code: Int, body: Any?): MockResponse = when (body) {
        is MockResponse -> body
        is String -> MockResponse().setResponseCode(code).setHeader("Content-Type", "text/html; charset=utf-8").setBody(body)
        else -> MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(jsonAdapter.toJson(body))
    }
}

/** The app's envelope (models.base.BaseResponse) around a successful body. */
fun success(body: Any?, message: String? = null): Map<String, Any?> =
    mapOf("status" to "success", "message" to message, "body" to body)

/** The envelope of a refused request; the app shows error.details to the user. */
fun failure(message: String): Map<String, Any?> =
    mapOf("status" to "error", "error" to mapOf("code" to "error", "details" to message), "message" to message)

/** A refused request (HTTP 400); the app shows the message. */
fun refuse(message: String): Nothing = throw HttpError(400, message)

/**
 * One page of a list as models.base.BaseListBody: items, total_elements, size (the items on this
 * page: the app adds them up until it reaches total_elements), number.
 */
fun <T> page(items: List<T>, call: Call, defaultSize: Int = 10): Map<String, Any?> {
    val number = call.query["page"]?.toIntOrNull() ?: 1
    val size = call.query["size"]?.toIntOrNull() ?: defaultSize
    val from = ((number - 1) * size).coerceIn(0, items.size)
    val onPage = items.subList(from, (from + size).coerceAtMost(items.size))
    return mapOf("items" to onPage, "total_elements" to items.size, "size" to onPage.size, "number" to number)
}

/** The text the app compares with its general_error_unauthorized string to ask for a new log-in. */
const val UNAUTHORIZED = "Your session has expired, please log in again"
const val UNAUTHORIZED_AR = "انتهت صلاحية جلستك، يرجى تسجيل الدخول مرة أخرى"

val moshi: Moshi = Moshi.Builder().build()
val jsonAdapter = moshi.adapter<Any>(Object::class.java).serializeNulls()
/** Reads JSON as maps and lists; whole numbers come back as Long (Moshi reads every number as Double). */
fun readJson(text: String): Any? = wholeNumbers(jsonAdapter.fromJson(text))

private fun wholeNumbers(value: Any?): Any? = when (value) {
    is Double -> if (value % 1.0 == 0.0 && Math.abs(value) < 1e15) value.toLong() else value
    is Map<*, *> -> value.entries.associateTo(LinkedHashMap()) { it.key.toString() to wholeNumbers(it.value) }
    is List<*> -> value.mapTo(ArrayList()) { wholeNumbers(it) }
    else -> value
}
