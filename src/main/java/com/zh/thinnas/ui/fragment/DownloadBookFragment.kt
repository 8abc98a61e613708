/*
 * Shows bookmarks in a paged, pull-to-refresh list backed by BookMarkViewModel. initView binds the
 * views, creates the adapter, sets click and refresh handlers, and then registers the LiveData
 * observers. The query observer adds beans it has not seen to mDatas, and the delete observer
 * removes the deleted bean. The adapter holds the same mDatas list, so each change is followed by
 * notifyDataSetChanged. firstData clears the list and requests mCurrentPage; onActivityResult
 * first steps that page back by one.
 */
package com.zh.thinnas.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.db.bean.BookMarkBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.vmObserver
import com.zh.thinnas.ui.activity.DownloadAddBookActivity
import com.zh.thinnas.ui.activity.WebviewCommonActivity
import com.zh.thinnas.ui.adapter.DownloadBookAdapter
import com.zh.thinnas.ui.viewmodel.BookMarkViewModel
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections

class DownloadBookFragment : BaseFragment() {

    private var mTitle: String? = null
    private lateinit var mRecyclerView_download: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    var mAdapter: DownloadBookAdapter? = null //书签适配器
    /**
     * The adapter is built with this same list instance, so this list is what the adapter shows.
     * Edits must go through it, and the field should not be reassigned after initView.
     */
    var mDatas: MutableList<BookMarkBean> = Collections.synchronizedList(mutableListOf())

    private val mBookMarkViewModel: BookMarkViewModel by lazy {
        ViewModelProvider(this)[BookMarkViewModel::class.java]
    }

    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    }

    companion object {
        /**
         * The title is stored only on the field. The Bundle set as arguments stays empty.
         */
        fun getInstance(title: String): DownloadBookFragment {
            val fragment = DownloadBookFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            fragment.mTitle = title
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_download_book

    private lateinit var add_book: LinearLayout
    override fun initView(view: View) {
        mRecyclerView_download = view.findViewById(R.id.mRecyclerView_download)
        multipleStatusView = view.findViewById(R.id.multipleStatusView)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        add_book = view.findViewById(R.id.add_book)

        //获取状态页设置对象
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout

        // The adapter is only created when an activity is attached. Otherwise mAdapter stays null,
        // and every later mAdapter?. call does nothing.
        activity?.let {
            mAdapter = DownloadBookAdapter(it, mDatas)
        }

        add_book.setOnClickListener {
            activity?.let {
                DownloadAddBookActivity.startActivity(it)
            }
        }
        mRecyclerView_download.adapter = mAdapter
        mAdapter?.setOnItemClickListener(object : DownloadBookAdapter.ItemClickListener {
            override fun onItemClick(data: BookMarkBean, position: Int) {
                activity?.let { it1 -> WebviewCommonActivity.startActivity(it1, "", data.url) }
            }

            override fun onDeleteClick(data: BookMarkBean, position: Int) {
                mBookMarkViewModel.doDeleteBookmark(data)
            }

        })
        mRecyclerView_download.layoutManager = linearLayoutManager
        mRecyclerView_download.itemAnimator = DefaultItemAnimator()
        (mRecyclerView_download.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        mRecyclerView_download.isFocusableInTouchMode = false
        mRecyclerView_download.requestFocus()


        // Load-more only queries while mCurrentPage <= mTotalPage. For example, with page 3 of 2
        // it just stops the load-more spinner.
        mRefreshLayout.setOnLoadMoreListener {
            if (mCurrentPage <= mTotalPage) {
                mBookMarkViewModel.doQueryBookmark(mCurrentPage)
            } else {
                mRefreshLayout.finishLoadMore()
            }
        }
        mRefreshLayout.setOnRefreshListener {
            this.finishRefresh()
            this.firstData()
        }
        viewModelObserver()
    }

    private fun viewModelObserver() {

        mBookMarkViewModel.mDeleteBookmark.vmObserver(this, LoadingStyle.DialogStyle) {
            // contains and remove rely on BookMarkBean equality. If the emitted bean does not
            // equal a list element, the list is left unchanged.
            if (mDatas.contains(it)) {
                mDatas.remove(it)
                mAdapter?.notifyDataSetChanged()
            }
        }

        // Beans already in mDatas are skipped, so a page that arrives twice adds no duplicate
        // rows. New rows are appended in arrival order.
        mBookMarkViewModel.mQueryBookmark.vmObserver(this, LoadingStyle.SmartRefreshStyle) {
            setPage(it.meta)
            it.item?.let { itbean ->
                itbean.forEach { bean ->
                    if (!mDatas.contains(bean)) {
                        mDatas.add(bean)
                    }
                }
            }
            mAdapter?.notifyDataSetChanged()
        }
    }


    override fun firstData() {
        super.firstData()
        // Clearing and notifying before the query stops old rows from showing while the reload
        // runs.
        mDatas?.clear()
        mAdapter?.notifyDataSetChanged()
        mBookMarkViewModel.doQueryBookmark(mCurrentPage)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            val result = data.getBooleanExtra("DATA", false)
            LoggerUtils.d("书签收到 返回值 $result")
            if (result) {
                // This steps back one page but never below 1. For example, page 3 gives i=2 and
                // reloads page 2, while page 1 gives i=0 and stays on 1.
                val i = mCurrentPage - 1
                if (i > 0) {
                    mCurrentPage -= 1
                }
                firstData()
            }
        }
    }
}
