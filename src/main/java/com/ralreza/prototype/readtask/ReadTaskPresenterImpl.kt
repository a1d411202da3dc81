/*
 * Loads the reading item list over the network and delivers it to the attached view through a
 * handler. getItems sends the request. GetItemsCallback turns a status-1 response into the parsed
 * item list, and turns any other status or failure into an exception. It posts either one as
 * MSG_ITEMS_LOADED, and handleMessage passes it to onItems. attach must run first so the view and
 * the handler listener are set. detach clears pending messages.
 */
package com.ralreza.prototype.readtask

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ResponseException
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class ReadTaskPresenterImpl(val netModel: NetModel,
                            val handler: YHandler) :
        ReadTaskContract.ReadTaskPresenter,
        YHandler.Callback {
    companion object {
        // 消息类型：阅读项加载完成。
        private const val MSG_ITEMS_LOADED = 1
    }

    private var view: ReadTaskContract.ReadTaskView? = null

    override fun attach(view: ReadTaskContract.ReadTaskView) {
        this.view = view
        handler.setListener(this)
    }

    /**
     * 获取阅读项列表。
     */
    override fun getItems() {
        netModel.request("reading/getItems", null, GetItemsCallback())
    }

    override fun handleMessage(msg: Message) {
        // Messages that arrive while no view is attached are dropped.
        val view = this.view ?: return
        when (msg.what) {
        // 阅读项加载完成。
            MSG_ITEMS_LOADED -> {
                // The payload's runtime type picks the branch, so a null payload from
                // onFailure(null) matches neither branch and the view gets no callback.
                if (msg.obj is Exception) {
                    view.onItems(null, msg.obj as Exception)
                } else if (msg.obj is List<*>) {
                    view.onItems(msg.obj as List<ReadTaskProto.ReadingItem>, null)
                }
            }
        }
    }

    override fun detach() {
        handler.removeAll()
    }

    inner class GetItemsCallback : NetCallback {

        override fun onSuccess(status: Int, msg: String?, response: ByteArray?, extra: String?) {
            // Only status 1 counts as success. For example, status 0 with message m is reported as
            // ResponseException(0, m).
            if (status == 1) {
                val itemList = ReadTaskProto.ReadingItem.ReadingItemList.parseFrom(response)
                // Results go through handler rather than straight to the view, so the view is
                // reached only from handleMessage.
                handler.sendMessage(MSG_ITEMS_LOADED, itemList.itemsList)
            } else {
                onFailure(ResponseException(status, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.sendMessage(MSG_ITEMS_LOADED, e)
        }
    }
}
