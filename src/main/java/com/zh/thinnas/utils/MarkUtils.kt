/*
 * Turns a file's comma-separated user_mark string into label chips for a bottom bar, and opens a
 * text-input dialog whose entered value goes to FileOperateViewModel.doUserMark. The list from
 * splitMark always ends with a fixed "添加" chip. mark opens the dialog only while size is 4 or
 * less.
 */
package com.zh.thinnas.utils

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.zh.thinnas.R
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.ui.adapter.bean.BottomLabelEntity
import com.zh.thinnas.ui.viewmodel.FileOperateViewModel
import kotlin.random.Random

object MarkUtils {

    /**
     * 拆分标签，返回标签列表
     */
    fun splitMark(data: FileBean): List<BottomLabelEntity> {
        // A null user_mark makes split null, so the result holds only the add chip.
        val split = data.user_mark?.split(",")
        var newData = mutableListOf<BottomLabelEntity>()
        split?.forEach {
            if (it.isNotEmpty()) {
                // Inserting at index 0 reverses the stored order: "a,b" gives chips b, a, then the
                // add chip. Empty pieces from ",," or a trailing comma are skipped. Each call
                // picks colors at random, so a label's color can differ between calls.
                newData.add(
                    0,
                    BottomLabelEntity(
                        R.mipmap.icon_cancel,
                        it,
                        AppConstant.ALLCOLOR[Random.nextInt(AppConstant.ALLCOLOR.size)],
                        0
                    )
                )
            }
        }
        // 添加最后一个标签
        newData.add(
            BottomLabelEntity(
                R.mipmap.icon_mark_add,
                "添加",
                "909399",
                1
            )
        )
        return newData
    }

    /**
     * 标记签
     */
    fun mark(activity: Activity?, data: FileBean, size: Int, mPresenter: FileOperateViewModel) {
        // A size of 4 or less opens the dialog. A size of 5 or more only shows the limit toast.
        if (size <= 4) {
            activity?.let {
                DialogTipUtil.showTipInputDialog(
                    activity as? AppCompatActivity,
                    "文件标签",
                    "请输入",
                    20,
                    "取消", "确定",
                    object : TipInterface {
                        override fun sureClick(value: String) {
                            // The file is wrapped in a one-element array, and the value is passed
                            // exactly as typed.
                            mPresenter.doUserMark(arrayOf(data), value)
                        }

                        override fun cancelClick() {

                        }
                    })
            }
        } else {
            activity?.let {
                showToast(it, "最多4个标签")
            }
        }
    }
}
