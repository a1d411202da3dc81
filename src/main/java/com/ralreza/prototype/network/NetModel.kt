/*
 * Each call starts its own thread, and the callbacks run on that thread, so callers must pass
 * results to the UI thread themselves. The cacheKey passed on is always null.
 */
package com.ralreza.prototype.network

import com.ralreza.prototype.data.proto.NetProto
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Posts data to the server address (the "prototype.server" setting) plus path on a background thread;
 * the answer or the exception reaches the callback unless canceled.
 */
class NetModel {

    fun request(path: String, data: ByteArray?, callback: NetCallback): Cancelable {
        val canceled = AtomicBoolean()
        // Read on every call, so changing the property redirects later requests.
        val server = System.getProperty("prototype.server", "http://127.0.0.1:8080/")
        Thread {
            try {
                val connection = URL(server + path).openConnection() as HttpURLConnection
                connection.doOutput = true
                // A null body is sent as zero bytes.
                connection.outputStream.use { it.write(data ?: ByteArray(0)) }
                val response = connection.inputStream.use { NetProto.Response.parseFrom(it) }
                if (!canceled.get()) callback.onSuccess(response.code, response.msg, response.data.toByteArray(), null)
            } catch (e: Exception) {
                if (!canceled.get()) callback.onFailure(e)
            }
        }.start()
        // Cancel only hides the outcome; the connection still runs to its end.
        return Cancelable { canceled.set(true) }
    }
}
