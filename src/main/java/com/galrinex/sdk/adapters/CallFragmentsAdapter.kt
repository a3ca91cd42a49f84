/*
 * Backs a view pager with a given list of call fragments and maps each instantiated page position
 * to its fragment, so the live instance of a page can be looked up.
 */
package com.galrinex.sdk.adapters

import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.util.SparseArray
import android.view.ViewGroup
import com.galrinex.sdk.fragments.CallFragment

class CallFragmentsAdapter(fm: FragmentManager, val callFragments: List<CallFragment>) : FragmentStatePagerAdapter(fm) {
    private val mFragments = SparseArray<CallFragment>()

    override fun getCount(): Int = callFragments.size

    override fun getItem(position: Int): CallFragment = callFragments[position]

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as CallFragment
        // Paired with the removal in destroyItem, so the map holds only pages that currently
        // exist.
        mFragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        mFragments.remove(position)
        super.destroyItem(container, position, `object`)
    }

    fun getCurrentFragment(position: Int): CallFragment? {
        return mFragments[position]
    }

    /**
     * Returning POSITION_NONE makes the pager recreate every page whenever notifyDataSetChanged is
     * called.
     */
    override fun getItemPosition(item: Any): Int = POSITION_NONE
}
