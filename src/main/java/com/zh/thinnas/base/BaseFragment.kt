/*
 * Loads a fragment's first page of data lazily, once the view exists and the fragment is visible,
 * and keeps paging counters that setPage fills from a server Meta. It also runs coroutines on the
 * main scope, passes runtime permission results to EasyPermissions, and owns two loading dialogs:
 * a general wait dialog and an upload progress dialog. onViewCreated calls the subclass's initView
 * before it tries the first load, so subclasses are expected to assign mLayoutStatusView and
 * mSmartRefreshLayout there. onDestroy cancels the scope and the channel, then dismisses the
 * dialogs and drops the views.
 */
package com.zh.thinnas.base

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.coroutineHandDataDelay
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.net.Meta
import com.zh.thinnas.utils.PermissionStringUtils
import com.zh.thinnas.view.MultipleStatusView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Delegating CoroutineScope to MainScope() means coroutines launched from subclasses run on the
 * main dispatcher, and cancel() in onDestroy stops them all together.
 */
abstract class BaseFragment : Fragment(), EasyPermissions.PermissionCallbacks,
    CoroutineScope by MainScope() {

    /*
    * 标志位，标志Fragment已经初始化完成。
    * */
    private var isViewPrepare = false
    /*
    * 是否已被加载过一次
    * */
    private var hasLoadData = false
    /**
     * This is the next page to request: firstData resets it to 1, and setPage moves it to the
     * server's current_page + 1.
     */
    var mCurrentPage = 1
        protected set
    protected var mTotal = 0
    /**
     * Stays 0 until the first setPage call, and firstData puts it back to 0.
     */
    protected var mTotalPage = 0

    protected var mSmartRefreshLayout: SmartRefreshLayout? = null
    internal var mClipboardManager: ClipboardManager? = null

    var mLayoutStatusView: MultipleStatusView? = null
        protected set
    //上传dialog
    private var publishDialog: DialogPlus? = null

    /**
     * txt_wait is found once, when the wait dialog is built; txt_info belongs to the publish
     * dialog and is looked up on the first progress update.
     */
    private var txt_wait: TextView? = null
    private var txt_info: TextView? = null
    private var waitDialog: DialogPlus? = null
    /**
     * Set by afterLoading and run once by the wait dialog's dismiss listener.
     */
    private var loadingOnDismiss: (() -> Unit)? = null

    /**
     * With capacity 3, a sender suspends once three FileBeans are buffered and unread; onDestroy
     * cancels the channel.
     */
    val channel = Channel<FileBean>(3)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), null)
    }

    //get layout id
    abstract fun getLayoutId(): Int

    //init view
    abstract fun initView(view: View)

    /**
     * 判断是否需要懒加载
     * 第一次 viewpage 将会走到这里
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) { //是否对用户可见
            // The hint can arrive before the view exists; then nothing loads here and
            // onViewCreated makes the attempt instead.
            lazyLoadDataIfPrepared()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewPrepare = true
        initView(view)
        lazyLoadDataIfPrepared()
        // The listener is attached after initView because the status view is expected to be
        // assigned there; if it is still null, retry clicks do nothing.
        mLayoutStatusView?.setOnClickListener(mRetryClickListener)
    }

    private fun lazyLoadDataIfPrepared() {
        // In a ViewPager, a hint of true that arrives before onViewCreated is skipped because
        // isViewPrepare is false, and onViewCreated then loads. hasLoadData limits this path to
        // one load, while a retry click calls firstData directly and ignores the flag.
        if (userVisibleHint && isViewPrepare && !hasLoadData) {
            firstData()
            hasLoadData = true
        }
    }

    /**
     * 重试点击调用
     * 第一次也会走
     */

    private val mRetryClickListener = View.OnClickListener { firstData() }

    override fun onDestroy() {
        // runCatching swallows any exception from the cleanup, so super.onDestroy is always
        // reached.
        runCatching {
            cancel()
            channel.cancel()
            waitDialog?.dismiss()
            waitDialog = null
            publishDialog?.dismiss()
            publishDialog = null
            mSmartRefreshLayout = null
            mLayoutStatusView = null
        }
        super.onDestroy()
    }

    /**
     * Subclasses override this to fetch page one, calling super first so the counters are reset.
     */
    open fun firstData() {
        mCurrentPage = 1
        mTotalPage = 0
        mTotal = 0
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        //第一次申请成功 或者到设置里打开权限回来
        Log.i("EasyPermissions", "获取成功的权限$perms")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        //第一次拒绝申请 和 勾选永久拒绝
        var str = ""
        // The toast text comes from str, which the first block builds from perms; the toast and
        // the settings dialog appear only when a permission is permanently denied, so a plain
        // first denial shows nothing.
        coroutineHandData(this, listenerDelay = {
            str = PermissionStringUtils.permissionToStr(perms)
        }) {
            //拒绝了权限
            if (EasyPermissions.somePermissionPermanentlyDenied(this@BaseFragment, perms)) {
                showToast("已拒绝权限" + str + "并不再询问")
                showDialog()
            }
        }
    }

    private fun showDialog() {
        AppSettingsDialog.Builder(this)
            .setTitle(R.string.permission_title)
            .setRationale(R.string.permission_msg)
            .setPositiveButton("好")
            .setNegativeButton("不好")
            .build()
            .show()
    }

    /**
     * 打开键盘
     *
     */
    fun openKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED)
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * 关闭键盘
     *
     */

    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //隐藏键盘
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }

    /**
     * delayed is in milliseconds and defaults to 5000.
     */
    protected fun finishRefresh(delayed: Int = 5000) {
        mSmartRefreshLayout?.finishRefresh(delayed)
    }

    /**
     * 加载更多
     */
    open fun loadMoreData() {

    }

    /**
     * Only DialogStyle shows anything, and nothing happens when the host is not an
     * AppCompatActivity. The dialog is built once and reused: a later call only changes the text,
     * so msg "保存" shows "保存...". The empty back-press listener keeps the Back key from closing it.
     */
    fun showLoading(msg: String = "加载中", loadingStyle: LoadingStyle) {

        when (loadingStyle) {
            LoadingStyle.DialogStyle -> {
                val activity = activity as? AppCompatActivity ?: return
                if (waitDialog == null) {
                    waitDialog = DialogPlus.newDialog(activity)
                        .setContentHolder(ViewHolder(R.layout.dialog_loading))
                        .setGravity(Gravity.CENTER)
                        .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setContentBackgroundResource(R.color.transparent)
                        .setOnBackPressListener { }
                        .setOnDismissListener {
                            txt_info = null
                            // The field is cleared before the action runs, so the action runs only
                            // once even if dismiss fires again.
                            loadingOnDismiss?.let { loadingOnDismiss = null; it() }
                        }
                        .setOnCancelListener { }
                        .create()
                    txt_wait = waitDialog?.findViewById(R.id.txt_info) as TextView?
                }
                txt_wait?.text = "$msg..."
                waitDialog?.show()
            }
            else -> {
            }
        }


    }

    /**
     * With progress null the dialog is shown or kept up with its text unchanged. With progress 40
     * and the default msg it reads "上传中40%...". setCancelable(false) keeps taps outside from
     * closing it.
     */
    fun showPublishLoading(progress: Int? = null, msg: String = "上传中") {
        val activity = activity as? AppCompatActivity
        activity?.run {
            if (publishDialog == null) {
                publishDialog = DialogPlus.newDialog(this@run)
                    .setContentHolder(ViewHolder(R.layout.dialog_loading))
                    .setGravity(Gravity.CENTER)
                    .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setContentBackgroundResource(R.color.transparent)
                    .setCancelable(false)
                    .setOnBackPressListener { }
                    .setOnDismissListener {
                        txt_info = null
                    }
                    .create()
            }

            if (progress != null) {
                if (txt_info == null)
                    txt_info = publishDialog?.findViewById(R.id.txt_info) as TextView?
                txt_info?.text = "$msg$progress%..."

            }
            // A repeated progress update on a dialog that is already showing does not call show
            // again.
            if (publishDialog?.isShowing == false)
                publishDialog?.show()

        }
    }

    /** DialogPlus shows one dialog at a time: [action] runs once the loading dialog has gone. */
    fun afterLoading(action: () -> Unit) {
        // A second call while the dialog is showing replaces the action queued by the first call.
        if (waitDialog?.isShowing == true) loadingOnDismiss = action else action()
    }

    fun dismissLoading() {
        if (waitDialog != null) {
            // The dialog is dismissed after 800 ms and the field is nulled, so the next
            // showLoading builds a new dialog. Refresh and load-more are finished whether or not a
            // dialog existed.
            coroutineHandDataDelay(
                this,
                listener = {
                    waitDialog?.dismiss()
                    waitDialog = null
                },
                delay = 800
            )
        }
        mSmartRefreshLayout?.finishRefresh(1000)
        mSmartRefreshLayout?.finishLoadMore()
    }

    fun dismissPublishLoading() {
        if (publishDialog != null) {
            // Same 800 ms delayed dismiss as the wait dialog; nulling the field lets the next
            // showPublishLoading build a fresh dialog.
            coroutineHandDataDelay(
                this,
                listener = {
                    publishDialog?.dismiss()
                    publishDialog = null
                },
                delay = 800
            )
        }
    }

    internal fun setPage(
        meta: Meta?,
        hasShowStatusView: Boolean = true
    ) {

        var total_pages = 0
        // With current_page 2 and total_pages 5, mCurrentPage becomes 3. If current_page is above
        // total_pages, mCurrentPage keeps its value. A null meta or paginator gives a total of 0
        // and total pages of 0.
        val total = meta?.paginator?.let {
            total_pages = it.total_pages
            if (it.current_page <= it.total_pages) {
                mCurrentPage = it.current_page + 1
            }

            it.total
        } ?: 0

        // Passing false leaves the status view as it is, for callers that manage empty or content
        // states themselves.
        if (hasShowStatusView) {
            if (total == 0)
                mLayoutStatusView?.showEmpty()
            else
                mLayoutStatusView?.showContent()
        }

        mTotal = total
        mSmartRefreshLayout?.finishRefresh(1000)
        mSmartRefreshLayout?.finishLoadMore()
        mTotalPage = total_pages
    }
}
