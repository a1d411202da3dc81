/*
 * Exception that carries a server status code along with its message text.
 */
package com.ralreza.prototype.exception

class ResponseException(val code: Int, msg: String?) : Exception(msg)
