/*
 * Pairs the group view and presenter: the presenter fetches groups or queries a group's right, and
 * the view receives each result or an exception.
 */
package com.ralreza.prototype.hongbaogroups

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup

interface HongBaoGroupContact {

    interface View : BaseView<Presenter> {

        fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?)

        fun onQueryRight(group: HongBaoGroup?, exception: Exception?)

    }


    interface Presenter : BasePresenter<View> {

        fun getGroupList()

        fun queryRight(group: HongBaoGroup)

    }

}
