/*
 * Fragment base whose back hook leaves back unhandled by default.
 */
package com.ralreza.prototype.ui.base

import android.support.v4.app.Fragment

open class BaseFragment : Fragment() {

    /** True when the screen handled back itself. */
    open fun onBackPressed(): Boolean = false
}
