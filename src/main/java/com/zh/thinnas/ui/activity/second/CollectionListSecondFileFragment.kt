/*
 * Shows collected files in a refreshable list, using the state it shares with
 * BaseOperationFragment. initView hands the layout's status view, refresh layout and list to the
 * base fields and seeds the folder path with the current file. initCommonAdapterItemListener then
 * sets up an AlbumCategoryAdapter over mDatas. Its callbacks send delete, label and "more" actions
 * to the base operate methods. Tapping a folder pushes it onto mPaths and reloads through
 * firstData, while tapping a file opens it. The sort and type-filter menus rewrite mQuerySort or
 * mQueryType and then refresh the list.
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
import com.zh.thinnas.ui.adapter.BottomLableAdapter
import com.zh.thinnas.ui.adapter.bean.BottomLabelEntity
import com.zh.thinnas.ui.adapter.bean.OperationEntity
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.FileTypeSortUtils
import com.zh.thinnas.utils.MarkUtils
import com.zh.thinnas.utils.OpenFileByFileTypeUtils
import com.zh.thinnas.utils.OperationUtil
import com.zh.thinnas.view.MultipleStatusView

class CollectionListSecondFileFragment : BaseOperationFragment() {
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView_album: androidx.recyclerview.widget.RecyclerView

    init {
        // Set in init so the flag already holds during construction, before any lifecycle callback
        // of the base class runs.
        mIsCollectionFragment = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDefaultTitle = "收藏"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_album_list_category
    }

    override fun initView(view: View) {
        multipleStatusView = view.findViewById(R.id.multipleStatusView)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        mRecyclerView_album = view.findViewById(R.id.mRecyclerView_album)

        // The default query covers all four kinds as one comma-joined string,
        // "picture,video,audio,file".
        mQueryType = "picture" + "," + "video" + "," + "audio" + "," + "file"
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mRecyclerView = mRecyclerView_album
        // The path stack starts with the current file, so onItemClick has a top folder to compare
        // a tapped folder against.
        mPaths.add(mCurrentFile)

        initRefreshLayout()
    }

    override fun initCommonAdapterItemListener() {
        super.initCommonAdapterItemListener()
        // With no AppCompatActivity host, no adapter or listener is installed.
        val act = activity as? AppCompatActivity ?: return

        mCommonAdapter = AlbumCategoryAdapter(act, mDatas)
        (mCommonAdapter as? AlbumCategoryAdapter)?.setOnItemClickListener(object : AlbumCategoryAdapter.ItemClickListener {
            override fun onDelete(data: FileBean, position: Int) {
                operateDelete(act, data, position)
            }

            override fun onMore(data: FileBean, position: Int) {
                val split = MarkUtils.splitMark(data)
                // The sheet gets the item's folder flag, its collected state and its split marks.
                // The last callback passes removeFlag and the item itself as removeData to
                // operateAll.
                OperationUtil.showCategoryOperation(act, CheckFileType.checkIsDir(data), data.isCollected, split, { labelADD: BottomLabelEntity, adapter: BottomLableAdapter ->
                    operateAddLabel(data, adapter)
                }, { labelDel: BottomLabelEntity, adapter: BottomLableAdapter ->
                    operateDeleteLabel(data, labelDel, adapter)
                }, { it1: OperationEntity ->
                    operateAll(it1, act, data, position, "dir-file", removeFlag = true, removeData = mutableListOf(data))
                }, true)
            }

            override fun onItemClick(data: FileBean, position: Int) {
                if (CheckFileType.checkIsDir(data)) {
                    // Enter the folder unless it is already the current one
                    if (mPaths.size > 0) {
                        val currentFolder = mPaths.get(mPaths.size - 1)
                        // Folders are compared by fileId, so tapping the folder already on top
                        // neither pushes a duplicate nor reloads. If mPaths is empty, the tap does
                        // nothing.
                        if (currentFolder.fileId != data.fileId) {
                            mPaths.add(data)
                            // mCurrentFile is updated before firstData, so the reload starts from
                            // the tapped folder.
                            mCurrentFile = data
                            firstData()
                        }
                    }
                } else {
                    // Passes the whole list with the tapped position, not only the item.
                    OpenFileByFileTypeUtils.openFile(act, mDatas, position, true, data)
                }
            }
        })
    }

    override fun operateSetting() {
        super.operateSetting()
        // The chosen option s is first applied to mDatas by the first lambda. The second lambda
        // stores it in mQuerySort and refreshes the list. Both of its branches notify the full
        // adapter.
        FileTypeSortUtils.sort_batch_hide_name_time_size_type(activity, mQuerySort, mDatas, false) { s: String ->
            this.coroutineHandData(this, { FileTypeSortUtils.handle_batch_hide_name_time_size_type(s, mDatas, mCommonAdapter) }, {
                mQuerySort = s
                if (s == "hide category") {
                    mCommonAdapter?.notifyDataSetChanged()
                } else {
                    mCommonAdapter?.notifyDataSetChanged()
                }
            })
        }
    }

    override fun operateFileTypeFilter() {
        super.operateFileTypeFilter()
        FileTypeFilterUtils.filter_file_all_image_video_audio_file(activity, mQueryType, resources) {
            mQueryType = it
            // An empty selection still overwrites mQueryType but skips the reload.
            if (mQueryType != "") {
                firstData()
            }
        }
    }
}
