/*
 * Opens and hosts the reading task list screen. start launches the activity whether or not a route
 * is given, and attaches the route bytes only when it is non-null. onCreate adds ReadTaskFragment
 * only on first creation, so a recreated activity keeps its restored fragment.
 */
package com.ralreza.prototype.readtask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class ReadTaskActivity : BaseActivity() {
    companion object {

        /**
         * 跳转到阅读任务页面。
         */
        @JvmStatic
        fun start(context: Context?, route: RouteProto.Route?) {
            val intent = Intent(context, ReadTaskActivity::class.java)
            if (route != null) {
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            // With a null context the intent is built but nothing starts.
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            this.showFragment(ReadTaskFragment.newInstance(route))
        }
    }
}
