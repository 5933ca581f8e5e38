package com.weltarix.shopmanager.ui.fragment

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment's root view, which must exist (support 28's Fragment has no requireView).
 */
fun Fragment.requireView(): View {
    return view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
}
