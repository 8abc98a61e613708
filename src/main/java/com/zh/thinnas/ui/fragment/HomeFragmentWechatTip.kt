/*
 * Confirming the tip dialog opens WeChat through StartActivityUtils and ignores the passed value.
 */
package com.zh.thinnas.ui.fragment

import androidx.appcompat.app.AppCompatActivity
import com.zh.thinnas.utils.StartActivityUtils
import com.zh.thinnas.utils.TipInterface

class HomeFragmentWechatTip(private val act: AppCompatActivity) : TipInterface {
    override fun sureClick(value: String) {
        StartActivityUtils.openWechat(act)
    }

    /**
     * Cancel has no effect here.
     */
    override fun cancelClick() {
    }

}
