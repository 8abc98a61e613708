/*
 * Shows a two-button tip dialog on the given activity through DialogTipUtil; neither the confirm
 * nor the cancel callback takes any action.
 */
package com.zh.thinnas.utils

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.presenter.BasePresenter

object CollectionUtils {


    fun collection(activity: Activity?, data: FileBean, mPresenter: BasePresenter) {
        // A null activity shows nothing, and an activity that is not an AppCompatActivity reaches
        // DialogTipUtil as null through the safe cast.
        if (activity != null) {
            DialogTipUtil.showTipMessageDialog(
                activity as? AppCompatActivity,
                "收藏成功", "您可在[收藏 ]相册中查看",
                "取消", "确定",
                object : TipInterface {
                    override fun sureClick(value: String) {

                    }

                    /**
                     * 取消
                     */
                    override fun cancelClick() {

                    }
                })
        }


    }


}
