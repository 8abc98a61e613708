/*
 * Handles taps on a new-device item: a non-empty adurl opens WebviewCommonActivity with the item's
 * title and that URL, otherwise a toast is shown on the home fragment.
 */
package com.zh.thinnas.ui.fragment

import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.zh.thinnas.db.bean.NewDeviceBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.ui.activity.WebviewCommonActivity
import com.zh.thinnas.ui.adapter.HomeNewDeviceAdapter

class HomeNewDeviceItemClickListener internal constructor(
        private val act: AppCompatActivity,
        private val homeFragment: HomeFragment
)
    : HomeNewDeviceAdapter.ItemClickListener {
    override fun onItemClick(data: NewDeviceBean, position: Int) {
        if (!TextUtils.isEmpty(data.adurl))
            WebviewCommonActivity.startActivity(act, data.title, data.adurl)
        else
            homeFragment.showToast("请关注其他最新产品")
    }
}
