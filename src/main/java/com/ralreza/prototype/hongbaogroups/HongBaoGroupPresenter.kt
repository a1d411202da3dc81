/*
 * Loads HongBao groups and queries a group's right through NetModel, then passes each result to
 * the attached view. Each request's Cancelable is kept, and while it is set, another request of
 * the same kind is ignored. Callbacks do not call the view directly: they post a what code with a
 * result or exception to YHandler, and handleMessage dispatches it to the view and clears that
 * Cancelable; attach registers the presenter to receive these messages. detach calls removeAll on
 * the handler, cancels both requests and releases the view.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ResponseException
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.HongBaoProto.QueryRightRequest
import com.ralreza.prototype.data.proto.HongBaoProto.QueryRightResponse
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoGroupPresenter(private val netModel: NetModel, private val handler: YHandler) : HongBaoGroupContact.Presenter {

    private var view: HongBaoGroupContact.View? = null

    private var getGroupCancelable: Cancelable? = null
    private var queryRightCancelable: Cancelable? = null

    override fun getGroupList() {
        // One group-list request at a time; calls while one is pending are dropped until
        // handleMessage or detach clears this.
        if (getGroupCancelable != null) {
            return
        }
        getGroupCancelable = netModel.request("hongBao/getGroupList", null, GetGroupListCallback())
    }
    override fun queryRight(group: HongBaoGroup) {
        // This uses the same one-at-a-time guard as getGroupList and is cleared when the
        // QueryRight message is handled.
        if (queryRightCancelable != null) {
            return
        }
        val request = QueryRightRequest.newBuilder().setId(group.id).build()
        // The callback keeps the group, so the result comes back as that group, possibly with its
        // right filled in.
        queryRightCancelable = netModel.request("hongBao/qiangWenHao", request.toByteArray(), QueryRightCallback(group))
    }
    override fun attach(view: HongBaoGroupContact.View) {
        this.view = view
        handler.setListener(this)
    }
    override fun detach() {
        handler.removeAll()
        getGroupCancelable?.cancel()
        queryRightCancelable?.cancel()
        view = null
        getGroupCancelable = null
        queryRightCancelable = null
    }
    override fun handleMessage(msg: Message) {
        // With no view attached, the message is ignored; detach has already cleared both
        // Cancelables.
        val v = view ?: return
        when (msg.what) {
            GetGroupList -> {
                val obj = msg.obj
                if (obj is Exception) {
                    v.onGroupList(null, obj)
                } else if (obj is List<*>) {
                    v.onGroupList(obj as List<HongBaoGroup>, null)
                }
                // This is cleared even when obj is neither type, such as a null exception from
                // onFailure, so a new request is allowed again.
                getGroupCancelable = null
            }
            QueryRight -> {
                val obj = msg.obj
                if (obj is Exception) {
                    v.onQueryRight(null, obj)
                } else if (obj is HongBaoGroup) {
                    v.onQueryRight(obj, null)
                }
                queryRightCancelable = null
            }
        }
    }
    inner class GetGroupListCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Code 1 means success here; any other code becomes a ResponseException.
            if (code == 1) {
                try {
                    val result = ArrayList<HongBaoGroup>()
                    val groupList = HongBaoGroup.HongBaoGroupList.parseFrom(data)
                    // Expiry is turned into seconds left from now
                    val now = (System.currentTimeMillis() / 1000L).toInt()
                    for (group in groupList.groupsList) {
                        // For example, an expireTime of now + 90 becomes 90, and a time already
                        // passed gives a negative value.
                        result.add(group.toBuilder().setExpireTime(group.expireTime - now).build())
                    }
                    handler.sendMessage(GetGroupList, result)
                } catch (e: Exception) {
                    // A parse failure is reported the same way as a network failure.
                    onFailure(e)
                }
            } else {
                onFailure(ResponseException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.sendMessage(GetGroupList, e)
        }
    }
    inner class QueryRightCallback(private val group: HongBaoGroup) : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Code 0 carries a QueryRightResponse that is set as the group's right; code 1 returns
            // the group unchanged; other codes fail.
            when (code) {
                0 -> {
                    handler.sendMessage(QueryRight, group.toBuilder().setRight(QueryRightResponse.parseFrom(data)).build())
                }
                1 -> {
                    handler.sendMessage(QueryRight, group)
                }
                else -> {
                    onFailure(ResponseException(code, msg))
                }
            }
        }

        override fun onFailure(e: Exception?) {
            handler.sendMessage(QueryRight, e)
        }
    }
    companion object {

        /**
         * These what codes tell handleMessage which view method and which Cancelable a message
         * belongs to.
         */
        private const val GetGroupList = 1
        private const val QueryRight = 2

    }
}
