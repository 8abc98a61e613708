/*
 * Opens the image preview screens and hands each one the list to show plus the index to start at.
 * Methods that take FileBean data start PreviewNetworkActivity, and methods that take
 * TransferItemData start PreviewLocalActivity. Each then posts a sticky EventBus event wrapping
 * the list and index, and a sticky event stays available to a subscriber that registers after the
 * post. Filtering and flattening run inside BaseActivity.coroutineHandData: the first lambda
 * builds the list and the second lambda opens the screen from it. Where the current item is not
 * found in that list, the start index falls back to 0.
 */
package com.zh.thinnas.utils

import android.app.Activity
import android.content.Intent
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.FileImageDatasBean
import com.zh.thinnas.model.FileImageDatasLocalBean
import com.zh.thinnas.mvp.model.bean.AlbumPhotoEntity
import com.zh.thinnas.mvp.model.bean.AlbumPhotoLocalEntity
import com.zh.thinnas.mvp.model.bean.FileRandoms
import com.zh.thinnas.ui.activity.PreviewLocalActivity
import com.zh.thinnas.ui.activity.PreviewNetworkActivity
import com.zh.thinnas.utils.CheckFileType.checkIsImage
import org.greenrobot.eventbus.EventBus

object PreviewNetworkUtils {
    /**
     * 发送数据 查看网络图片详情
     */
    fun sendDatas(
        activity: Activity, datas: List<FileBean>,
        position: Int,
        isFilterCategory: Boolean,
        currentFileBean: FileBean,
        urlToFilePath: Boolean = false
    ) {
        // The Result of runCatching is not used, so an exception thrown while this block runs is
        // captured and dropped without telling the caller.
        runCatching {
            // When filtering, only items that pass checkIsImage are sent, and the start index is
            // recomputed from currentFileBean; `position` is ignored on this branch.
            if (isFilterCategory) {
                // Declared outside both lambdas so that the list assigned in the first lambda can
                // be read in the second.
                var filterDatas: List<FileBean> = mutableListOf()
                // If the activity is not a BaseActivity, the filter branch does nothing at all: no
                // screen opens and no toast is shown.
                if (activity is BaseActivity) {
                    activity.coroutineHandData({
                        filterDatas = datas.filter { file ->
                            if (urlToFilePath) {
                                // This writes into the caller's own FileBean objects before
                                // checkIsImage runs, so the image check sees the url value in
                                // filePath.
                                file.filePath = file.url
                            }
                            checkIsImage(file)
                        }
                    }, {
                        // An empty result opens no screen and posts no event; the user only gets a
                        // toast.
                        if (filterDatas.isNotEmpty()) {
                            activity.startActivity(
                                Intent(
                                    activity,
                                    PreviewNetworkActivity::class.java
                                )
                            )

                            if (currentFileBean != null) {
                                // indexOf matches by equals in the filtered list. Example: datas
                                // [a.txt, b.jpg, c.png] with current c.png filters to [b.jpg,
                                // c.png] and gives num 1. A current item that is not an image
                                // gives -1, which becomes 0 below.
                                val num = filterDatas.indexOf(currentFileBean)
                                // `as?` is a safe cast, so the event carries null instead of
                                // throwing if the filtered list is not a MutableList.
                                EventBus.getDefault()
                                    .postSticky(
                                        FileImageDatasBean(
                                            filterDatas as? MutableList<FileBean>, if (num == -1) {
                                                0
                                            } else {
                                                num
                                            }
                                        )
                                    )
                            } else {
                                EventBus.getDefault()
                                    .postSticky(FileImageDatasBean(filterDatas as? MutableList<FileBean>, 0))
                            }
                        } else {
                            showToast(activity, "没有文件可选择")
                        }

                    })
                }

            } else {
                activity.startActivity(
                    Intent(
                        activity,
                        PreviewNetworkActivity::class.java
                    )
                )
                // `position` is passed through unchecked and indexes the full unfiltered datas
                // list.
                EventBus.getDefault().postSticky(FileImageDatasBean(datas, position))
            }
        }
    }

