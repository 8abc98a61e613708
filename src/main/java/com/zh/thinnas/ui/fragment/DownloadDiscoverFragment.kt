/*
 * Shows a pull-to-refresh list of discovered bookmarks and lets the user open, save or report each
 * one. initView binds the views, builds the adapter over the shared mDatas list, and then
 * registers observers on BookMarkViewModel's two LiveData streams. Discovery results replace
 * mDatas and redraw the adapter, while add-bookmark results only show a toast. The refresh
 * gesture, the change_book button and firstData all send the same discovery request. Tapping an
 * item opens its url in a web page, and its more button opens a popup that either adds the
 * bookmark or starts the report screen.
 */
package com.zh.thinnas.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.zhouwei.library.CustomPopWindow
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.db.bean.BookMarkBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.activity.DownloadDiscoverReportActivity
import com.zh.thinnas.ui.activity.WebviewCommonActivity
import com.zh.thinnas.ui.adapter.DownloadDiscoverAdapter
import com.zh.thinnas.ui.viewmodel.BookMarkViewModel
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.util.Collections

class DownloadDiscoverFragment : BaseFragment() {
    private var mTitle: String? = null
    private lateinit var mRecyclerView_download: RecyclerView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var change_book: LinearLayout
    var mAdapter: DownloadDiscoverAdapter? = null
    /**
     * The adapter holds this same list object, so it is changed in place with clear and add;
     * assigning a new list here would leave the adapter showing the old one.
     */
    var mDatas: MutableList<BookMarkBean> = Collections.synchronizedList(ArrayList())
    private val mBookMarkViewModel: BookMarkViewModel by lazy {
        ViewModelProvider(this).get(BookMarkViewModel::class.java)
    }

    companion object {
        /**
         * The title is kept only in the mTitle field; the bundle set as arguments stays empty.
         */
        fun getInstance(title: String): DownloadDiscoverFragment {
            val fragment = DownloadDiscoverFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            fragment.mTitle = title
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_download_discover
    }

    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(
            activity,
            LinearLayoutManager.VERTICAL,
            false
        )
    }

    override fun initView(view: View) {
        mRecyclerView_download = view.findViewById(R.id.mRecyclerView_download)
        multipleStatusView = view.findViewById(R.id.multipleStatusView)
        mRefreshLayout = view.findViewById(R.id.mRefreshLayout)
        change_book = view.findViewById(R.id.change_book)
        // Passes the status view and refresh layout to the fields inherited from BaseFragment.
        mLayoutStatusView = multipleStatusView
        mSmartRefreshLayout = mRefreshLayout
        // The adapter is created only while an activity is attached; otherwise mAdapter stays null
        // and the later mAdapter?. calls do nothing.
        activity?.let {
            mAdapter = DownloadDiscoverAdapter(it, mDatas)
        }

        change_book.setOnClickListener {
            mBookMarkViewModel.doDiscoverBookmark()
        }

        mRecyclerView_download.adapter = mAdapter
        mAdapter?.setOnItemClickListener(object : DownloadDiscoverAdapter.ItemClickListener {
            override fun onItemClick(data: BookMarkBean, position: Int) {
                activity?.let { WebviewCommonActivity.startActivity(it, "", data.url) }

            }

            override fun onMoreClick(data: BookMarkBean, position: Int, v: View) {
                activity?.let {
                    showMore(it, data, v);
                }

            }

        })
        mRecyclerView_download.setLayoutManager(linearLayoutManager)
        mRecyclerView_download.setItemAnimator(DefaultItemAnimator())
        (mRecyclerView_download.itemAnimator as DefaultItemAnimator).setSupportsChangeAnimations(false);
        mRecyclerView_download.setFocusableInTouchMode(false);
        mRecyclerView_download.requestFocus();
        // The pull indicator is closed at once, and the Loading state of the new request then
        // shows its own SmartRefreshStyle loading.
        mRefreshLayout.setOnRefreshListener {
            finishRefresh()
            firstData()
        }
        viewModelObserver()
    }


    private fun viewModelObserver() {
        // Both flags are fixed at true, so every Success dismisses the loading and every Error
        // shows its message.
        val dialogDismiss = true
        val tips = true
        mBookMarkViewModel.mDiscoverBookmark.observe(this,
            Observer {
                // runCatching catches any exception thrown inside a branch, so a failure while
                // updating the list is dropped without notice.
                it.runCatching {
                    when (this) {
                        is VmState.Success -> {
                            setPage(data.meta)
                            // Each result replaces the whole list, and contains skips beans that
                            // equal one already added. For example, items [A, B, A] give mDatas
                            // [A, B].
                            mDatas.clear()
                            val item = data.item
                            if (item != null) {
                                for (bean in item) {
                                    if (!mDatas.contains(bean)) {
                                        mDatas.add(bean)
                                    }
                                }
                            }

                            // The whole list is redrawn because the contents may have changed
                            // anywhere.
                            mAdapter?.notifyDataSetChanged()
                            if (dialogDismiss) dismissLoading()
                        }
                        is VmState.Loading -> {
                            showLoading(loadingStyle = LoadingStyle.SmartRefreshStyle)
                        }
                        is VmState.Error -> {
                            if (tips) {
                                context?.showToast(error.errorMsg)
                            }
                            dismissLoading()
                        }
                    }

                }

            })

        mBookMarkViewModel.mAddBookmark.observe(this,
            Observer {
                it.runCatching {
                    when (this) {
                        is VmState.Success -> {
                            showToast("收藏成功")
                            if (dialogDismiss) dismissLoading()
                        }
                        is VmState.Loading -> {
                            // Adding a bookmark uses a dialog-style loading, while discovery uses
                            // the refresh-layout style.
                            showLoading(loadingStyle = LoadingStyle.DialogStyle)
                        }
                        is VmState.Error -> {
                            if (tips) {
                                context?.showToast(error.errorMsg)
                            }
                            dismissLoading()
                        }
                    }

                }

            })
    }

    /**
     * The base setup runs first, then the discovery request whose result arrives through the
     * mDiscoverBookmark observer.
     */
    override fun firstData() {
        super.firstData()
        mBookMarkViewModel.doDiscoverBookmark()
    }

    private fun showMore(context: Context, data: BookMarkBean, v: View) {
        val popWindow: CustomPopWindow =
            CustomPopWindow.PopupWindowBuilder(context).setView(R.layout.popwindow_download_discover)
                .size(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                .enableBackgroundDark(false) //弹出popWindow时，背景是否变暗
                .enableOutsideTouchableDissmiss(true)
                .setBgDarkAlpha(0.5f) // 控制亮度
                .setTouchable(true)
                .create()
        // The listeners are attached to the popup's inflated content, so they can only be set
        // after create.
        val view: View = popWindow.getPopupWindow().getContentView()
        view.findViewById<TextView>(R.id.tv_add_book).setOnClickListener {
            popWindow.getPopupWindow().dismiss()
            // The popup closes before the request is sent. The result is reported by the
            // mAddBookmark observer, which shows a toast for success or error.
            mBookMarkViewModel.doAddBookmark(data.url, data.name, true, data.mark_id)
        }
        view.findViewById<TextView>(R.id.tv_report).setOnClickListener {
            popWindow.getPopupWindow().dismiss()
            activity?.let { it1 -> DownloadDiscoverReportActivity.startActivity(it1, data) };
        }
        // Places the popup just below the more button that was tapped.
        popWindow.showAsDropDown(v)
    }
}
