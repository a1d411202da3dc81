/*
 * Shows groups as a list. On view creation the fragment attaches its presenter and asks for the
 * group list, and tapping a row asks about that group's right. Answers come back through the two
 * View callbacks, which either fill the list or show a toast with the text or the error; the
 * presenter is detached on destroy.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment

object HongBaoGroupFragmentFactory {
    /**
     * The route argument is ignored, and every call gives a new fragment.
     */
    fun create(route: RouteProto.Route?): BaseFragment = HongBaoGroupFragment()
}

class HongBaoGroupFragment : BaseFragment(), HongBaoGroupContact.View {

    private val presenter = HongBaoGroupPresenter(NetModel(), YHandler())
    /**
     * Kept in the same order as the adapter rows, so a tapped position indexes the matching group.
     */
    private var groups: List<HongBaoGroup> = emptyList()
    internal lateinit var listView: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        listView = ListView(activity)
        listView.setOnItemClickListener { _, _, position, _ -> presenter.queryRight(groups[position]) }
        presenter.attach(this)
        presenter.getGroupList()
        return listView
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    override fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?) {
        if (groups == null) return show(exception.toString())
        this.groups = groups
        listView.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, groups.map(::describe))
    }

    override fun onQueryRight(group: HongBaoGroup?, exception: Exception?) = show(group?.let(::describe) ?: exception.toString())

    /**
     * For example, name Family with expireTime 95 and a right of 88 gives "Family: 95s left, right
     * granted: 88".
     */
    private fun describe(group: HongBaoGroup) =
        "${group.name}: ${group.expireTime}s left" + if (group.hasRight()) ", right granted: ${group.right.amount}" else ""

    private fun show(text: String) = Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
}
