/*
 * Base fragment that calls the subclass's init each time its view has been created.
 */
package com.torberix.tiktokdownloadvideo.base

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    abstract fun init()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
    }
}
