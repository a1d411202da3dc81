/*
 * Declares the reading task presenter and view pair: getItems loads the list, and the view's
 * onItems receives either the items or an exception.
 */
package com.ralreza.prototype.readtask

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto

interface ReadTaskContract {
    interface ReadTaskPresenter : BasePresenter<ReadTaskView> {
        fun getItems()
    }

    interface ReadTaskView : BaseView<ReadTaskPresenter> {
        /**
         * 阅读项列表加载回调。
         */
        fun onItems(items: List<ReadTaskProto.ReadingItem>?, exception: Exception?)
    }
}
