/*
 * Replaces the new-device list with the items of an AdBeanList. When item is null, the old entries
 * are kept.
 */
package com.zh.thinnas.ui.fragment

import com.zh.thinnas.mvp.model.bean.AdBeanList

internal class HomeFragmentNewDeviceUpdate(private val list: AdBeanList, private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        list.item?.let {
            fragment.mDatasNewDevice.clear()
            fragment.mDatasNewDevice.addAll(it)
        }
    }

}
