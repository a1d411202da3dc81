/*
 * Receives a request's decoded answer, or the exception that stopped it.
 */
package com.ralreza.prototype.network

interface NetCallback {
    fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?)
    fun onFailure(e: Exception?)
}
