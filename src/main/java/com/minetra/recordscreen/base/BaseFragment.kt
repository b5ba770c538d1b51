package com.minetra.recordscreen.base

import android.support.v4.app.Fragment
import android.view.View

/**
 * The app's fragments. Support 28's Fragment has no requireView(), so it is supplied here.
 */
open class BaseFragment : Fragment() {

    /**
     * The view made in onCreateView. Throws IllegalStateException before onCreateView and after
     * onDestroyView, when there is none.
     */
    fun requireView(): View =
        view ?: throw IllegalStateException("Fragment $this has no view: called before onCreateView or after onDestroyView")
}
