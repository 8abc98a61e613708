/*
 * Shows a refreshable list of video files and folders, browsed as a stack of folders. initView
 * points the base fragment's query settings and views at this screen and seeds the folder stack
 * with the current folder. The adapter hook builds an AVAdapter whose taps either push a folder
 * and reload or open a file. onBackPressed pops that same stack, and operateSetting re-sorts the
 * loaded list in place.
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
import com.zh.thinnas.ui.adapter.AVAdapter
import com.zh.thinnas.ui.adapter.BottomLableAdapter
import com.zh.thinnas.ui.adapter.bean.BottomLabelEntity
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.FileTypeSortUtils
import com.zh.thinnas.utils.FileUtils
import com.zh.thinnas.utils.MarkUtils
import com.zh.thinnas.utils.OperationUtil
import com.zh.thinnas.view.MultipleStatusView

/**
 * AV视频文件列表:只有普通文件夹，没有分类文件夹
 */
class AVVideoListSecondAllVideoFragment : BaseOperationFragment() {
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView_av: RecyclerView


    override fun initView(view: View) {
        multipleStatusView =  view.findViewById(R.id.multipleStatusView)
        mRefreshLayout =  view.findViewById(R.id.mRefreshLayout)
        mRecyclerView_av =  view.findViewById(R.id.mRecyclerView_av)

        // These query settings are set before initRefreshLayout, so the base fragment sees video
        // mode and the whole-library query from the start.
        mQueryType = "video"
        mCurrentPageName = "AVVideoListSecondAllVideoFragment"
        mQueryDataBaseAll = true //所有视频
        mShowCreateCategory = false
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mRecyclerView = mRecyclerView_av
        // The starting folder is the stack's root, which is why onBackPressed only pops while more
        // than one entry remains.
        mPaths.add(mCurrentFile)
        initRefreshLayout()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_av
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDefaultTitle = "视频"
    }


    override fun initCommonAdapterItemListener() {
        super.initCommonAdapterItemListener()

        (activity as? AppCompatActivity)?.let {act->
            mCommonAdapter = AVAdapter(act,mDatas)
            (mCommonAdapter as? AVAdapter)?.apply {
                setOnItemClickListener(object : AVAdapter.ItemClickListener{
                    override fun onItemLongClick(data: FileBean, position: Int) {
                        // A long press opens the category menu; the label lambdas receive the
                        // pressed item, and the general operation passes that item as the single
                        // entry to remove.
                        OperationUtil.showCategoryOperation(act,
                            CheckFileType.checkIsDir(data),
                            data.isCollected,
                            MarkUtils.splitMark(data),
                            { labelADD: BottomLabelEntity, adapter: BottomLableAdapter ->
                                operateAddLabel(data,adapter)
                            },
                            { labelDel: BottomLabelEntity, adapter: BottomLableAdapter ->
                                operateDeleteLabel(data,labelDel,adapter)
                            }, { operation ->
                            operateAll(operation, act, data, position, "dir-video", removeFlag = true, removeData = mutableListOf(data))
                        })
                    }

                    override fun onItemClick(data: FileBean, position: Int) {
                        if (CheckFileType.checkIsDir(data)) {
                            if (mPaths.size > 0) {
                                // A folder is pushed only if it differs by fileId from the top of
                                // the stack, so tapping the already-open folder does not add a
                                // duplicate level.
                                mPaths[mPaths.size - 1].let { if (it.fileId!=(data.fileId)) {
                                    mPaths.add(data)
                                    mCurrentFile = data
                                    firstData()
                                } }
                            }
                        } else {
                            // Files open with the whole loaded list and the tapped position.
                            FileUtils.openSingleFile(act, data, position, mDatas)
                        }
                    }
                })
            }
        }
    }

    override fun operateSetting() {
        super.operateSetting()
        // The chosen sort is applied to mDatas off the caller, and only afterwards stored in
        // mQuerySort and shown, so the saved sort matches the list.
        FileTypeSortUtils.sort_batch_name_time_size_type(activity, mQuerySort, mDatas
        ) {sort ->
            coroutineHandData(this,this,{
                FileTypeSortUtils.handle_batch_name_time_size_type(sort,mDatas, mCommonAdapter)
            },{
                mQuerySort = sort
                mCommonAdapter?.notifyDataSetChanged()
            })
        }
    }

    ///回调处理
    override fun onBackPressed(className: String): Boolean {
        var isBackMain  =  false
        //多于一层时返回上一级目录
        if (mPaths.size > 1) {
            // Example: with the stack [root, A, B], B is dropped, A becomes current and is
            // reloaded, and false keeps the page open; with only [root] left, true lets the page
            // close.
            mPaths.removeAt(mPaths.size - 1)
            mPaths.lastOrNull()?.let { bean->
                //加载上一级目录的数据
                mCurrentFile = bean
                firstData()
            }
            isBackMain = false
        } else  {
            isBackMain = true ///默认退出当前activity页面
        }
        return isBackMain
    }
}
