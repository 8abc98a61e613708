/*
 * Shows one level of the album category as a list of pictures and picture folders, with setup and
 * refresh behaviour taken from BaseOperationFragment. getInstance stores an optional file, sort
 * string and layout number in the arguments. initView reads them back into base-class state, hands
 * the views to the base and records the current file under the "Album" category path.
 * initCommonAdapterItemListener sends adapter events to the base-class operations. Opening a
 * folder adds a new instance of this fragment to fl_container, and opening a file starts a preview
 * over the shared mDatas list. operateSetting re-sorts that list through FileTypeSortUtils.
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
import com.zh.thinnas.utils.OperationUtil
import com.zh.thinnas.utils.PreviewNetworkUtils
import com.zh.thinnas.view.MultipleStatusView

class AlbumListSecondAlbumFragment : BaseOperationFragment() {

    private lateinit var multipleStatusView: MultipleStatusView

    private lateinit var mRefreshLayout: SmartRefreshLayout

    private lateinit var mRecyclerView_album: RecyclerView


    companion object {
        /**
         * A null argument is left out of the bundle, so initView's containsKey checks skip it and
         * the base-class default for that value stays in place.
         */
        fun getInstance(
            fileBean: FileBean? = null,
            sort: String? = null,
            layoutSort: Int? = null
        ): AlbumListSecondAlbumFragment {
            val fragment = AlbumListSecondAlbumFragment()
            val bundle = Bundle()
            fileBean?.let { bundle.putParcelable("DATA", fileBean) }
            sort?.let { bundle.putString("SORT", sort) }
            layoutSort?.let { bundle.putInt("LAYOUTMANAGER", layoutSort) }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMDefaultTitle("相册")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_album_list_category
    }

    override fun initView(view: View) {
        multipleStatusView =
            view.findViewById(R.id.multipleStatusView)
        mRefreshLayout =
            view.findViewById(R.id.mRefreshLayout)
        mRecyclerView_album =
            view.findViewById(R.id.mRecyclerView_album)

        // These values must be read before categoryPathAdd runs, because getMCurrentFile only
        // returns the passed file after setMCurrentFile has been called here.
        arguments?.let {
            if (it.containsKey("DATA")) {
                val bean = it.getParcelable<FileBean>("DATA")
                bean?.let { b ->
                    setMCurrentFile(b)
                }
            }
            if (it.containsKey("SORT")) {
                val sort = it.getString("SORT")
                sort?.let { s ->
                    mQuerySort = s
                }
            }
            if (it.containsKey("LAYOUTMANAGER")) {
                // No null check is needed here because getInt returns a primitive, and the
                // containsKey check stops a missing key from becoming 0.
                val layout = it.getInt("LAYOUTMANAGER")
                mLayoutManagerSort = layout
            }
        }

        // The query asks for both single pictures and picture folders, so the list can hold
        // entries that open or entries that preview.
        setMQueryType("picture,dir-picture")
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        setMRecyclerView(mRecyclerView_album)

        // The "Album" key must match the key that onItemClick reads from mCategoryPathMap to find
        // the last opened folder.
        categoryPathAdd(getMCurrentFile(), "Album")

        initRefreshLayout()
    }

    override fun initCommonAdapterItemListener() {
        super.initCommonAdapterItemListener()

        // If the host is not an AppCompatActivity, no adapter is built and no listeners are set,
        // so only the setup from super remains.
        val activity =
            if (this.activity is AppCompatActivity) this.activity as AppCompatActivity else null

        activity?.let {

            /**
             * 通用适配器
             */
            mCommonAdapter = (
                AlbumCategoryAdapter(
                    activity,
                    mDatas
                )
            )

            (mCommonAdapter as? AlbumCategoryAdapter)?.let {
                it.setOnItemClickListener(object : AlbumCategoryAdapter.ItemClickListener {
                    override fun onDelete(data: FileBean, position: Int) {
                        operateDelete(activity, data, position)
                    }

                    override fun onMore(data: FileBean, position: Int) {
                        // splitMark turns the entry's marks into the data used by the label grid
                        // in the operation sheet.
                        val markData = MarkUtils.splitMark(data)
                        OperationUtil.showCategoryOperation(
                            activity,
                            CheckFileType.checkIsDir(data),
                            data.isCollected,
                            markData, { mark, markGridViewAdapter ->
                                operateAddLabel(data, markGridViewAdapter)
                            }, { labels, markGridViewAdapter ->
                                operateDeleteLabel(data, labels, markGridViewAdapter)
                            }, {
                                // The chosen action is run on this single entry, tagged as
                                // "dir-picture", and removeFlag together with the one-item list
                                // lets the entry be taken out of the shown data.
                                operateAll(
                                    it,
                                    data = data,
                                    position = position,
                                    fileType = "dir-picture",
                                    act = activity,
                                    removeFlag = true,
                                    removeData = mutableListOf(data)
                                )
                            }, true)
                    }

                    override fun onItemClick(data: FileBean, position: Int) {
                        // A folder opens as another level of this fragment, and any other entry
                        // opens the preview at its position in the full mDatas list.
                        if (CheckFileType.checkIsDir(data)) {
                            //分类文件夹，图片
                            getMActivityCommonViewModel()?.let { model ->
                                model.mCategoryPathMap?.let { map ->
                                    map["Album"]?.let {
                                        // The new fragment is created first but is only added when
                                        // the "Album" path is non-empty and its last entry is a
                                        // different folder. For example, if the path ends at
                                        // fileId 7, tapping folder 7 does nothing and tapping
                                        // folder 9 pushes a new level. If the path list is empty,
                                        // nothing is pushed.
                                        val fragment =
                                            getInstance(data, mQuerySort, mLayoutManagerSort)
                                        if (it.size > 0) {
                                            if (it[it.size - 1].fileBean.fileId != data.fileId) {
                                                categoryFragmentAdd(R.id.fl_container, data, fragment)
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            //文件，进入预览
                            PreviewNetworkUtils.sendDatas(
                                activity,
                                mDatas,
                                position,
                                true,
                                data
                            )
                        }
                    }
                })
            }
        }
    }

    override fun operateSetting() {
        super.operateSetting()

        FileTypeSortUtils.sort_batch_hide_name_time_size_type(
            getActivity(),
            mQuerySort,
            mDatas
        ) {
            // The value from the sort dialog is applied to mDatas and the adapter, and the value
            // returned by that work becomes the new mQuerySort. The whole list is then redrawn,
            // since the order can change anywhere in it.
            this.coroutineHandData(this, {
                FileTypeSortUtils.handle_batch_hide_name_time_size_type(
                    it,
                    mDatas,
                    mCommonAdapter
                )
            }, {
                mQuerySort = it
                mCommonAdapter?.notifyDataSetChanged()
            })
        }

    }
}
