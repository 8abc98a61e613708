/*
 * A file list for shared content that lets the user walk down into folders, open files, and sort
 * or filter the list. It sets the share flag and title, then passes its status view, refresh
 * layout and recycler to inherited fields of BaseOperationFragment. mPaths works as a folder stack
 * whose last entry is the folder being shown. A directory click pushes that folder, makes it
 * mCurrentFile and calls firstData. The sort and filter dialogs write their choice back into
 * mQuerySort or mQueryType before the list is reloaded or redrawn.
 */
package com.zh.thinnas.ui.activity.second

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseOperationFragment
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.ui.activity.FileTypeFilterUtils
import com.zh.thinnas.ui.adapter.AlbumCategoryAdapter
import com.zh.thinnas.ui.adapter.bean.BottomLabelEntity
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.FileTypeSortUtils
import com.zh.thinnas.utils.MarkUtils
import com.zh.thinnas.utils.OpenFileByFileTypeUtils
import com.zh.thinnas.utils.OperationUtil
import com.zh.thinnas.view.MultipleStatusView

class ShareListSecondFileFragment : BaseOperationFragment() {
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRecyclerView_album: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout

    init {
        // Set in init so the flag is already true before onCreate or any other lifecycle callback
        // runs.
        mIsShareFragment = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDefaultTitle = "分享"
    }

    override fun initView(view: View) {

        multipleStatusView = view.findViewById(R.id.multipleStatusView)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        mRecyclerView_album = view.findViewById(R.id.mRecyclerView_album)

        // A comma-separated list of all four kinds, so every type is shown until the filter dialog
        // replaces it.
        mQueryType = "picture,video,audio,file"

        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mRecyclerView = mRecyclerView_album

        // Seeds the folder stack with the starting folder, so onItemClick always has a last entry
        // to compare against.
        mPaths.add(mCurrentFile)

        // Runs last, after the inherited view fields above have been assigned.
        initRefreshLayout()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_album_list_category
    }

    override fun initCommonAdapterItemListener() {
        super.initCommonAdapterItemListener()
        val act: AppCompatActivity? = activity as? AppCompatActivity
        // The adapter is built only when the host is an AppCompatActivity; otherwise no adapter or
        // click listener is created here.
        if (act != null) {
            mCommonAdapter = AlbumCategoryAdapter(act, mDatas)
            (mCommonAdapter as? AlbumCategoryAdapter)?.setOnItemClickListener(object : AlbumCategoryAdapter.ItemClickListener {
                override fun onItemClick(data: FileBean, position: Int) {
                    if (CheckFileType.checkIsDir(data)) {
                        // Only descend when the clicked directory is not already the current one
                        if (mPaths != null && mPaths.size > 0 &&
                            data.fileId != mPaths[mPaths.size - 1].fileId
                        ) {
                            // With a stack of [root, A], clicking A again does nothing, while
                            // clicking B gives [root, A, B], makes B current and reloads.
                            mPaths.add(data)
                            mCurrentFile = data
                            firstData()
                        }
                    } else {
                        // Passes the whole list and the clicked position along with the item.
                        OpenFileByFileTypeUtils.openFile(act, mDatas,
                            position, true, data)
                    }
                }

                override fun onDelete(data: FileBean, position: Int) {
                    operateDelete(act, data, position)
                }

                override fun onMore(data: FileBean, position: Int) {
                    val labelList: List<BottomLabelEntity> = MarkUtils.splitMark(data)
                    // Chosen menu actions go to operateAll with scope "dir-file" and a one-item
                    // removal list, so only this entry is dropped from the list.
                    OperationUtil.showCategoryOperation(
                        act,
                        isDir = CheckFileType.checkIsDir(data),
                        isCollected = data.isCollected,
                        labelList = labelList,
                        labelAddListener = { labelADD: BottomLabelEntity, it -> operateAddLabel(data, it) },
                        labelDelListener = { labelBean: BottomLabelEntity, it ->
                            operateDeleteLabel(data, labelBean, it)
                        },
                        clickListener = {
                            operateAll(
                                it, act, data, position, "dir-file",
                                removeFlag = true, removeData = mutableListOf(data)
                            )
                        },
                        isAlbumCategory = true
                    )
                }
            })
        }
    }

    override fun operateSetting() {
        super.operateSetting()
        // The chosen key comes back as it: one block reorders mDatas through
        // handle_batch_hide_name_time_size_type, and the other stores the key in mQuerySort and
        // redraws the adapter.
        FileTypeSortUtils.sort_batch_hide_name_time_size_type(activity, mQuerySort, mDatas,
            false, { it ->
                coroutineHandData(this, {
                    FileTypeSortUtils.handle_batch_hide_name_time_size_type(it, mDatas, mCommonAdapter)
                }, {
                    mQuerySort = it
                    if (it == "hide category") {

                    }
                    mCommonAdapter?.notifyDataSetChanged()
                })
            })
    }

    override fun operateFileTypeFilter() {
        super.operateFileTypeFilter()
        FileTypeFilterUtils.filter_file_all_image_video_audio_file(activity, mQueryType, resources, {
            mQueryType = it
            // An empty selection is still stored, but it does not trigger a reload; any other
            // value reloads through firstData.
            if (mQueryType != "") {
                firstData()
            }
        })
    }
}
