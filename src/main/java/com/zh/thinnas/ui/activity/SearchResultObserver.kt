/*
 * Turns SearchViewModel states into changes on SearchActivity. Loading shows the activity's
 * loading indicator in the given style. Success updates paging and replaces the result list, and
 * Error may toast the message before closing the indicator. The observer reaches into
 * SearchActivity's internal mDatas and adapter directly, so both are set up in initData before
 * viewModelObserver registers it.
 */
package com.zh.thinnas.ui.activity

import android.view.Gravity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.FileSearchList
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.utils.ScreenUtil

class SearchResultObserver<T>(private val liveData: MutableLiveData<*>, private val activity: BaseActivity, private val loadingStyle: LoadingStyle, private val dialogDismiss: Boolean, private val tips: Boolean, private val searchActivity: SearchActivity) : Observer<VmState<out T>> {
    override fun onChanged(vmState: VmState<out T>) {
        // Any Throwable raised while handling a state is caught and ignored, so a failing state
        // leaves the screen as it was.
        try {
            when (vmState) {
                is VmState.Loading -> activity.showLoading(loadingStyle = loadingStyle)
                is VmState.Success -> {
                    // This cast expects FileSearchList. Any other payload throws, and the catch
                    // below drops it.
                    val model = vmState.data as FileSearchList
                    // Paging is updated first, so the next load-more reads the counters from this
                    // response.
                    searchActivity.setPage(model.data.meta)
                    val item = model.data.item
                    // A non-empty page replaces the list rather than appending to it. A null or
                    // empty page clears the list, shows the empty view and shows a centred toast
                    // placed 90dp from the centre.
                    if (item != null && item.isNotEmpty()) {
                        searchActivity.mDatas.clear()
                        searchActivity.mDatas.addAll(item)
                        searchActivity.mFileSearchContentAdapter?.notifyDataSetChanged()
                        if (searchActivity.mDatas.size == 0) {
                            searchActivity.mLayoutStatusView?.showEmpty()
                            searchActivity.showToast("抱歉，没有找到相匹配的内容", Gravity.CENTER, ScreenUtil.dp2px(90))
                        } else {
                            searchActivity.mLayoutStatusView?.showContent()
                        }

                    } else {
                        searchActivity.mDatas.clear()
                        searchActivity.mFileSearchContentAdapter?.notifyDataSetChanged()
                        searchActivity.mLayoutStatusView?.showEmpty()
                        searchActivity.showToast("抱歉，没有找到相匹配的内容", Gravity.CENTER, ScreenUtil.dp2px(90))
                    }
                    // Success closes the indicator only when dialogDismiss is set, while Error
                    // closes it in every case.
                    if (dialogDismiss) {
                        activity.dismissLoading()
                    }
                }
                is VmState.Error -> {
                    //自行抓异常弹toast
                    if (tips)
                        activity.showToast(vmState.error.errorMsg)
                    //不论加载框展没展示出来，直接关闭
                    activity.dismissLoading()
                }
            }
        } catch (e: Throwable) {

        }

    }
}
