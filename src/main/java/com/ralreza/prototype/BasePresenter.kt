/*
 * Presenter contract: binds to a view of type T and takes YHandler callbacks.
 */
package com.ralreza.prototype

import com.ralreza.library.base.YHandler

interface BasePresenter<T> : YHandler.Callback {
    fun attach(view: T)
    fun detach()
}
