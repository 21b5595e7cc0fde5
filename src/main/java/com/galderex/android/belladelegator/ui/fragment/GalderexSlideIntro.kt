/*
 * Shows one intro slide by inflating a layout whose resource id newInstance puts into the
 * fragment's arguments.
 */
package com.galderex.android.belladelegator.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A simple [Fragment] subclass.
 */
class GalderexSlideIntro : Fragment() {
    /**
     * Layout Resource ID
     */
    private var layoutResId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments or the key are missing, layoutResId stays 0.
        if (arguments != null && arguments!!.containsKey(ARG_LAYOUT_RES_ID))
            layoutResId = arguments!!.getInt(ARG_LAYOUT_RES_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutResId, container, false)
    }

    companion object {
        private val ARG_LAYOUT_RES_ID = "layoutResId"

        /**
         * Passing the id in an arguments Bundle keeps it when the system recreates the fragment
         * with no arguments constructor.
         */
        fun newInstance(layoutResId: Int): GalderexSlideIntro {
            val slide = GalderexSlideIntro()
            val args = Bundle()
            args.putInt(ARG_LAYOUT_RES_ID, layoutResId)
            slide.setArguments(args)
            return slide
        }
    }

}
