/*
 * Shows one level of the collected-items browser. It reads the folder, sort and layout choice from
 * its arguments, hands its views to the base fragment, and fills an AlbumCategoryAdapter with the
 * shared mDatas list. Tapping a folder pushes a new instance of this fragment into fl_container,
 * carrying the current sort and layout over. Tapping a file opens it through
 * OpenFileByFileTypeUtils. The "Collection" key links the path passed to categoryPathAdd with the
 * check made before a folder opens.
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

class CollectionListSecondCategoryFragment : BaseOperationFragment() {

    /**
     * The flag is set at construction, so it is already true when any lifecycle callback inherited
     * from the base class runs.
     */
    init {
        mIsCollectionFragment = true
    }

    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView_album: RecyclerView


    override fun getLayoutId(): Int {
        return R.layout.fragment_album_list_category
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDefaultTitle = "收藏"
    }

    override fun initView(view: View) {
        multipleStatusView = view.findViewById(R.id.multipleStatusView)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        mRecyclerView_album = view.findViewById(R.id.mRecyclerView_album)


        // Each key is optional. A missing key leaves the current value of mCurrentFile, mQuerySort
        // or mLayoutManagerSort unchanged.
        arguments?.let {
            if (it.containsKey("DATA")) {
                it.getParcelable<FileBean>("DATA")?.let { file -> mCurrentFile = file }
            }
            if (it.containsKey("SORT")) {
                it.getString("SORT")?.let { sort -> mQuerySort = sort }
            }
            if (it.containsKey("LAYOUTMANAGER")) {
                mLayoutManagerSort = it.getInt("LAYOUTMANAGER")
            }
        }

        // This is set on every initView, whatever the arguments hold, so folder kinds and file
        // kinds are always queried together.
        mQueryType = "dir-file,dir-picture,dir-video,dir-audio,file,picture,video,audio"

        // These assignments come before categoryPathAdd and initRefreshLayout, so the base-class
        // fields are already filled when those calls run.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        mRecyclerView = mRecyclerView_album
        // "Collection" is the same key that onItemClick reads from mCategoryPathMap when deciding
        // whether to open a folder.
        categoryPathAdd(mCurrentFile, "Collection")
        initRefreshLayout()
    }


    override fun initCommonAdapterItemListener() {
        // The adapter is only replaced when the host is an AppCompatActivity; otherwise
        // mCommonAdapter stays as the base call left it.
        super.initCommonAdapterItemListener()
        (activity as? AppCompatActivity)?.let { act ->
            mCommonAdapter = AlbumCategoryAdapter(act, mDatas)
            (mCommonAdapter as? AlbumCategoryAdapter)?.setOnItemClickListener(object : AlbumCategoryAdapter.ItemClickListener {
                override fun onMore(data: FileBean, position: Int) {
                    val markList = MarkUtils.splitMark(data)
                    // The third callback hands the chosen operation to operateAll as a "dir-file"
                    // operation with removeFlag set, listing this single item as the data to
                    // remove.
                    OperationUtil.showCategoryOperation(act, CheckFileType.checkIsDir(data), data.isCollected, markList,
                        { label, dialog ->
                            operateAddLabel(data, dialog)
                        }, { label, dialog ->
                            operateDeleteLabel(data, label, dialog)
                        }, {
                            operateAll(it, act, data, position, "dir-file", removeFlag = true, removeData = mutableListOf(data))
                        }, true)

                }

                override fun onDelete(data: FileBean, position: Int) {
                    operateDelete(act, data, position)
                }

                override fun onItemClick(data: FileBean, position: Int) {
                    if (CheckFileType.checkIsDir(data)){
                        // If the path list is missing or empty, nothing opens. Example: if the
                        // path ends at folder A, tapping A again does nothing, while tapping
                        // folder B adds a fragment for B.
                        mActivityCommonViewModel?.mCategoryPathMap?.get("Collection")?.let { list ->
                            val instance = getInstance(data, mQuerySort, mLayoutManagerSort)
                            if (list.size > 0) {
                                // only open the folder if it is not already the last one in the path
                                val bean = list.lastOrNull()
                                if (bean != null && bean.fileBean.fileId != data.fileId) {
                                    categoryFragmentAdd(R.id.fl_container, data, instance)
                                }
                            }
                        }
                    }else{
                        //打开文件方式
                        OpenFileByFileTypeUtils.openFile(act,mDatas,position,true,data)
                    }
                }

            })

        }
    }

    override fun operateSetting() {
        super.operateSetting()
        // The first block reworks mDatas and the adapter for the chosen type; the second block
        // stores that type and redraws the list. The two blocks are given to coroutineHandData in
        // that order.
        FileTypeSortUtils.sort_batch_hide_name_time_size_type(activity, mQuerySort, mDatas, false) { sortType ->
            coroutineHandData(this, {
                FileTypeSortUtils.handle_batch_hide_name_time_size_type(sortType, mDatas, mCommonAdapter)
            }, {
                mQuerySort = sortType
                if (sortType == "hide category"){
                }
                mCommonAdapter?.notifyDataSetChanged()
            })
        }
    }

    override fun operateLayoutManagerSort() {
        // Adds nothing beyond the base behaviour.
        super.operateLayoutManagerSort()
    }


    companion object {
        /**
         * Null parameters are left out of the bundle, so initView keeps its existing values for
         * them. A bundle is always attached, even when it is empty.
         */
        fun getInstance(fileBean: FileBean? = null, sort: String? = null, layoutSort: Int? = null): CollectionListSecondCategoryFragment {
            val bundle = Bundle()
            return CollectionListSecondCategoryFragment().apply {
                fileBean?.let { bundle.putParcelable("DATA", it) }
                sort?.let { bundle.putString("SORT", it) }
                layoutSort?.let { bundle.putInt("LAYOUTMANAGER", it) }
                arguments = bundle
            }
        }
    }
}
