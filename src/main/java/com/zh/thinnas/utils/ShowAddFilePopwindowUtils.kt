/*
 * Shows a drop-down menu under an anchor view with three actions: create a folder, upload, or
 * scan. Each row's click handler does its work and then dismisses the menu. Folder creation goes
 * through an input dialog to the view model, while upload and scan first notify the optional
 * listener and then open another activity. Nothing is shown when the activity is null or is not an
 * AppCompatActivity.
 */
package com.zh.thinnas.utils

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.example.zhouwei.library.CustomPopWindow
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.ui.activity.ScanActivity
import com.zh.thinnas.ui.activity.UploadActivity
import com.zh.thinnas.ui.viewmodel.FileOperateViewModel

object ShowAddFilePopwindowUtils {

    fun showAddFile(
        activity: Activity?,
        anchorView: View,
        mPresenter: FileOperateViewModel,
        fileId: String,
        fileType: String,
        uploadActivityIndex: Int,
        currentFile: FileBean? = null,
        listener: AddFilePopWindowInterface? = null
    ) {
        activity?.let { it as? AppCompatActivity }?.let { act ->
            val popWindow = CustomPopWindow.PopupWindowBuilder(act)
                .setView(R.layout.popwindow_add_file)
                .enableBackgroundDark(false)
                .enableOutsideTouchableDissmiss(true)
                .setBgDarkAlpha(0.5f)
                .setTouchable(true)
                .create()
            //创建文件夹
            popWindow.popupWindow.contentView.findViewById<LinearLayout>(R.id.ll_category)
                .setOnClickListener {
                    // The folder is created under fileId with the given fileType once the dialog
                    // is confirmed. The menu is dismissed as soon as the dialog opens, not when
                    // the dialog closes.
                    DialogTipUtil.showTipInputDialog(
                        act,
                        "新建文件夹",
                        "输入文件夹名(最多20个字)",
                        20,
                        "取消",
                        "确定",
                        object : TipInterface {
                            override fun sureClick(value: String) {
                                mPresenter.doCreateCategory(fileId, value, fileType)
                            }

                            override fun cancelClick() {

                            }
                        })
                    popWindow.dissmiss()
                }
            //上传
            popWindow.popupWindow.contentView.findViewById<LinearLayout>(R.id.ll_upload)
                .setOnClickListener {
                    // Upload needs a non-null current user, and the upload screen opens only when
                    // checkUserHasSpace returns false. In any other case the click just closes the
                    // menu and the listener is not called.
                    if (UrlConstant.user.value != null) {
                        if (!MyApplication.checkUserHasSpace(act)) {
                            listener?.sureClick()
                            UploadActivity.startActivity(
                                act,
                                uploadActivityIndex,
                                currentFile
                            )
                        }

                    }
                    popWindow.dissmiss()
                }
            //扫描
            popWindow.popupWindow.contentView.findViewById<LinearLayout>(R.id.ll_scan)
                .setOnClickListener {
                    // Unlike upload, scanning has no user check and no space check.
                    listener?.sureClick()
                    act.startActivity(
                        Intent(
                            act,
                            ScanActivity::class.java
                        )
                    )
                    popWindow.dissmiss()
                }
            // The menu is moved 166dp, converted to pixels, to the right of the anchor's left
            // edge, with no vertical offset.
            popWindow.showAsDropDown(anchorView, ScreenUtil.dp2px(166f), 0)
        }

    }

    interface AddFilePopWindowInterface {
        fun sureClick()
    }
}
