/*
 * Queues messages from any thread on the main looper and hands each to whichever Callback was set
 * last; with none set, messages are dropped.
 */
package com.ralreza.library.base

import android.os.Handler
import android.os.Looper
import android.os.Message

/** Hands messages from any thread to the listener on the main thread. */
class YHandler : Handler(Looper.getMainLooper()) {

    interface Callback {
        fun handleMessage(msg: Message)
    }

    private var listener: Callback? = null

    fun setListener(listener: Callback) {
        this.listener = listener
    }

    /** Drops the messages not yet delivered. */
    fun removeAll() = removeCallbacksAndMessages(null)

    /**
     * Queues a pooled Message carrying what and obj on this handler.
     */
    fun sendMessage(what: Int, obj: Any?) = obtainMessage(what, obj).sendToTarget()

    override fun handleMessage(msg: Message) {
        listener?.handleMessage(msg)
    }
}
