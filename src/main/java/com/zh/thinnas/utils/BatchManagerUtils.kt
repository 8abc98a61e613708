/*
 * Opens BatchManagementActivity with a list of files for batch operations and hands the list over
 * as a sticky EventBus BatchManagerDatasBean. Both overloads prepare the list in the first block
 * given to coroutineHandData. In its trailing block they either start the activity and post the
 * event, or show a toast when no files are left. That path runs only when the activity is a
 * BaseActivity, while the unfiltered path starts the activity directly. Exceptions thrown inside
 * the try are reported to Bugly and printed.
 */
package com.zh.thinnas.utils

import android.app.Activity
import android.content.Intent
import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.BatchManagerDatasBean
import com.zh.thinnas.mvp.model.bean.AlbumPhotoEntity
import com.zh.thinnas.ui.activity.BatchManagementActivity
import org.greenrobot.eventbus.EventBus

object BatchManagerUtils {
    fun sendDatas(activity: Activity, datas: List<FileBean>, isFilterCategory: Boolean) {
        try {
            if (isFilterCategory) {
                // This is written in the work block and read in the trailing block, so it must
                // stay a var that both lambdas share.
                var filterDatas: List<FileBean> = emptyList()
                (activity as? BaseActivity)?.run {
                    coroutineHandData(this, {
                        filterDatas = datas.filter {
                            // Directories are dropped, so 2 folders and 3 files leave 3 files. A
                            // list holding only folders ends in the toast.
                            !CheckFileType.checkIsDir(it)
                        }
                    }) {
                        if (filterDatas.isNotEmpty()) {
                            activity.startActivity(
                                Intent(
                                    activity,
                                    BatchManagementActivity::class.java
                                )
                            )
                            // Sticky posting keeps the event after delivery, so a subscriber that
                            // registers once the started activity is up can still receive it.
                            EventBus.getDefault().postSticky(
                                BatchManagerDatasBean(
                                    filterDatas as? MutableList<FileBean>
                                )
                            )
                        } else {
                            activity.showToast("没有文件可选择")
                        }
                    }
                }

            } else {
                activity.startActivity(
                    Intent(
                        activity,
                        BatchManagementActivity::class.java
                    )
                )
                EventBus.getDefault().postSticky(
                    BatchManagerDatasBean(
                        datas as? MutableList<FileBean>
                    )
                )
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            e.printStackTrace()
        }

    }

    fun sendDatas(activity: Activity, datas: List<AlbumPhotoEntity>) {
        try {
            // Collects every album's files into one list, skipping albums with null data. For
            // example, one album with 3 files and one with null data give 3 files.
            val callback: MutableList<FileBean> = mutableListOf()
            (activity as? BaseActivity)?.run {
                coroutineHandData(this, {
                    datas.forEach {
                        val data = it.data ?: return@forEach
                        callback.addAll(data)
                    }
                }) {
                    if (callback.isNotEmpty()) {
                        activity.startActivity(
                            Intent(
                                activity,
                                BatchManagementActivity::class.java
                            )
                        )
                        EventBus.getDefault().postSticky(
                            BatchManagerDatasBean(
                                callback
                            )
                        )
                    } else {
                        activity.showToast("没有文件可选择")
                    }
                }
            }

        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            e.printStackTrace()
        }

    }
}
