/*
 * Feeds a ViewPager from a list of fragments, with optional titles. getItem and getCount read the
 * list directly, and getPageTitle returns an empty string when no titles were given. The
 * three-argument constructor goes through setFragments. setFragments removes the fragments of the
 * current list from the manager in one transaction, runs it at once, swaps in the new list and
 * notifies the pager.
 */
package com.zh.thinnas.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class BaseFragmentAdapter : FragmentStatePagerAdapter {

    private var fragmentList: List<Fragment>? = ArrayList()

    private var mTitles: List<String>? = null

    constructor(fragmentManager: FragmentManager, fragmentList: List<Fragment>) :
            super(fragmentManager) {
        this.fragmentList = fragmentList
    }

    override fun getItem(position: Int): Fragment {
        // position must be below the list size, or the lookup throws.
        return fragmentList!![position]
    }

    override fun getCount(): Int {
        return fragmentList!!.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        if (mTitles != null) {
            // The title list must have an entry for every page position.
            return mTitles!![position]
        }
        return ""
    }

    /**
     * @param fragmentManager
     * @param fragmentList
     * @param mTitles
     */

    constructor(
        fragmentManager: FragmentManager,
        fragmentList: List<Fragment>,
        mTitles: List<String>
    ) : super(fragmentManager) {
        this.mTitles = mTitles
        setFragments(fragmentManager, fragmentList, mTitles)
    }


    /**
     * 替换Fragment和Title
     */
    private fun setFragments(
        fm: FragmentManager,
        fragments: List<Fragment>,
        mTitles: List<String>
    ) {
        this.mTitles = mTitles
        // During construction fragmentList still holds the initial empty ArrayList, so the loop
        // removes nothing.
        if (fragmentList != null) {
            val ft = fm.beginTransaction()
            for (fragment in fragmentList!!) {
                ft.remove(fragment)
            }
            // commitAllowingStateLoss lets this run even after state is saved, and
            // executePendingTransactions applies the removals before the pager refreshes.
            ft.commitAllowingStateLoss()
            fm.executePendingTransactions()
        }
        fragmentList = fragments
        notifyDataSetChanged()
    }

}
