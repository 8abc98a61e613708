/*
 * Like ShareAdapterRefresh, notifies mShareAdapter when it exists and otherwise does nothing.
 */
package com.zh.thinnas.ui.fragment

class ShareInfoAdapterRefresh(private val homeFragment: HomeFragment) : ()->Unit {

    override fun invoke() {
        if (homeFragment.mShareAdapter != null) {
            homeFragment.mShareAdapter!!.notifyDataSetChanged();
        }
    }

}