    /**
     * 发送本地数据 查看本地图片详情
     */
    fun sendLocalDatasFilter(
        activity: Activity,
        datas: List<TransferItemData>,
        position: Int,
        isFilterCategory: Boolean,
        isFilterSuccess: Boolean = false,
        currentFileBean: TransferItemData,
    ) {
        runCatching {
            // With isFilterCategory false, the unfiltered list is sent with the given position.
            if (isFilterCategory) {
                // Declared outside the two lambdas so that the second lambda reads the list built
                // by the first.
                var filterDatas: List<TransferItemData> = mutableListOf()
                if (activity is BaseActivity) {
                    activity.coroutineHandData({
                        filterDatas =
                            datas.filter { checkIsImage(it) }
                        // The status filter runs after the image filter. It drops items whose
                        // status equals 2 only when isFilterSuccess is set.
                        if (isFilterSuccess) {
                            filterDatas = filterDatas.filter { it.status != 2 }

                        }
                    }, {
                        // Nothing left after both filters means a toast and no screen.
                        if (filterDatas.isNotEmpty()) {
                            activity.startActivity(
                                Intent(
                                    activity,
                                    PreviewLocalActivity::class.java
                                )
                            )
                            if (currentFileBean != null) {
                                // The index comes from the filtered list. A current item that was
                                // removed by either filter gives -1, which is replaced by 0.
                                val num = filterDatas.indexOf(currentFileBean)
                                EventBus.getDefault()
                                    .postSticky(
                                        FileImageDatasLocalBean(
                                            filterDatas as? MutableList<TransferItemData>, if (num == -1) {
                                                0
                                            } else {
                                                num
                                            }
                                        )
                                    )
                            } else {
                                EventBus.getDefault()
                                    .postSticky(FileImageDatasLocalBean(filterDatas as? MutableList<TransferItemData>, 0))
                            }
                        } else {
                            showToast(activity, "没有文件可选择")
                        }

                    })
                }
            } else {
                // This reuses the plain sender, so `position` refers to the unfiltered list.
                sendLocalDatas(activity, datas, position)
            }

        }
    }


    /**
     * 发送本地数据 查看本地图片详情
     */
    fun sendLocalDatas(
        activity: Activity, datas: List<TransferItemData>,
        position: Int
    ) {
        runCatching {
            activity.startActivity(Intent(activity, PreviewLocalActivity::class.java))
            // The screen is started first and the event is posted afterwards; because the post is
            // sticky, the screen can still receive it after it registers.
            EventBus.getDefault().postSticky(FileImageDatasLocalBean(datas as? MutableList<TransferItemData>, position))
        }
    }

    /**
     * Flattens every album group's data into one list in group order, without an image filter, and
     * opens the network preview at currentFileBean.
     */
    fun sendDatasAlbumTime(
        activity: Activity,
        datas: List<AlbumPhotoEntity>,
        currentFileBean: FileBean
    ) {
        runCatching {
            // Filled by the first lambda and read by the second lambda.
            var fileAllDatas = mutableListOf<FileBean>()
            if (activity is BaseActivity) {
                activity.coroutineHandData({
                    datas.forEach {
                        // A group with null data is skipped and adds nothing. Example: groups [[a,
                        // b], null, [c]] flatten to [a, b, c], and a current item c gives index 2.
                        if (it.data == null) {
                            return@forEach
                        }
                        fileAllDatas.addAll(it.data!!)
                    }
                }, {
                    // An empty flattened list, for example when every group had null data, shows
                    // the toast instead of opening a screen.
                    if (fileAllDatas.isNotEmpty()) {
                        activity.startActivity(
                            Intent(
                                activity,
                                PreviewNetworkActivity::class.java
                            )
                        )
                        if (currentFileBean != null) {
                            // A current item that is absent from every group gives -1 and the
                            // preview starts at 0.
                            val num = fileAllDatas.indexOf(currentFileBean)
                            EventBus.getDefault()
                                .postSticky(
                                    FileImageDatasBean(
                                        fileAllDatas, if (num == -1) {
                                            0
                                        } else {
                                            num
                                        }
                                    )
                                )
                        } else {
                            EventBus.getDefault()
                                .postSticky(FileImageDatasBean(fileAllDatas, 0))
                        }
                    } else {
                        showToast(activity, "没有文件可选择")
                    }

                })
            }

        }

    }

