/*
 * Hides the new-device section when its list is empty and shows it otherwise. It then asks the
 * adapter, if one is set, to redraw the rows.
 */
package com.zh.thinnas.ui.fragment

import android.view.View

internal class HomeFragmentNewDeviceRefresh(private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        if (fragment.mDatasNewDevice.size == 0) {
            fragment.space_new_device.visibility = View.GONE
        } else {
            fragment.space_new_device.visibility = View.VISIBLE
        }
        fragment.mHomeNewDeviceAdapter?.notifyDataSetChanged()
    }

}
