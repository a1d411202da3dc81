/*
 * Screen that hosts the HongBao group fragment; start opens it and passes the optional route as
 * serialized bytes.
 */
package com.ralreza.prototype.hongbaogroups

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoGroupActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the activity is being recreated, so the fragment is only created
        // on first launch.
        if (savedInstanceState == null) {
            showFragment(HongBaoGroupFragmentFactory.create(route))
        }
    }

    companion object {
        fun start(context: Context, route: RouteProto.Route?) {
            val intent = Intent(context, HongBaoGroupActivity::class.java)
            route?.let { intent.putExtra("arg_base_route", it.toByteArray()) }
            context.startActivity(intent)
        }
    }

}
