/*
 * Holds a bottom navigation bar that switches its content area between an orders map and an orders
 * list. The switch uses the child fragment manager. Both children are the shared instances taken
 * from their companions when this fragment is built. Selecting the list item in onViewCreated
 * fires the listener, so the list is the first page shown. Every switch replaces the content and
 * goes onto the back stack.
 */
package com.galderex.android.belladelegator.ui.fragment

import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.galderex.android.belladelegator.BaseFragment
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.ui.fragment.orders.GalderexOrdersListFragment
import com.galderex.android.belladelegator.ui.fragment.orders.GalderexOrdersMapFragment

class GalderexHostOrdersFragment : BaseFragment() {
    /**
     * Holds one shared host object, which the companion exposes lazily as instance.
     */
    object Holder { val instance = GalderexHostOrdersFragment() }
    private var navigation: BottomNavigationView? = null
    private val ordersMapFragment = GalderexOrdersMapFragment.instance
    private val ordersListFragment =  GalderexOrdersListFragment.instance


    companion object {
        val instance: GalderexHostOrdersFragment by lazy { Holder.instance }
    }

    /**
     * Returns true only when a fragment is swapped in. Tapping the page already shown returns
     * false, so no new transaction or back stack entry is made.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.orders_map -> {
                    if (!ordersMapFragment.isAdded) {
                        commitFT(ordersMapFragment)
                        return true
                    }
                    return false
                }
                R.id.orders_list -> {
                    if (!ordersListFragment.isAdded) {
                        commitFT(ordersListFragment)
                        return true
                    }
                    return false
                }
            }
            return false
        }
    }

    /**
     * Replaces whatever is in R.id.content with the given fragment.
     */
    private fun commitFT(fragment: Fragment){
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.content, fragment)
        // With an unnamed back stack entry, Back returns to the page shown before.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_galderex_host_orders, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navigation = view.findViewById(R.id.navigation)
        navigation!!.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // Setting the selected id runs the listener above, so this line loads the list page.
        navigation!!.selectedItemId = R.id.orders_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
}
