package com.zh.thinnas

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import com.hjq.toast.ToastUtils
import com.mob.MobSDK
import com.mob.moblink.MobLink
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.umeng.commonsdk.UMConfigure
import com.whieenz.LogCook
import com.umeng.message.PushAgent
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.base.DbManager
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.interf.SceneListener
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.mvvm.ProcessLifecycleObserver
import com.zh.thinnas.ui.activity.LoginChoiceActivity
import com.zh.thinnas.utils.CrashCollectHandler
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.view.ToastStyle
import org.videolan.libvlc.LibVLC

/**
 * The app: sets up what every screen shares (database, logs, crash handler, toasts, the
 * foreground observer, the video library) and holds the gates the screens ask before an action.
 */
class MyApplication : Application() {

    companion object {
        private lateinit var app: MyApplication

        val context: Context
            @JvmName("context") get() = app

        fun getContext(): Context = app

        /** The same LiveData as [UrlConstant.user]: the user who is logged in, null for a guest. */
        val user: MutableLiveData<UserBean>
            @JvmName("user") get() = UrlConstant.user

        fun getUser(): MutableLiveData<UserBean> = UrlConstant.user

        private var vlc: LibVLC? = null

        val libVLC: LibVLC?
            @JvmName("libVLC") get() = vlc

        fun getLibVLC(): LibVLC? = vlc

        fun checkUserIsEmpty(): Boolean = UrlConstant.user.value == null

        fun checkSpaceIsEmpty(): Boolean = UrlConstant.deviceSpaceNas.value == null

        fun checkUserSpaceIsNas(): Boolean = UrlConstant.deviceSpaceNas.value?.is_cloud_space == "nas"

        /** A space is chosen and its login went through, so NAS operations can be sent to it. */
        fun checkNasCanOperation(): Boolean =
            UrlConstant.deviceSpaceNas.value?.space_token_login_status == 1

        /**
         * True when the action must stop: a guest (asked to log in) or no space chosen (told so).
         * With showTip false the check is silent.
         */
        fun checkUserHasSpace(context: Context? = null, checkUser: Boolean = true, showTip: Boolean = true): Boolean {
            if (checkUserIsEmpty()) {
                if (checkUser && showTip) checkTouristDialog(context)
                return true
            }
            if (checkSpaceIsEmpty()) {
                if (showTip) ToastUtils.show("请先选择或申请空间")
                return true
            }
            return false
        }

        /** True for a guest, who is then offered the login screen. */
        fun checkTouristDialog(context: Context?): Boolean {
            if (!checkUserIsEmpty()) return false
            (context as? AppCompatActivity)?.let { activity ->
                DialogTipUtil.showTouristMessageDialog(activity, "登录后才能使用该功能", "取消", "去登录", object : TipInterface {
                    override fun cancelClick() {}
                    override fun sureClick(value: String) {
                        activity.startActivity(android.content.Intent(activity, LoginChoiceActivity::class.java))
                    }
                }, true)
            }
            return true
        }

        /** True when the user has no space at all (a guest is asked to log in first). */
        fun showEmptySpaceDialog(context: Context?): Boolean {
            if (checkTouristDialog(context)) return true
            val spaces = UrlConstant.user.value?.userDevices
            if (spaces.isNullOrEmpty() || spaces.all { TextUtils.isEmpty(it.space_id) }) {
                ToastUtils.show("暂无空间，请绑定设备或申请免费云空间")
                return true
            }
            return false
        }

        /** With no space chosen yet, the user's cloud space ("my hard disk") becomes the current one. */
        fun checkHasCloudSpace() {
            if (!checkSpaceIsEmpty()) return
            UrlConstant.user.value?.userDevices
                ?.firstOrNull { it.is_cloud_space == "cloud" && !TextUtils.isEmpty(it.space_id) }
                ?.let { UrlConstant.deviceSpaceNas.value = it }
        }
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        Logger.addLogAdapter(AndroidLogAdapter())
        // the folder LogActivity lists
        LogCook.init(getExternalFilesDir("口袋视频存储日志")?.path)
        CrashCollectHandler.instance.init()
        DbManager.getInstance(this)
        ToastUtils.init(this, ToastStyle(this))
        // The manifest's androidx.startup provider starts the process lifecycle before this; a host that creates
        // no manifest providers (Robolectric) gets it here, and where it ran, it finds its work done.
        InitializationProvider().attachInfo(this, null)
        ProcessLifecycleOwner.get().lifecycle.addObserver(ProcessLifecycleObserver())
        vlc = LibVLC(this, arrayListOf("--aout=opensles", "--audio-time-stretch"))
        LoggerUtils.d("MyApplication onCreate")
    }

    /** Analytics start only after the user agreed to the terms. */
    fun initUMeng() {
        UMConfigure.init(this, null, "thinnas", UMConfigure.DEVICE_TYPE_PHONE, null)
    }

    /** Share and deep-link SDK, after the same consent. */
    fun initMob() {
        MobSDK.submitPolicyGrantResult(true, null)
        MobLink.setRestoreSceneListener(SceneListener())
    }

    fun initPush() {
        PushAgent.getInstance(this).register()
    }
}
