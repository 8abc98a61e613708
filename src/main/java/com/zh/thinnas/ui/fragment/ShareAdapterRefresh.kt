/*
 * Function object that tells HomeFragment's share adapter its data changed, and does nothing while
 * the adapter is null.
 */
package com.zh.thinnas.ui.fragment

class ShareAdapterRefresh(private val homeFragment: HomeFragment) : ()->Unit {

    override fun invoke() {
        if (homeFragment.mShareAdapter != null) {
            homeFragment.mShareAdapter!!.notifyDataSetChanged();
        }
    }
}
