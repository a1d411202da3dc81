/*
 * Loads and submits reading tasks. Each request posts a TaskRequest with the id, and the network
 * thread's outcome travels as a Message through YHandler to handleMessage on the main thread,
 * which passes it to the attached view. The message's what tells the two requests apart, and its
 * obj holds either the parsed answer or an exception.
 */
package com.ralreza.prototype.readdetail

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ResponseException
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class ReadDetailPresenterImpl(val netModel: NetModel, val handler: YHandler) : ReadDetailContract.ReadDetailPresenter {
    companion object {
        private const val MSG_TASK_LOADED = 1
        private const val MSG_TASK_SUBMITTED = 2
    }

    private var view: ReadDetailContract.ReadDetailView? = null

    override fun attach(view: ReadDetailContract.ReadDetailView) {
        this.view = view
        handler.setListener(this)
    }

    override fun getTask(id: Int) = request("reading/getTask", id, MSG_TASK_LOADED) { ReadTaskProto.ReadingTask.parseFrom(it) }

    override fun submit(id: Int) = request("reading/submitTask", id, MSG_TASK_SUBMITTED) { ReadTaskProto.SubmitTaskResponse.parseFrom(it) }

    /** Status 1 parses the answer; any other status becomes a ResponseException. */
    private fun request(path: String, id: Int, what: Int, parse: (ByteArray?) -> Any) {
        netModel.request(path, ReadTaskProto.TaskRequest.newBuilder().setId(id).build().toByteArray(), object : NetCallback {
            // For example, code 2 with msg "task 1 is already submitted" becomes
            // ResponseException(2, that msg), and the view shows it as text.
            override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) =
                handler.sendMessage(what, if (code == 1) parse(data) else ResponseException(code, msg))

            override fun onFailure(e: Exception?) = handler.sendMessage(what, e)
        })
    }

    override fun handleMessage(msg: Message) {
        val view = this.view ?: return
        when (msg.what) {
            // The safe casts split obj so that exactly one argument is non-null; a null failure
            // passes null for both.
            MSG_TASK_LOADED -> view.onItem(msg.obj as? ReadTaskProto.ReadingTask, msg.obj as? Exception)
            MSG_TASK_SUBMITTED -> view.onTaskResponse(msg.obj as? ReadTaskProto.SubmitTaskResponse, msg.obj as? Exception)
        }
    }

    override fun detach() = handler.removeAll()
}
