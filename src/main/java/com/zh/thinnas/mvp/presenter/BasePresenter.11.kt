package com.zh.thinnas.mvp.presenter

import android.content.Intent
import android.text.TextUtils
import com.blankj.utilcode.util.NetworkUtils
import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.PingNetBean
import com.zh.thinnas.mvp.contract.BaseContract
import com.zh.thinnas.mvp.model.BaseModel
import com.zh.thinnas.ui.activity.LoginChoiceActivity
import com.zh.thinnas.utils.TimeUtils
import com.zh.thinnas.utils.ToastUtils
import com.zh.thinnas.utils.URLUtils
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

class BasePresenter : com.zh.thinnas.base.BasePresenter<BaseContract.View>(), BaseContract.Presenter {
    internal val model: BaseModel by lazy {
        BaseModel()
    }

    //检查当前设备在线状态
    private fun checkDevice(
        data: DeviceBean,
        listener: ((data: DeviceBean, isLogin: Boolean, pingNetBean: PingNetBean?) -> Unit),
        isShowToast: Boolean = true,
        isLogin: Boolean = false
    ) {
        // With no logged-in user, the login screen is opened and the listener is told the device
        // is not connected.
        if (MyApplication.checkUserIsEmpty()) {
            Logger.d("--MainActivity--BasePresenter--checkDevice")
            val homeIntent = Intent(MyApplication.getContext(), LoginChoiceActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not an Activity.
            homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            MyApplication.getContext().startActivity(homeIntent)
            listener(data, false, null)
            return
        }
        // The token check is skipped during login (isLogin true). If the check fails, the method
        // returns without calling the listener.
        if (!isLogin) {
            if (!checkTokenTimeOut(data, isShowToast)) {
                return
            }
        }
        mRootView?.showLoading()
        // connectWifiFlag true means a URL was already verified. current_url is then reused and
        // success is reported without another ping.
        if (!data.connectWifiFlag) {
            Logger.d("checkDevice ping 网络 connectWifiFlag为false")
            // On Wi-Fi, both the local and the public address are candidates, with the local one
            // added first.
            if (NetworkUtils.isWifiConnected()) {//wifi连接
                Logger.d("手机网络 wifi")
                val urlList: ArrayList<String> = arrayListOf()
                if (!TextUtils.isEmpty(data.nas_url)) {
                    urlList.add(data.nas_url!!)
                }
                if (!TextUtils.isEmpty(data.nas_public_url)) {
                    urlList.add(data.nas_public_url!!)
                }
                if (urlList.size == 0) {
                    ToastUtils.showShortToast("设备没有网络地址,请检查网络")
                }
                pingCoreConcurrent(data, urlList, isShowToast, listener)
            } else if (NetworkUtils.is4G()) {//4g
                Logger.d("手机网络 4G")
                if (TextUtils.isEmpty(data.nas_public_url)) {
                    if (isShowToast) {
                        ToastUtils.showShortToast("请确定访问空间是否支持外网访问")
                    }
                    listener(data, false, null)
                } else {
                    pingNet(data.nas_public_url!!) {
                        if (it.isResult) {
                            // Caching the working URL and setting connectWifiFlag makes later
                            // checks skip the ping.
                            data.current_url = data.nas_public_url
                            data.connectWifiFlag = true
                            listener(data, true, it)
                        } else {
                            if (isShowToast) {
                                ToastUtils.showShortToast("请确定访问空间是否支持外网访问")
                            }
                            listener(data, false, it)
                        }
                    }
                }
            } else {//无网络
                if (isShowToast) {
                    ToastUtils.showShortToast("请检查手机是否有网络")
                }
                listener(data, false, null)
            }
        } else {
            //已经连接过一次
            var pingNetBean = PingNetBean(data.current_url)
            pingNetBean.isResult = true
            listener(data, true, pingNetBean)
        }
    }

    //判断当前token是否有效
    private fun checkTokenTimeOut(
        data: DeviceBean,
        isShowToast: Boolean
    ): Boolean {
        // 判断当前 token 是否有效 2:表示即将过期 3:表示已过期 其余:表示未过期
        var timeOut: Int = TimeUtils.tokenIsExpire(data?.space_token_expire)
        // The return value is false when the status is 1 and the token has expired (3), which
        // sends the user to log in again. It is also false for any other login status. Otherwise
        // it is true.
        if (data != null) {
            if (data.space_token_login_status == 1) {
                if (timeOut == 3) {
                    if (isShowToast) {
                        ToastUtils.showShortToast("登录已过期，请重新登录")
                    }
                    mRootView?.dismissLoading()
                    URLUtils.loginAgainToMainActivity(mRootView)
                    return false
                }
            } else {
                //设备离线 token已过期
                if (isShowToast) {
                    ToastUtils.showShortToast(
                        when {
                            // An empty current_url shows the "logging in" message; otherwise the
                            // login-failed message is shown.
                            TextUtils.isEmpty(data?.current_url) -> {
                                "设备登录中..."
                            }
                            else -> {
                                "设备登录失败,请重新登录"
                            }
                        }
                    )
                }
                return false
            }
        }
        // A token about to expire (2) starts a refresh, but true is still returned, so the current
        // request goes ahead with the existing token.
        if (timeOut == 2) {
            doRefreshTokenNasDevice(data!!.space_token!!, data!!)
        }
        return true
    }

    //判断当前view是否被绑定，没有绑定则抛出异常,并检验是否已登录
    private fun checkViewAttachedAndLogin() {
        // When no user is logged in, this returns after opening the login screen and does not
        // reach the attachment check.
        if (MyApplication.checkUserIsEmpty()) {
            Logger.d("--MainActivity--BasePresenter--checkViewAttached")
            val homeIntent = Intent(MyApplication.getContext(), LoginChoiceActivity::class.java)
            homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            MyApplication.getContext().startActivity(homeIntent)
            return
        }
        // This throws when the view is detached, so callers stop before touching mRootView.
        if (!isViewAttached) throw MvpViewNotAttachedException()
    }

    //判断当前view是否被绑定，没有绑定则抛出异常,不检验登录
    private fun checkViewAttached() {
        if (!isViewAttached) throw MvpViewNotAttachedException()
    }

    //ping nas地址,看与服务器是否连接
    private fun pingNet(url: String, listener: ((pingNetBean: PingNetBean) -> Unit)) {
        // The ping endpoint is appended to the base address, so a base of "<base>" is pinged as
        // "<base>/api/v1/ping".
        var pingNetBean = PingNetBean(url + "/api/v1/ping")
        val disposable = model.doPing(pingNetBean.url!!)
            .subscribe(Consumer<Any> {
                // The result is delivered only while a view is attached. A null view means it was
                // destroyed, so the outcome is dropped and the listener is not called.
                if (mRootView != null) {
                    pingNetBean.isResult = true
                    listener(pingNetBean)
                }
            }, Consumer<Throwable> {
                //view 为空说明已经被销毁
                if (mRootView != null) {
                    pingNetBean?.isResult = false
                    listener(pingNetBean!!)
                }
            })
        // The disposable is registered with the base presenter's subscriptions rather than kept
        // here.
        addSubscription(disposable)
    }

    override fun doAllTags(currentPage: Int) {
    }

    override fun doHotWordData() {
    }

    override fun doPassword(phone: String, passWord: String) {
    }

    override fun doChangePassword(phone: String, vcode: String, nPassWord: String) {
    }

    /**
     * 并发get请求
     * @param data DeviceBean
     * @param urlList List<String>
     * @param isShowToast Boolean
     * @param listener Function3<[@kotlin.ParameterName] DeviceBean, Boolean, PingNetBean?, Unit>
     * @return Unit
     */
    private fun pingCoreConcurrent(
        data: DeviceBean,
        urlList: List<String>,
        isShowToast: Boolean,
        listener: ((data: DeviceBean, isLogin: Boolean, pingNetBean: PingNetBean?) -> Unit)
    ) {
        //还没有请求成功
        val isFirst = Ref.BooleanRef()
        //还没有请求成功
        isFirst.element = true
        //请求失败的数量
        val index = Ref.IntRef()
        //请求失败的数量
        index.element = 0
        // Every URL is pinged at the same time. isFirst lets only the first success set
        // current_url and call the listener, so any later success is ignored and the fastest
        // responder wins. The Ref wrappers let the callbacks share and change these two values.
        for (i in urlList.indices) {
            //ping 服务器
            pingNet(urlList[i]) {
                if (it.isResult) {
                    if (isFirst.element) {
                        isFirst.element = false
                        data.current_url = urlList[i]
                        data.connectWifiFlag = true
                        listener(data, true, it)
                    }
                } else {
                    // This counts failures. The listener reports failure only when every URL has
                    // failed and none has succeeded. For example, with two URLs that both fail,
                    // the count reaches 2 and the last failed PingNetBean is passed on.
                    index.element++
                    if (isFirst.element && index.element == urlList.size) {
                        if (isShowToast) {
                            ToastUtils.showShortToast("请检查手机网络是否和访问空间在同一wifi下,或者访问空间是否支持外网访问")
                        }
                        listener(data, false, it)
                    }
                }
            }
        }
    }

    /**
     * 并发get请求
     * @param data DeviceSpaceBean
     * @param urlList List<String>
     * @param isShowToast Boolean
     * @param listener Function3<[@kotlin.ParameterName] DeviceSpaceBean, Boolean, PingNetBean?, Unit>
     * @return Unit
     */
    private fun pingCoreConcurrent(
        data: DeviceSpaceBean,
        urlList: List<String>,
        isShowToast: Boolean,
        listener: ((data: DeviceSpaceBean, isLogin: Boolean, pingNetBean: PingNetBean?) -> Unit)
    ) {
        //还没有请求成功
        val isFirst = Ref.BooleanRef()
        //还没有请求成功
        isFirst.element = true
        //请求失败的数量
        val index = Ref.IntRef()
        //请求失败的数量
        index.element = 0
        // This has the same concurrent rule as the DeviceBean version: the first success wins, and
        // failure is reported only after all URLs have failed.
        for (i in urlList.indices) {
            //ping 服务器
            pingNet(urlList[i]) {
                if (it.isResult) {
                    if (isFirst.element) {
                        isFirst.element = false
                        data.current_url = urlList[i]
                        data.connectWifiFlag = true
                        listener(data, true, it)
                    }
                } else {
                    index.element++
                    if (isFirst.element && index.element == urlList.size) {
                        if (isShowToast) {
                            ToastUtils.showShortToast("请检查手机网络是否和访问空间在同一wifi下,或者访问空间是否支持外网访问")
                        }
                        listener(data, false, it)
                    }
                }
            }
        }
    }

    /**
     * 并发get请求
     * @param data DeviceSpaceBean
     * @param urlList List<String>
     * @param isShowToast Boolean
     * @return Unit
     */
    private fun pingCoreConcurrent(
        data: DeviceSpaceBean,
        urlList: List<String>,
        isShowToast: Boolean
    ) {
        //还没有请求成功
        val isFirst = Ref.BooleanRef()
        //还没有请求成功
        isFirst.element = true
        //请求失败的数量
        val index = Ref.IntRef()
        //请求失败的数量
        index.element = 0
        // This variant has no listener, so its only effect is updating current_url and
        // connectWifiFlag on data, plus the toast.
        for (i in urlList.indices) {
            //ping 服务器
            pingNet(urlList[i]) {
                if (it.isResult) {
                    if (isFirst.element) {
                        isFirst.element = false
                        data.current_url = urlList[i]
                        data.connectWifiFlag = true
                    }
                } else {
                    index.element++
                    if (isFirst.element && index.element == urlList.size) {
                        if (isShowToast) {
                            ToastUtils.showShortToast("请检查手机网络是否和访问空间在同一wifi下,或者访问空间是否支持外网访问")
                        }
                    }
                }
            }
        }
    }

    /**
     *
     * 动态获取url并且定位者ping nas
     * @param data DeviceBean 设备空间数据
     * @param urlList List<String> 类型数据
     * @param index Int           索引
     * @param isShowToast Boolean 是否显示吐司
     * @param listener Function3<[@kotlin.ParameterName] DeviceBean, Boolean, PingNetBean?, Unit> 回调返回
     */
    private fun pingCore(
        data: DeviceBean,
        urlList: List<String>,
        index: Int = 0,
        isShowToast: Boolean,
        listener: ((data: DeviceBean, isLogin: Boolean, pingNetBean: PingNetBean?) -> Unit)
    ) {
        // URLs are tried one at a time, in list order, and the next is pinged only after the
        // current one fails. List order is therefore priority. Failure is reported only at the
        // last index. An empty list or an index past the end pings nothing.
        if (index < urlList.size) {
            pingNet(urlList[index]) {
                if (it.isResult) {
                    data.current_url = urlList[index]
                    data.connectWifiFlag = true
                    listener(data, true, it)
                } else {
                    if (index == urlList.size - 1) {
                        if (isShowToast) {
                            ToastUtils.showShortToast("请检查手机网络是否和访问空间在同一wifi下,或者访问空间是否支持外网访问")
                        }
                        listener(data, false, it)
                    } else {
                        pingCore(data, urlList, index + 1, isShowToast, listener)
                    }
                }
            }
        }

    }

    /**
     *
     * 动态获取url并且定位者ping nas
     * @param data DeviceSpaceBean 设备空间数据
     * @param urlList List<String> 类型数据
     * @param index Int           索引
     * @param isShowToast Boolean 是否显示吐司
     * @param listener Function3<[@kotlin.ParameterName] DeviceSpaceBean, Boolean, PingNetBean?, Unit> 回调返回
     */
    private fun pingCore(
        data: DeviceSpaceBean,
        urlList: List<String>,
        index: Int = 0,
        isShowToast: Boolean,
        listener: ((data: DeviceSpaceBean, isLogin: Boolean, pingNetBean: PingNetBean?) -> Unit)
    ) {
        if (index < urlList.size) {
            pingNet(urlList[index]) {
                if (it.isResult) {
                    data.current_url = urlList[index]
                    data.connectWifiFlag = true
                    listener(data, true, it)
                } else {
                    if (index == urlList.size - 1) {
                        if (isShowToast) {
                            ToastUtils.showShortToast("请检查手机网络是否和访问空间在同一wifi下,或者访问空间是否支持外网访问")
                        }
                        listener(data, false, it)
                    } else {
                        pingCore(data, urlList, index + 1, isShowToast, listener)
                    }
                }
            }
        }
    }

    /**
     *
     * 动态获取url并且定位者ping nas
     * @param data DeviceSpaceBean 设备空间数据
     * @param urlList List<String> 类型数据
     * @param index Int           索引
     * @param isShowToast Boolean 是否显示吐司
     */
    private fun pingCore(
        data: DeviceSpaceBean,
        urlList: List<String>,
        index: Int = 0,
        isShowToast: Boolean
    ) {
        if (index < urlList.size) {
            pingNet(urlList[index]) {
                if (it.isResult) {
                    data.current_url = urlList[index]
                    data.connectWifiFlag = true
                } else {
                    if (index == urlList.size - 1) {
                        if (isShowToast) {
                            ToastUtils.showShortToast("请检查手机网络是否和访问空间在同一wifi下,或者访问空间是否支持外网访问")
                        }
                    } else {
                        pingCore(data, urlList, index + 1, isShowToast)
                    }
                }
            }
        }

    }
}
