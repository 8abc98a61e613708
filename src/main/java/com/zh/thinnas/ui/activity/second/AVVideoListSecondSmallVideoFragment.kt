/*
 * Shows videos in the recommendation list, reusing the base fragment's refresh, status and list
 * handling. initView takes the three views from fragment_av and stores them, with the query
 * settings, in inherited fields. It then calls initRefreshLayout.
 * initCommonRandomAdapterItemListener puts a RandomAdapter over mDatasRandom in place. A tap on an
 * item goes to playback, and the more button opens a menu of category operations.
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
import com.zh.thinnas.ui.adapter.RandomAdapter
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.MarkUtils
import com.zh.thinnas.utils.OperationUtil
import com.zh.thinnas.utils.VideoNetworkUtils
import com.zh.thinnas.view.MultipleStatusView

/**
 * 视频页
 */
class AVVideoListSecondSmallVideoFragment : BaseOperationFragment() {


    override fun getLayoutId(): Int {
        return R.layout.fragment_av
    }

    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView_av: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 默认标题
        mDefaultTitle = "视频"
    }


    override fun initView(view: View) {
        multipleStatusView = view.findViewById(R.id.multipleStatusView)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        mRecyclerView_av = view.findViewById(R.id.mRecyclerView_av)

        // Every setting and view reference is assigned before initRefreshLayout is called at the
        // end of this method.
        mQueryType = "video"
        mCurrentPageName = "AVVideoListSecondSmallVideoFragment"
        mShowCreateCategory = false
        mIsRandomFragment = true // 是不是推荐页
        mQueryDataBaseAll = false
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mRecyclerViewRandom = mRecyclerView_av
        initRefreshLayout()
    }


    /**
     * The base setup runs first, and this method then replaces mCommonRandomAdapter with its own
     * adapter.
     */
    override fun initCommonRandomAdapterItemListener() {
        super.initCommonRandomAdapterItemListener()


        // With no attached activity, no RandomAdapter is built, so mCommonRandomAdapter keeps
        // whatever the base set.
        activity?.let {
            mCommonRandomAdapter = RandomAdapter(it, mDatasRandom, true)

            (mCommonRandomAdapter as? RandomAdapter)?.setOnItemClickListener(object : RandomAdapter.ItemClickListener {
                // The whole mDatasRandom list and the tapped item go to
                // VideoNetworkUtils.sendDatasRandom. This only happens when the host is an
                // AppCompatActivity.
                override fun onItemClick(data: FileBean, position: Int) {
                    (activity as? AppCompatActivity)?.let { it1 ->
                        VideoNetworkUtils.sendDatasRandom(it1, mDatasRandom, data)
                    }
                }

                // The menu gets whether the item is a directory, its collected flag and its marks
                // from MarkUtils.splitMark. Label add and delete go to the base label operations,
                // and the last callback runs operateAll with "dir-video".
                override fun onMore(data: FileBean, position: Int) {
                    (activity as? AppCompatActivity)?.let { it1 ->
                        OperationUtil.showCategoryOperation(it1, CheckFileType.checkIsDir(data),
                            data.isCollected,
                            MarkUtils.splitMark(data), { labelADD, adapter ->
                                operateAddLabel(data, adapter)
                            }, { labelDel, adapter ->
                                operateDeleteLabel(data, labelDel, adapter)
                            }, {
                                // removeData holds only the tapped item, so a delete from this
                                // menu removes just that one file.
                                operateAll(
                                    it,
                                    it1,
                                    data,
                                    position,
                                    "dir-video",
                                    removeFlag = true,
                                    removeData = mutableListOf(data)
                                )
                            })
                    }
                }
            })
        }
    }


}
