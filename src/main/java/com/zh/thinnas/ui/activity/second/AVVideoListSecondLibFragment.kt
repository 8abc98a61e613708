/*
 * Shows video files and video folders through the shared operation-fragment base and lets the user
 * browse into folders by stacking new copies of itself. getInstance packs an optional folder, sort
 * string and layout choice into the arguments, and initView reads them back before it fills the
 * base-class view fields, records the "Video" category path and starts the refresh layout. Tapping
 * a folder opens a child fragment, tapping a file hands the list to the network video utility, and
 * a long press opens the operation dialog.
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
import com.zh.thinnas.ui.adapter.AVLibAdapter
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.FileTypeSortUtils
import com.zh.thinnas.utils.MarkUtils
import com.zh.thinnas.utils.OperationUtil
import com.zh.thinnas.utils.VideoNetworkUtils
import com.zh.thinnas.view.MultipleStatusView

class AVVideoListSecondLibFragment: BaseOperationFragment() {
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView_av: RecyclerView

    companion object {
        /**
         * Each value is put into the bundle only when it is non-null, so the containsKey checks in
         * initView can tell a missing value from a given one.
         */
        fun getInstance(fileBean: FileBean? = null, sort: String? = null, layoutSort: Int? = null): AVVideoListSecondLibFragment {
            val fragment = AVVideoListSecondLibFragment()
            val args = Bundle().apply {
                fileBean?.let {
                    putParcelable("DATA", it)
                }
                sort?.let {
                    putString("SORT", it)
                }
                layoutSort?.let {
                    putInt("LAYOUTMANAGER", it)
                }
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMDefaultTitle("\u89c6\u9891")
    }

    override fun getLayoutId(): Int = R.layout.fragment_av

    override fun initView(view: View) {
        multipleStatusView = view.findViewById(R.id.multipleStatusView)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        mRecyclerView_av = view.findViewById(R.id.mRecyclerView_av)

        // The arguments are read before categoryPathAdd, so the path entry uses the folder that
        // was passed in, if there is one.
        arguments?.run {
            if(containsKey("DATA")){
                getParcelable<FileBean>("DATA")?.also {
                    setMCurrentFile(it)
                }
            }
            if(containsKey("SORT")){
                getString("SORT")?.also {
                    mQuerySort = it
                }
            }
            if(containsKey("LAYOUTMANAGER")){
                // The getInt call sits behind containsKey because Bundle.getInt returns 0 for a
                // missing key, which would overwrite the base default.
                mLayoutManagerSort = getInt("LAYOUTMANAGER")
            }
        }

        setMQueryType("video,dir-video")


        // The base-class fields are filled from the views found above, and initRefreshLayout runs
        // only after these, the query type and the category path are all set.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mRecyclerView = mRecyclerView_av

        // The "Video" key used here is the same key that onItemClick looks up in mCategoryPathMap.
        categoryPathAdd(mCurrentFile, "Video")

        initRefreshLayout()
    }

    override fun initCommonAdapterItemListener(){
        super.initCommonAdapterItemListener()
        // If the host is not an AppCompatActivity, no adapter or listeners are created.
        val fragmentActivity = activity as?AppCompatActivity
        if(fragmentActivity != null){
            // The adapter gets the same mDatas list, so the in-place sort in operateSetting shows
            // up after notifyDataSetChanged.
            mCommonAdapter = AVLibAdapter(fragmentActivity, mDatas)
            (mCommonAdapter as? AVLibAdapter)?.setOnItemClickListener(object :AVLibAdapter.ItemClickListener{
                override fun onItemLongClick(data: FileBean, position: Int) {
                    val markArray = MarkUtils.splitMark(data)
                    OperationUtil.showCategoryOperation(
                        fragmentActivity,
                        CheckFileType.checkIsDir(data),
                        data.isCollected,
                        markArray,
                        { labelADD, dialogInterface -> operateAddLabel(data, dialogInterface) },
                        { labelDel, dialogInterface -> operateDeleteLabel(data, labelDel, dialogInterface) },
                        { view -> operateAll(view, fragmentActivity, data, position, "dir-video", removeFlag = true, removeData = mutableListOf(data)) }
                    )
                }

                override fun onItemClick(
                    data: FileBean,
                    position: Int
                ) {
                    // The child fragment inherits the current sort and layout, so a folder opens
                    // with the same ordering as its parent.
                    if(CheckFileType.checkIsDir(data)){
                        mActivityCommonViewModel?.mCategoryPathMap?.also { pathMap ->
                            pathMap["Video"]?.also {
                                val tempPathList = it
                                val tempFragment = getInstance(data, mQuerySort, mLayoutManagerSort)
                                // A fragment is added only when the "Video" path list exists, is
                                // non-empty and its last fileId differs from the tapped one. For
                                // example, if the last entry has the same fileId as data, nothing
                                // is pushed, and the same folder is not stacked twice in a row.
                                if(tempPathList.size > 0){
                                    val lastPathData = tempPathList.lastOrNull()
                                    if(lastPathData != null && lastPathData.fileBean.fileId != data.fileId){
                                        categoryFragmentAdd(R.id.fl_container, data, tempFragment)
                                    }
                                }
                            }
                        }
                    }else{
                        // The whole list and the position are passed, not just the tapped item.
                        VideoNetworkUtils.sendDatas(fragmentActivity, mDatas, position, true, data)
                    }
                }
            })
        }
    }

    override fun operateSetting() {
        super.operateSetting()
        FileTypeSortUtils.sort_batch_hide_name_time_size_type(activity, mQuerySort, mDatas) { sort ->
            coroutineHandData(this, {
                FileTypeSortUtils.handle_batch_hide_name_time_size_type(
                    sort,
                    mDatas,
                    mCommonAdapter
                )
            }, {
                // Storing the chosen sort here means folders opened later receive it through
                // getInstance.
                mQuerySort = sort
                if (sort != "hide category") {
                }
                mCommonAdapter?.notifyDataSetChanged()
            })
        }
    }
}
