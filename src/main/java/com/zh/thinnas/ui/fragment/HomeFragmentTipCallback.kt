/*
 * Confirming opens the fragment's password input for the given DeviceActiveBean. Cancelling shows
 * a one-button notice asking the user to replace the failed disk with one of equal or larger
 * capacity.
 */
package com.zh.thinnas.ui.fragment

import androidx.appcompat.app.AppCompatActivity
import com.zh.thinnas.db.bean.DeviceActiveBean
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.TipInterface

class HomeFragmentTipCallback(
    private val act: AppCompatActivity,
    private val fragment: HomeFragment,
    private val bean: DeviceActiveBean
) : TipInterface {
    /**
     * The value passed in is not used.
     */
    override fun sureClick(value: String) {
        fragment.showInputPassword(act,bean)
    }

    override fun cancelClick() {
        DialogTipUtil.showTipMessageNoCancelDialog(
            act,
            "温馨提示",
            "请将故障硬盘替换为容量相同或更大的硬盘",
            "确定"
        )
    }

}
