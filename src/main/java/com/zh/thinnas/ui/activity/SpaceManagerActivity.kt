/*
 * Shows the user's spaces in a list, with a summary row on top whose total and used space are the
 * sums over every loaded item, and lets the user open a space or unbind it. initData binds the
 * views, wires the adapter and the refresh and load-more listeners, then subscribes to the view
 * model. firstData clears the list and the totals before requesting a page, and loadMoreData
 * requests further pages, which the mUserShareSpaces observer appends. An unbind confirmed here,
 * or a space returned in a result, is published as SPACE_UNBIND, removed from the list, subtracted
 * from the summary, and then the empty or content state is chosen.
 */
package com.zh.thinnas.ui.activity

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.AppConstant
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.extension.vmObserver
import com.zh.thinnas.model.BindSpaceOrUnBindSpaceStatus
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.ui.adapter.SpaceManagerAdapter
import com.zh.thinnas.ui.viewmodel.DeviceSpaceViewModel
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.MultipleStatusView
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager

class SpaceManagerActivity : BaseActivity() {

    private lateinit var iv_back: ImageView
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var mRecyclerView_space: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout

    private lateinit var tv_header_title: TextView


    /**
     * The same list object is handed to the adapter at creation and changed in place, each change
     * followed by notifyDataSetChanged; once a page arrives, index 0 holds mDeviceSpaceBean.
     */
    var mDatas: MutableList<DeviceSpaceBean> = mutableListOf()
    private val linearLayoutManager: WrapContentLinearLayoutManager by lazy {
        WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }
    var mAdapter: SpaceManagerAdapter? = null

    /**
     * Scoped to this activity and first touched in viewModelObserver, at the end of initData.
     */
    private val mDeviceSpaceViewModel by lazy {
        ViewModelProvider(this).get(DeviceSpaceViewModel::class.java)
    }


    override fun initData() {
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        mRecyclerView_space = findViewById(R.id.mRecyclerView_space)
        multipleStatusView = findViewById(R.id.multipleStatusView)
        mRefreshLayout = findViewById(R.id.mRefreshLayout)
        iv_back.setOnClickListener {
            finish()
        }

        tv_header_title.text = "我的空间"
        // The observers and the result handler switch between the empty and content states through
        // mLayoutStatusView.
        mLayoutStatusView = multipleStatusView

        mSmartRefreshLayout = mRefreshLayout
        mAdapter = SpaceManagerAdapter(this, mDatas)
        mRecyclerView_space.adapter = mAdapter
        mRecyclerView_space.itemAnimator = DefaultItemAnimator()
        mRecyclerView_space.layoutManager = linearLayoutManager
        // A tap opens the detail screen; a logout tap sets oprationType to "logout" before the
        // unbind dialog is shown.
        mAdapter?.setOnItemClickListener(object : SpaceManagerAdapter.ItemClickListener {

            override fun onItemClick(data: DeviceSpaceBean, position: Int) {
                SpaceManagerDetailActivity.startActivity(this@SpaceManagerActivity,data)
            }

            override fun onItemLogoutClick(data: DeviceSpaceBean, position: Int) {
                data.oprationType = "logout"
                showLogoutSpaceDialog(data)
            }
        })
        // The refresh indicator is closed at once, and the list is rebuilt through firstData,
        // which also zeroes the totals.
        mRefreshLayout.setOnRefreshListener {
            finishRefresh()
            firstData()
        }

        // Pages are fetched only while mCurrentPage <= mTotalPage, both set through setPage from
        // each response's meta; past that, only the load-more indicator is stopped.
        mRefreshLayout.setOnLoadMoreListener {
            if (mCurrentPage <= mTotalPage) {
                loadMoreData()
            } else {
                mRefreshLayout.finishLoadMore()
            }
        }
        viewModelObserver()
    }

