package com.android.baselib.network.protocol

import com.google.gson.Gson
import java.util.Base64

/**
 * The arguments of one service call. build() gives the "data" header: the arguments as JSON in
 * UTF-8, then Base64, since header values must be ASCII and texts may be Chinese.
 */
open class RequestArgs(service: String, version_code: Int, os_type: String) {
    /**
     * A linked map keeps the insertion order, so service, version_code and os_type lead the JSON.
     */
    private val args = linkedMapOf<String, Any?>("service" to service, "version_code" to version_code, "os_type" to os_type)

    fun add(key: String, value: Any?) {
        // Adding an existing key replaces its value in place. Gson leaves null values out by
        // default.
        args[key] = value
    }

    open fun build(): String = Base64.getEncoder().encodeToString(Gson().toJson(args).toByteArray())
}

class BaseListInfo<T> {
    var list = ArrayList<T>()
}
