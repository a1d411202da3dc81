/*
 * Handle a caller keeps so it can cancel work it started earlier.
 */
package com.ralreza.prototype.network

fun interface Cancelable {
    fun cancel()
}