    private fun viewModelObserver(){
        // Totals drop only when remove finds an equal item, so an item not in the list leaves them
        // alone. Example: a summary of 30 total and 12 used, built from items of 10/4 and 20/8,
        // becomes 10/4 after the 20/8 item is unbound.
        mDeviceSpaceViewModel.mUnBindSpace.vmObserver(this, LoadingStyle.DialogStyle) {
            showToast("操作成功")
            // Published before the local list changes, with the same SPACE_UNBIND status as the
            // result path below.
            UrlConstant.deviceSpaceChange.value = BindSpaceOrUnBindSpaceStatus(AppConstant.SPACE_UNBIND, it.data)
            if (mDatas.remove(it.data)){
                mDeviceSpaceBean.total_space = (mDeviceSpaceBean.total_space - it.data.total_space)
                mDeviceSpaceBean.used_space = (mDeviceSpaceBean.used_space - it.data.used_space)
            }
            // An exact float comparison picks the empty view only when the summed total is zero.
            if (mDeviceSpaceBean.total_space == 0f) {
                mLayoutStatusView?.showEmpty()
            } else {
                mLayoutStatusView?.showContent()
            }
            mAdapter?.notifyDataSetChanged()
        }
        // setPage runs before anything is added, so the next load-more check already sees this
        // response's paging. Example: a first page with totals 10 and 20 gives a summary of 30; a
        // second page with 5 raises it to 35.
        mDeviceSpaceViewModel.mUserShareSpaces.vmObserver(this, LoadingStyle.DialogStyle) {
            setPage(it.meta)
            // Totals add up every page; firstData zeroes them before the first.
            // The summary row is inserted only once; equality decides, so later pages do not add a
            // second copy.
            if (!mDatas.contains(mDeviceSpaceBean)) {
                mDatas.add(0, mDeviceSpaceBean)
            }
            it.item?.forEach {
                mDeviceSpaceBean.total_space = mDeviceSpaceBean.total_space + it.total_space
                mDeviceSpaceBean.used_space = mDeviceSpaceBean.used_space + it.used_space
                mDatas.add(it)
            }
            if (mDeviceSpaceBean.total_space == 0f) {
                mLayoutStatusView?.showEmpty()
            } else {
                mLayoutStatusView?.showContent()
            }
            mAdapter?.notifyDataSetChanged()
        }
    }
    /**
     * The list is cleared and redrawn before the totals are zeroed and the request is sent, so no
     * stale rows stay visible while loading; the request uses mCurrentPage as it stands after
     * super.firstData.
     */
    override fun firstData() {
        super.firstData()
        mDatas.clear()
        mAdapter?.notifyDataSetChanged()
        mDeviceSpaceBean.total_space = 0f
        mDeviceSpaceBean.used_space = 0f
        mDeviceSpaceViewModel.doUserShareSpace(mCurrentPage)
    }
    /**
     * The page number is read after super.loadMoreData, and the response is appended by the
     * mUserShareSpaces observer.
     */
    override fun loadMoreData() {
        super.loadMoreData()
        mDeviceSpaceViewModel.doUserShareSpace(mCurrentPage)
    }

    /**
     * A single instance for the activity's whole life; its sizes are recomputed in place, never
     * replaced.
     */
    val mDeviceSpaceBean: DeviceSpaceBean = DeviceSpaceBean("空间合计")

    /**
     * 解绑空间弹窗
     */
    private fun showLogoutSpaceDialog(deviceSpaceBean: DeviceSpaceBean) {
        // A shared space gets a plain confirm dialog and is unbound with false as the first flag,
        // the same call as the delete-only choice below.
        if ("1" == deviceSpaceBean.is_share){//当空间被共享时
            DialogTipUtil.showTipMessageDialog(
                this,
                "解绑空间",
                "您确定要解绑空间吗?",
                "取消",
                "确定"
                , object : TipInterface {
                    override fun sureClick(value: String) {
                        mDeviceSpaceViewModel.doUnBindSpace(deviceSpaceBean, false, true, false)
                    }

                    override fun cancelClick() {
                    }
                })
        }else{
            // The choice strings differ only in the first flag passed to doUnBindSpace; any other
            // returned value does nothing.
            DialogTipUtil.showChoiceTip(
                this,
                "解绑空间",
                "仅删除空间不删除数据",
                "删除空间和空间里的数据",
                "取消",
                "确定"
                , object : TipInterface {
                    override fun sureClick(value: String) {
                        if (value == "CATEGORY_DELETE_ONLY") {//仅删除空间不删除数据
                            mDeviceSpaceViewModel.doUnBindSpace(deviceSpaceBean, false, true, false)
                        } else if (value == "CATEGORY_DELETE_ALL") {// 删除空间和空间里的数据
                            mDeviceSpaceViewModel.doUnBindSpace(deviceSpaceBean, true, true, false)
                        }
                    }

                    override fun cancelClick() {
                    }
                })
        }
    }

    /**
     * Handles only request code 0 with RESULT_OK and a DeviceSpaceBean under "DATA", applying the
     * same publish, remove, subtract and state steps as the unbind observer.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0){
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val deviceSpaceBean = data.getParcelableExtra<DeviceSpaceBean>("DATA")
                    if (deviceSpaceBean != null) {
                        UrlConstant.deviceSpaceChange.value = BindSpaceOrUnBindSpaceStatus(AppConstant.SPACE_UNBIND, deviceSpaceBean)
                        if (mDatas.remove(deviceSpaceBean)){
                            mDeviceSpaceBean.total_space = (mDeviceSpaceBean.total_space - deviceSpaceBean.total_space)
                            mDeviceSpaceBean.used_space = (mDeviceSpaceBean.used_space - deviceSpaceBean.used_space)
                        }
                        if (mDeviceSpaceBean.total_space == 0f) {
                            mLayoutStatusView?.showEmpty()
                        } else {
                            mLayoutStatusView?.showContent()
                        }
                        mAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }

    }

    /**
     * initData looks up its views in this layout by id, so it must contain each of them.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_space_manager
    }
}
