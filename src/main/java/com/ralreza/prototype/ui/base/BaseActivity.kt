/*
 * Base activity that reads a serialized Route from its intent and adds fragments over the whole
 * content area.
 */
package com.ralreza.prototype.ui.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.ralreza.prototype.data.proto.RouteProto

open class BaseActivity : FragmentActivity() {

    /** The route in the intent, null when it carries none. */
    protected val route: RouteProto.Route?
        get() = intent.getByteArrayExtra("arg_base_route")?.let { RouteProto.Route.parseFrom(it) }

    fun showFragment(fragment: Fragment) {
        // This adds rather than replaces, so a second call stacks another fragment.
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }
}
