/*
 * Declares the reading detail presenter and view pair: the presenter fetches or submits a task by
 * id, and the view receives each result together with an exception.
 */
package com.ralreza.prototype.readdetail

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto

interface ReadDetailContract {
    interface ReadDetailPresenter : BasePresenter<ReadDetailView> {
        fun getTask(id: Int)
        fun submit(id: Int)
    }

    interface ReadDetailView : BaseView<ReadDetailPresenter> {
        fun onItem(item: ReadTaskProto.ReadingTask?, exception: Exception?)
        fun onTaskResponse(response: ReadTaskProto.SubmitTaskResponse?, exception: Exception?)
    }
}
