/*
 * Gives the home pager three pages; position 0 always returns the one HomeFileFragment kept in the
 * public filePage, while the other positions build a new fragment on each call.
 */
package com.ixvafen.scanner.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.core.MeFragment

/** Home's three pages: 0 documents, 1 scan tools, 2 me. */
class HomePagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    val filePage = HomeFileFragment()

    override fun getItemCount() = 3

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> filePage
        1 -> HomeScanFragment()
        else -> MeFragment()
    }
}
