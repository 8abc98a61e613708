/*
 * Shows the share category listing as a fragment built on BaseOperationFragment. It hands its
 * layout's status view, refresh layout and list to the base class fields, sets a query type that
 * covers both directories and files, and pushes a "Share" path entry before setting up refresh. An
 * AlbumCategoryAdapter over mDatas handles taps: a folder is pushed onto mPaths and reloaded
 * through firstData, and any other item is opened. The more and delete actions go to the base
 * class's label and operation helpers. Sorting reorders mDatas through coroutineHandData, then
 * stores the new order and redraws the adapter.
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
import com.zh.thinnas.ui.adapter.AlbumCategoryAdapter
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.FileTypeSortUtils
import com.zh.thinnas.utils.MarkUtils
import com.zh.thinnas.utils.OpenFileByFileTypeUtils
import com.zh.thinnas.utils.OperationUtil
import com.zh.thinnas.view.MultipleStatusView

class ShareListSecondCategoryFragment : BaseOperationFragment() {

    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView_album: RecyclerView

    init {
        // Set in the initializer, so the flag is already true before any lifecycle callback of the
        // base class runs.
        mIsShareFragment = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned after super.onCreate, so this title replaces any default the base class sets
        // there.
        mDefaultTitle = "分享"
    }

    override fun initView(view: View) {
        multipleStatusView = view.findViewById(R.id.multipleStatusView)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        mRecyclerView_album = view.findViewById(R.id.mRecyclerView_album)

        // A comma-separated list of the folder kinds and file kinds this listing asks for.
        mQueryType = "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio"
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mRecyclerView = mRecyclerView_album
        // Records mCurrentFile under the "Share" label as the first category path entry.
        categoryPathAdd(mCurrentFile, "Share")
        initRefreshLayout()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_album_list_category
    }

    override fun initCommonAdapterItemListener(){
        // The base listeners are set up first, and then mCommonAdapter is replaced. If the host is
        // not an AppCompatActivity, no adapter is built.
        super.initCommonAdapterItemListener()
        (activity as? AppCompatActivity)?.let { activity ->
            mCommonAdapter = AlbumCategoryAdapter(activity, mDatas)
            (mCommonAdapter as? AlbumCategoryAdapter)?.setOnItemClickListener(object : AlbumCategoryAdapter.ItemClickListener{
                override fun onItemClick(data: FileBean, position: Int) {
                    if (CheckFileType.checkIsDir(data)) {
                        // With an empty path stack there is no current folder to compare against,
                        // so the tap is ignored.
                        if (mPaths == null || mPaths.size <= 0) {
                            return
                        }
                        // Only descend when the clicked folder isn't already the current one
                        val fileBean = mPaths[mPaths.size - 1]
                        // For example, with mPaths [Share, A], tapping A again does nothing, while
                        // tapping B makes it [Share, A, B] and reloads.
                        if (fileBean.fileId != data.fileId) {
                            mPaths.add(data)
                            mCurrentFile = data
                            firstData()
                        }
                    } else {
                        // The full list and the tapped position are passed along with the item
                        // itself.
                        OpenFileByFileTypeUtils.openFile(activity, mDatas, position, true, data)
                    }
                }

                override fun onMore(data: FileBean, position: Int) {
                    // The item's marks are split into a list that feeds the label entries of the
                    // popup.
                    val dataList = MarkUtils.splitMark(data)
                    OperationUtil.showCategoryOperation(activity, CheckFileType.checkIsDir(data), data.isCollected, dataList, { text, pop ->
                        operateAddLabel(data, pop)
                    }, { text, pop ->
                        operateDeleteLabel(data, text, pop)
                    },
                        {
                            // The chosen operation goes to operateAll with the "dir-file" type,
                            // and this item is passed for removal from the list.
                            operateAll(it, activity, data, position,
                                "dir-file",
                                removeFlag = true, removeData = mutableListOf(data))
                        }, true)
                }

                override fun onDelete(data: FileBean, position: Int) {
                    operateDelete(activity, data, position)
                }
            })
        }
    }

    override fun operateSetting() {
        super.operateSetting()
        FileTypeSortUtils.sort_batch_hide_name_time_size_type(activity, mQuerySort, mDatas, false) { sort->
            coroutineHandData(this@ShareListSecondCategoryFragment,{FileTypeSortUtils.handle_batch_hide_name_time_size_type(sort, mDatas, mCommonAdapter)},{
                // The sort is stored and the adapter redrawn only in the completion callback,
                // after mDatas has been reordered.
                mQuerySort = sort
                mCommonAdapter?.notifyDataSetChanged()
            })
        }
    }
}
