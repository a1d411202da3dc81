/*
 * Lists reading items by title. On view creation the fragment attaches its presenter and asks for
 * the items, and onItems either fills the list or shows the error in a toast. Tapping a row opens
 * the detail screen with a Route whose data is that item's serialized bytes.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadTaskFragment : BaseFragment(), ReadTaskContract.ReadTaskView {

    companion object {
        @JvmStatic
        fun newInstance(route: RouteProto.Route?) = ReadTaskFragment()
    }

    private val presenter = ReadTaskPresenterImpl(NetModel(), YHandler())
    /**
     * Kept in the same order as the adapter rows, so a tapped position picks the matching item.
     */
    private var items: List<ReadTaskProto.ReadingItem> = emptyList()
    internal lateinit var listView: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        listView = ListView(activity)
        listView.setOnItemClickListener { _, _, position, _ ->
            ReadDetailActivity.start(activity, RouteProto.Route.newBuilder().setData(items[position].toByteString()).build())
        }
        presenter.attach(this)
        presenter.getItems()
        return listView
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    override fun onItems(items: List<ReadTaskProto.ReadingItem>?, exception: Exception?) {
        // A null list that comes with a null exception shows the text "null".
        if (items == null) return Toast.makeText(activity, exception.toString(), Toast.LENGTH_LONG).show()
        this.items = items
        listView.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, items.map { it.title })
    }
}
