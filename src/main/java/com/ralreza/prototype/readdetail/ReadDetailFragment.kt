/*
 * Shows one reading item as a status line, a Submit button and a web view of the item's page,
 * stacked vertically. The arguments set by newInstance give the id, title and page url. On view
 * creation the fragment asks its presenter for the item's task, and Submit sends the same id. Each
 * answer replaces the status text, or the error text is shown when the request failed.
 */
package com.ralreza.prototype.readdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailFragment : BaseFragment(), ReadDetailContract.ReadDetailView {

    companion object {
        @JvmStatic
        fun newInstance(route: RouteProto.Route?, basicUrl: String?, id: Int, title: String?) = ReadDetailFragment().apply {
            arguments = Bundle()
            arguments.putString("arg_basic_url", basicUrl)
            arguments.putInt("arg_reading_item_id", id)
            arguments.putString("arg_reading_title", title)
        }
    }

    private val presenter = ReadDetailPresenterImpl(NetModel(), YHandler())
    internal lateinit var status: TextView
    internal lateinit var submit: Button
    internal lateinit var webView: WebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val id = arguments.getInt("arg_reading_item_id")
        activity.title = arguments.getString("arg_reading_title")
        status = TextView(activity)
        submit = Button(activity)
        submit.text = "Submit"
        submit.setOnClickListener { presenter.submit(id) }
        webView = WebView(activity)
        arguments.getString("arg_basic_url")?.let { webView.loadUrl(it) }
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        listOf(status, submit, webView).forEach { layout.addView(it) }
        // Attach comes before getTask so the handler has a listener when the answer arrives.
        presenter.attach(this)
        presenter.getTask(id)
        return layout
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    /**
     * Returns true after stepping back in the page's history; once there is none, it returns false
     * and leaves back to the activity.
     */
    override fun onBackPressed(): Boolean {
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    override fun onItem(item: ReadTaskProto.ReadingTask?, exception: Exception?) {
        status.text = item?.let { "Task ${it.id}: reward ${it.reward}" } ?: exception.toString()
    }

    override fun onTaskResponse(response: ReadTaskProto.SubmitTaskResponse?, exception: Exception?) {
        status.text = response?.let { "Submitted: reward ${it.reward}" } ?: exception.toString()
    }
}
