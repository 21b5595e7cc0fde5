/*
 * Shows the about-us screen and opens one of two social-profile links, depending on which icon was
 * tapped. Both icons share this fragment as their click listener, and onClick tells them apart by
 * comparing the view with the stored ivTweeter. Like the dialog, it is a single lazily created
 * instance reached through instance.
 */
package com.galderex.android.belladelegator.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.galderex.android.belladelegator.BaseFragment
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.utils.Tools

class GalderexAboutUsFragment : BaseFragment(), View.OnClickListener {

    object Holder {
        val instance = GalderexAboutUsFragment()
    }

    companion object {
        val instance: GalderexAboutUsFragment by lazy { Holder.instance }
    }
    /**
     * Kept so onClick can tell which icon was tapped.
     */
    private var ivTweeter: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_galderex_about_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivTweeter = view.findViewById<ImageView>(R.id.ivTwitter)
        ivTweeter!!.setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivInsta).setOnClickListener (this)
    }

    override fun onClick(v: View?) {
        // Any click not on ivTweeter, which here means ivInsta, opens the second link; activity!!
        // requires the fragment to be attached.
        if (v == ivTweeter)
            Tools.openUrl("https://twitter.com/ExampleMaker",activity!!)
            else
            Tools.openUrl("https://www.instagram.com/examplemaker",activity!!)
    }
}