    /**
     * Local counterpart of sendDatasAlbumTime. It flattens AlbumPhotoLocalEntity groups into
     * TransferItemData and opens PreviewLocalActivity.
     */
    fun sendDatasLocalTime(
        activity: Activity,
        datas: List<AlbumPhotoLocalEntity>,
        currentFileBean: TransferItemData
    ) {
        runCatching {
            var fileAllDatas = mutableListOf<TransferItemData>()
            if (activity is BaseActivity) {
                activity.coroutineHandData({
                    // The os@ label makes the return below end only the current group's lambda, so
                    // the loop moves on to the next group.
                    datas.forEach os@{
                        if (it.data == null) {
                            return@os
                        }
                        fileAllDatas.addAll(it.data!!)
                    }
                }, {
                    if (fileAllDatas.isNotEmpty()) {
                        activity.startActivity(
                            Intent(
                                activity,
                                PreviewLocalActivity::class.java
                            )
                        )
                        if (currentFileBean != null) {
                            // The index is looked up by equals in the flattened list, with -1
                            // mapped to 0.
                            val num = fileAllDatas.indexOf(currentFileBean)
                            EventBus.getDefault()
                                .postSticky(
                                    FileImageDatasLocalBean(
                                        fileAllDatas, if (num == -1) {
                                            0
                                        } else {
                                            num
                                        }
                                    )
                                )
                        } else {
                            EventBus.getDefault().postSticky(
                                FileImageDatasLocalBean(
                                    fileAllDatas,
                                    0
                                )
                            )
                        }
                    } else {
                        // Shown only when no group contributed any item.
                        showToast(activity, "没有文件可选择")
                    }

                })
            }

        }
    }


    /**
     * Flattens each FileRandoms' items in order, skipping null items, and opens the network
     * preview without filtering by type.
     */
    fun sendDatasRandom(
        activity: Activity,
        datas: List<FileRandoms>,
        currentFileBean: FileBean
    ) {
        runCatching {
            var fileAllDatas = mutableListOf<FileBean>()
            if (activity is BaseActivity) {
                activity.coroutineHandData({
                    datas.forEach {
                        if (it.items == null) {
                            return@forEach
                        }
                        fileAllDatas.addAll(it.items!!)
                    }

                }, {
                    // The index is computed before the emptiness check. For an empty list, indexOf
                    // gives -1, which becomes 0, and that value is then unused because the toast
                    // path runs.
                    var position = fileAllDatas.indexOf(currentFileBean)
                    if (position == -1) {
                        position = 0
                    }
                    // Only a non-empty list reaches the screen; the event is posted after
                    // startActivity.
                    if (fileAllDatas.isNotEmpty()) {
                        activity.startActivity(
                            Intent(
                                activity,
                                PreviewNetworkActivity::class.java
                            )
                        )

                        EventBus.getDefault().postSticky(
                            FileImageDatasBean(
                                fileAllDatas, position
                            )
                        )
                    } else {
                        showToast(activity, "没有文件可选择")
                    }

                })

            }

        }
    }

    /**
     * Like sendDatasRandom, but each group's items are first reduced to images with checkIsImage.
     */
    fun sendDatasRandomFilter(
        activity: Activity,
        datas: List<FileRandoms>,
        currentFileBean: FileBean
    ) {
        runCatching {
            var fileAllDatas = mutableListOf<FileBean>()
            if (activity is BaseActivity) {
                activity.coroutineHandData({
                    datas.forEach {
                        // A null items list contributes an empty list, so that group adds nothing
                        // rather than failing.
                        fileAllDatas.addAll(it.items?.filter {
                            checkIsImage(
                                it
                            )
                        } ?: mutableListOf())
                    }
                }, {
                    // If currentFileBean was removed as a non-image, it is not found, and the
                    // preview starts at the first image in the list.
                    var position = fileAllDatas.indexOf(currentFileBean)
                    if (position == -1) {
                        position = 0
                    }

                    // When no group has any image, the user gets the toast instead of a screen.
                    if (fileAllDatas.isNotEmpty()) {
                        activity.startActivity(
                            Intent(
                                activity,
                                PreviewNetworkActivity::class.java
                            )
                        )
                        EventBus.getDefault().postSticky(
                            FileImageDatasBean(
                                fileAllDatas, position
                            )
                        )
                    } else {
                        // Same message as in the other senders, shown when the filtered and
                        // flattened list is empty.
                        showToast(activity, "没有文件可选择")
                    }

                })

            }

        }

    }
}
