/*
 * Opens and hosts the reading detail screen. start parses the route's payload as a ReadingItem and
 * puts the raw route bytes, plus that item's basic URL, id and title, into the intent. onCreate
 * passes those extras to ReadDetailFragment. onBackPressed lets the fragment in the content
 * container handle back first.
 */
package com.ralreza.prototype.readdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailActivity : BaseActivity() {
    companion object {

        /**
         * 跳转到阅读详情页面。
         */
        @JvmStatic
        fun start(context: Context?, route: RouteProto.Route?) {
            if (route != null) {
                try {
                    // If route.data does not parse as a ReadingItem, parseFrom throws and the
                    // empty catch means no activity is started.
                    val item = ReadTaskProto.ReadingItem.parseFrom(route.data)
                    val intent = Intent(context, ReadDetailActivity::class.java)
                    intent.putExtra("arg_base_route", route.toByteArray())
                    intent.putExtra("arg_basic_url", item.basicUrl)
                    intent.putExtra("arg_reading_item_id", item.id)
                    intent.putExtra("arg_reading_title", item.title)
                    context?.startActivity(intent)
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on first creation, because on recreation the fragment manager
        // restores the existing fragment.
        if (savedInstanceState == null) {
            // A missing item id arrives as 0.
            this.showFragment(ReadDetailFragment.newInstance(this.route, intent.getStringExtra("arg_basic_url"),
                    intent.getIntExtra("arg_reading_item_id", 0), intent.getStringExtra("arg_reading_title")))
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager?.findFragmentById(android.R.id.content) as? BaseFragment
        // The activity's own back handling runs when there is no BaseFragment in the content
        // container or when that fragment returns false.
        if (!(fragment?.onBackPressed() ?: false)) {
            super.onBackPressed()
        }
    }
}
