package com.zh.thinnas.mvp.presenter

import android.content.Intent
import android.text.TextUtils
import com.blankj.utilcode.util.NetworkUtils
import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.mvp.contract.BaseContract
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.net.exception.ExceptionHandle
import com.zh.thinnas.ui.activity.LoginChoiceActivity
import com.zh.thinnas.utils.JsonPrint
import com.zh.thinnas.utils.TimeUtils
import com.zh.thinnas.utils.ToastUtils
import com.zh.thinnas.utils.URLUtils

/**
 * Presenter that talks to the model for circle requests and picks which space address to reach
 * before collection and share data loads. Every request's disposable goes through addSubscription.
 */
class BasePresenter : com.zh.thinnas.base.BasePresenter<BaseContract.View>(), BaseContract.Presenter {

    override fun doAddCircle(invitationCode: String) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        // With no user loaded, uid is sent as an empty string.
        val uid = if (MyApplication.user.value != null) {
            MyApplication.user.value!!.uid
        } else {
            ""
        }
        val map = mapOf(
            Pair("uid", uid),
            Pair("num", invitationCode)
        )
        val disposable = model.doAddCircle(map)
            .subscribe({ t: BaseResponse<Any>? ->
                mRootView?.apply {
                    // Inside apply, so loading is only dismissed while a view is still attached.
                    dismissLoading()
                    // Statuses -1 to -5 and 0 go to setAddCircle so the view can tell them apart.
                    // Any other status is shown as an error with the server message.
                    when (t!!.status) {
                        -1, -2, -3, -4, -5, 0 -> {
                            setAddCircle(t.status)
                        }
                        else -> {
                            showError(t.msg, t.status)
                        }
                    }
                    Logger.d("doAddCircle" + JsonPrint.toJsonString(t))
                }

            }, { t: Throwable ->
                mRootView?.dismissLoading()
                mRootView?.showError(
                    ExceptionHandle.handleException(t),
                    ExceptionHandle.errorCode
                )
            })
        addSubscription(disposable)
    }

    override fun doForwardCircle(title: String, circleId: String, mineUid: String) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val uid =
            if (MyApplication.user.value != null) {
                MyApplication.user.value!!.uid
            } else {
                ""
            }
        val map = mapOf(
            Pair("uid", uid),
            Pair("title", title),
            Pair("circleId", circleId),
            Pair("mineUid", mineUid)
        )
        val disposable = model.doForwardCircle(map)
            .subscribe({ t: BaseResponse<Any>? ->
                mRootView?.apply {
                    dismissLoading()
                    // Only status 0 counts as success.
                    if (t!!.status == 0) {
                        setForwardCircle()
                    } else {
                        showError(t.msg, t.status)
                    }
                    Logger.d("doForwardCircle" + JsonPrint.toJsonString(t))
                }
            }, { t: Throwable ->
                mRootView?.dismissLoading()
                mRootView?.showError(
                    ExceptionHandle.handleException(t),
                    ExceptionHandle.errorCode
                )
            })
        addSubscription(disposable)
    }

    override fun doCircleMine() {
        // This only checks that the view is attached, so it also runs without a user. In that case
        // a fixed uid is sent.
        checkViewAttached()
        val uid = if (MyApplication.user.value != null) {
            MyApplication.user.value!!.uid
        } else {
            "47231dcf8c0947b0baace15c4d21ad11"
        }
        val map = mapOf(Pair("uid", uid))
        val disposable = model.doCircleMine(map)
            .subscribe({ t: BaseResponse<Any>? ->
                mRootView?.apply {
                    // Statuses -1 and 0 both go to setCircleMine. This request never shows
                    // loading, so dismissLoading is only called on error.
                    when (t!!.status) {
                        -1, 0 -> {
                            setCircleMine(t.status)
                        }
                        else -> {
                            showError(t.msg, t.status)
                        }
                    }
                    Logger.d("doCircleMine" + JsonPrint.toJsonString(t))
                }
            }, { t: Throwable ->
                mRootView?.dismissLoading()
                mRootView?.showError(
                    ExceptionHandle.handleException(t),
                    ExceptionHandle.errorCode
                )
                Logger.d("doCircleMine--throwable")
            })
        addSubscription(disposable)
    }

    override fun doCollectionData(
        updatetimestamp: Long,
        currentPage: Int,
        fileId: String,
        isShowLoading: Boolean
    ) {
        // deviceSpaceNas.value is dereferenced with !! just below, so a null space must return
        // here first.
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!, DoCollectionDataCallback(this, currentPage, fileId),
            isShowLoading = isShowLoading,
        )
    }

    override fun doShareData(
        updatetimestamp: Long,
        currentPage: Int,
        fileId: String,
        isShowLoading: Boolean
    ) {
        if (!checkHasSpace()) {
            return
        }
        checkDeviceSpace(
            UrlConstant.deviceSpaceNas.value!!, DoShareDataCallback(this, currentPage, fileId),
            isShowLoading = isShowLoading,
        )
    }

    /**
     * Same address selection as checkDeviceSpace, but with no token check, no loading indicator
     * and no result listener.
     */
    override fun doChangeNet(data: DeviceSpaceBean, isShowToast: Boolean) {
        if (MyApplication.checkUserIsEmpty()) {
            MyApplication.context.startActivity(
                Intent(
                    MyApplication.context,
                    LoginChoiceActivity::class.java
                ).apply {
                    // The activity is started from the application context rather than an
                    // Activity, so Android requires FLAG_ACTIVITY_NEW_TASK here.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            return
        }
        //判断用户是否已经创建了空间
        if (MyApplication.checkSpaceIsEmpty()) {
            Logger.d("checkViewAttached-用户还没有没有空间")
            return
        }

        if (!data.connectWifiFlag) {
            Logger.d("checkDeviceSpace ping 网络 connectWifiFlag为false")

            if (NetworkUtils.isWifiConnected()) {
                Logger.d("手机网络 wifi---doChangeNet")
                val pingUrlList: MutableList<String> = mutableListOf()
                if (!TextUtils.isEmpty(data.nas_url)) {
                    pingUrlList.add(data.nas_url)
                }
                if (!TextUtils.isEmpty(data.nas_public_url)) {
                    pingUrlList.add(data.nas_public_url)
                }
                if (pingUrlList.size == 0) {
                    ToastUtils.showShortToast("设备没有网络地址,请检查网络")
                }
                pingCoreConcurrent(data, pingUrlList, isShowToast)
            } else
                if (NetworkUtils.is4G()) {
                    Logger.d("手机网络 4G---doChangeNet")
                    var currentPingUrl: String = ""
                    when (data.is_cloud_space) {
                        "nas" -> currentPingUrl = data.nas_public_url
                        "cloud" -> currentPingUrl = data.nas_url
                        else -> {
                            if (isShowToast)

                                ToastUtils.showShortToast("不知道空间是设备还是云端")
                        }
                    }
                    if (TextUtils.isEmpty(currentPingUrl)) {
                        if (isShowToast)

                            ToastUtils.showShortToast("请确定访问空间是否支持外网访问")
                    } else {
                        pingNet(currentPingUrl, DoChangeNetCallback(data, isShowToast, currentPingUrl))
                    }
                } else {
                    if (isShowToast)

                        ToastUtils.showShortToast("请检查手机是否有网络")
                }
        }
    }

    /**
     * Every early exit that can't reach a ping calls listener with false and a null bean, so
     * callers can finish their flow. isLogin skips the token check.
     */
    private fun checkDeviceSpace(
        data: DeviceSpaceBean,
        listener: ((data: DeviceSpaceBean, isResul: Boolean, bean: PingNetBean?) -> Unit),
        isShowToast: Boolean = true,
        isLogin: Boolean = false,
        isShowLoading: Boolean = true
    ) {
        if (MyApplication.checkUserIsEmpty()) {
            Logger.d("--MainActivity--BasePresenter--checkDeviceSpace")
            MyApplication.context.startActivity(
                Intent(
                    MyApplication.context,
                    LoginChoiceActivity::class.java
                ).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            listener.invoke(data, false, null)
            return
        }
        //判断用户是否已经创建了空间
        if (MyApplication.checkSpaceIsEmpty()) {
            Logger.d("checkViewAttached-用户还没有没有空间")
            listener.invoke(data, false, null)
            return
        }
        if (!isLogin) {
            if (!checkTokenTimeOut(data, isShowToast)) {
                return
            }
        }
        // Loading is shown only after the user, space and token checks pass, so an early return
        // never leaves a spinner showing.
        if (isShowLoading) {
            mRootView?.showLoading()
        }
        // With connectWifiFlag false, the address is found by pinging. On Wi-Fi both the LAN and
        // public URLs are tried concurrently. On 4G only one URL is chosen by space type.
        if (!data.connectWifiFlag) {
            Logger.d("checkDeviceSpace ping 网络 connectWifiFlag为false")

            if (NetworkUtils.isWifiConnected()) {
                Logger.d("手机网络 wifi")
                val pingUrlList: MutableList<String> = mutableListOf()
                if (!TextUtils.isEmpty(data.nas_url)) {
                    pingUrlList.add(data.nas_url)
                }
                if (!TextUtils.isEmpty(data.nas_public_url)) {
                    pingUrlList.add(data.nas_public_url)
                }
                // The toast only warns the user. pingCoreConcurrent is still called, even with an
                // empty list.
                if (pingUrlList.size == 0) {
                    ToastUtils.showShortToast("设备没有网络地址,请检查网络")
                }
                pingCoreConcurrent(data, pingUrlList, isShowToast, listener)
            } else
                if (NetworkUtils.is4G()) {
                    Logger.d("手机网络 4G")
                    var currentPingUrl: String = ""
                    // On mobile data a "nas" space is reached through its public URL and a "cloud"
                    // space through nas_url. Any other value leaves the URL empty, which takes the
                    // branch below.
                    when (data.is_cloud_space) {
                        "nas" -> currentPingUrl = data.nas_public_url
                        "cloud" -> currentPingUrl = data.nas_url
                        else -> {
                            if (isShowToast)

                                ToastUtils.showShortToast("不知道空间是设备还是云端")
                        }
                    }
                    if (TextUtils.isEmpty(currentPingUrl)) {
                        if (isShowToast)

                            ToastUtils.showShortToast("请确定访问空间是否支持外网访问")
                        listener.invoke(data, false, null)
                    } else {
                        pingNet(currentPingUrl, CheckDeviceSpaceCallback(data, isShowToast, listener, currentPingUrl))
                    }
                } else {
                    if (isShowToast)

                        ToastUtils.showShortToast("请检查手机是否有网络")
                    listener.invoke(data, false, null)
                }
        } else {
            // With connectWifiFlag true, no ping is made and current_url is reported as a
            // successful result.
            val pingNetBean = PingNetBean(data.current_url)
            pingNetBean.isResult = true
            listener.invoke(data, true, pingNetBean)
        }

    }

    /**
     * True only when a device space is set in UrlConstant.
     */
    private fun checkHasSpace(): Boolean {
        //判断用户是否已经创建了空间
        if (UrlConstant.deviceSpaceNas.value == null) {
            return false
        }
        return true
    }

    /**
     * Returns false when the caller should stop. Login status must be exactly 1. An expiry code of
     * 2 starts a token refresh but still returns true, so the caller goes on with the current
     * token. Code 3 sends the user back to log in. Any other code passes.
     */
    private fun checkTokenTimeOut(data: DeviceSpaceBean, isShowToast: Boolean = true): Boolean {
        val space_token_expire = TimeUtils.tokenIsExpire(data.space_token_expire)
        if (data.space_token_login_status != 1) {
            if (isShowToast)
                ToastUtils.showShortToast(
                    if (TextUtils.isEmpty(data.current_url))
                        "设备登录中..."
                    else
                        "设备登录失败,请重新登录"
                )
            return false
        }
        when (space_token_expire) {
            2 -> {
                // The refresh runs alongside the caller's ping. Nothing here waits for it.
                doRefreshTokenNasDeviceSpace(data.space_token, data)
            }
            3 -> {
                if (isShowToast)

                    ToastUtils.showShortToast("登录已过期，请重新登录")

                mRootView?.dismissLoading()
                URLUtils.loginAgainToMainActivity(mRootView)

                return false
            }
        }
        return true
    }


}
