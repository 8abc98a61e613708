/*
 * Base Android activity that gives subclasses layout setup, paging state, permission handling and
 * two loading dialogs. onCreate calls the subclass hooks in a fixed order. firstData resets paging
 * before a reload, and setPage then advances mCurrentPage from the server paginator and updates
 * the status view and refresh layout. The activity is also a MainScope coroutine scope, and
 * onDestroy cancels it along with the channel and the dialogs. The wait dialog and the upload
 * dialog are built lazily and rebuilt after each delayed dismissal, and afterLoading defers work
 * until the wait dialog has closed.
 */
package com.zh.thinnas.base

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.SkinAppCompatDelegateImpl
import com.blankj.utilcode.util.KeyboardUtils
import com.gyf.immersionbar.ImmersionBar
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zh.thinnas.R
import com.zh.thinnas.constant.UrlConstant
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

abstract class BaseActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks, CoroutineScope by MainScope() {
    var mSmartRefreshLayout: SmartRefreshLayout? = null
        protected set

    var mLayoutStatusView: MultipleStatusView? = null
        protected set

    /**
     * Next page to request: firstData resets it to 1, and setPage moves it one past the page the
     * server reported.
     */
    var mCurrentPage = 1
        protected set

    protected var mTotalPage = 0

    protected var mTotal = 0

    protected var mTvTitle: TextView? = null

    var mClipboardManager: ClipboardManager? = null

    protected var mDefaultTitle: String = "我的NAS"

    /**
     * Starting FileBean, built once with the logged-in user's uid, which is null when
     * UrlConstant.user holds no value.
     */
    var mCurrentFile = FileBean("", "根目录", "dir-file", UrlConstant.user.value?.uid)
        protected set
    /**
     * Buffers up to three FileBeans before a send suspends; onDestroy cancels it, so later sends
     * fail.
     */
    val channel: Channel<FileBean> = Channel(3)

    private var waitDialog: DialogPlus? = null
    /**
     * Holds a single pending action from afterLoading; a second call made before the dialog closes
     * replaces the first.
     */
    private var loadingOnDismiss: (() -> Unit)? = null
    private var publishDialog: DialogPlus? = null
    private var txt_wait: TextView? = null
    private var txt_info: TextView? = null

    /**
     * 界面初始化时调用渲染方法
     */
     abstract fun initData()

    /**
     * 界面初始化时调用获取布局方法
     * 获取 Layout 布局 id
     *
     * @return LayoutId
     */
     abstract fun getLayoutId(): Int

    open fun loadMoreData(){
    }
    /**
     * 刷新界面方法
     */
    open fun firstData() {
        // Resets paging so that an override calling super starts again from page 1; the retry
        // click on the status view also ends up here.
        mCurrentPage = 1
        mTotalPage = 0
        mTotal = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set before initData so subclasses can find their views there, and
        // initListener runs after initData because only the subclass sets mLayoutStatusView; if it
        // is still null, no retry listener is attached.
        setContentView(getLayoutId())
        initData()
        initListener()
        statusBar()
        firstData()
    }

    override fun getDelegate(): AppCompatDelegate {
        return SkinAppCompatDelegateImpl.get(this, this)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Hides the soft keyboard on every touch event before normal dispatch, including touches
        // on an EditText.
        KeyboardUtils.hideSoftInput(this)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 设置状态栏
     */
    open fun statusBar() {
        ImmersionBar
            .with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.color_1B2023)
            .statusBarDarkFont(false, 0.0f)
            .init()
    }

    private fun initListener() {
        mLayoutStatusView?.setOnClickListener(mRetryClickListener)
    }

    /**
     * This property initializer runs in the constructor, so the listener already exists when
     * onCreate calls initListener.
     */
    private val mRetryClickListener = View.OnClickListener { firstData() }

    internal fun setPage(meta: Meta?, hasShowStatusView: Boolean = true) {
        var totalPages = 0
        var total = 0
        // Example: current_page 2 of total_pages 5 gives mCurrentPage 3. With no meta or
        // paginator, the totals stay 0, the empty view is shown and mCurrentPage is left
        // unchanged.
        meta?.paginator?.let {
            if (it.current_page <= it.total_pages) {
                mCurrentPage = it.current_page + 1
            }
            totalPages = it.total_pages
            total = it.total
        }
        if (hasShowStatusView) {
            if (total == 0) {
                mLayoutStatusView?.showEmpty()
            } else {
                mLayoutStatusView?.showContent()
            }
        }
        mTotal = total
        // Ends both the refresh animation (after 1000 ms) and the load-more animation, whatever
        // the result.
        mSmartRefreshLayout?.finishRefresh(1000)
        mSmartRefreshLayout?.finishLoadMore()
        mTotalPage = totalPages
    }

    fun openKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mEditText, InputMethodManager.RESULT_SHOWN)
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }

    override fun onDestroy() {
        cancel()
        channel.cancel()
        waitDialog?.dismiss()
        waitDialog = null
        publishDialog?.dismiss()
        publishDialog = null
        mSmartRefreshLayout = null
        mLayoutStatusView = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Log.i("EasyPermissions", "获取成功的权限" + perms)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        var str = ""
        // str is filled by the first lambda and read by the second, so the toast text relies on
        // coroutineHandData running them in that order.
        coroutineHandData(this, this,
                {
                    str = PermissionStringUtils.permissionToStr(perms)
                },
                {
                    // The settings dialog is offered only when at least one permission is
                    // permanently denied; a plain denial shows nothing.
                    if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                        showToast("已拒绝权限" + str + "并不再询问")
                        showDialog()
                    }
                })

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

    protected fun finishRefresh(delayed: Int = 5000) {
        mSmartRefreshLayout?.finishRefresh(delayed)
    }

     fun showPublishLoading(progress: Int? = null, msg: String = "上传中") {
        // Built once and reused while it exists: it cannot be cancelled, and the back press
        // listener does nothing.
        if (publishDialog == null) {
            publishDialog = DialogPlus.newDialog(this)
                    .setContentHolder(ViewHolder(R.layout.dialog_loading))
                    .setGravity(Gravity.CENTER)
                    .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setContentBackgroundResource(R.color.transparent)
                    .setCancelable(false)
                    .setOnBackPressListener {

                    }
                    .setOnDismissListener { txt_info = null }
                    .create()
        }
        progress?.apply {
            if (txt_info == null) {
                txt_info = publishDialog?.findViewById(R.id.txt_info) as TextView?
            }

            // Example: progress 40 with the default msg shows "上传中40%..."; with a null progress,
            // the text is left as it was.
            txt_info?.text = msg + this + "%..."
        }
        publishDialog?.apply {
            if (!isShowing) {
                show()
            }
        }
    }
    fun showLoading( msg: String = "加载中",loadingStyle: LoadingStyle) {
        when(loadingStyle){
            LoadingStyle.DialogStyle -> {
                // The dialog is null again after dismissLoading, so each loading cycle builds a
                // new dialog and looks up txt_wait once.
                if (waitDialog == null) {
                    waitDialog = DialogPlus.newDialog(this)
                        .setContentHolder(ViewHolder(R.layout.dialog_loading))
                        .setGravity(Gravity.CENTER)
                        .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setContentBackgroundResource(R.color.transparent)
                        .setOnBackPressListener {
                            // Back press dismisses the dialog, which also fires the dismiss
                            // listener and any pending afterLoading action.
                            it.dismiss()
                        }
                        .setOnDismissListener { loadingOnDismiss?.let { loadingOnDismiss = null; it() } }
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

    /** DialogPlus shows one dialog at a time: [action] runs once the loading dialog has gone. */
    fun afterLoading(action: () -> Unit) {
        // When the dialog is not showing, including when it was never built, the action runs
        // immediately on the caller's thread.
        if (waitDialog?.isShowing == true) loadingOnDismiss = action else action()
    }

    fun dismissLoading() {
        waitDialog?.apply {
            // Dismissal goes through coroutineHandDataDelay with 800 ms. Dismissing fires the
            // listener that runs any afterLoading action, and nulling the field makes the next
            // showLoading build a fresh dialog.
            coroutineHandDataDelay(this@BaseActivity, this@BaseActivity, {
                waitDialog?.dismiss()
                waitDialog = null
            }, 800L)
        }
        // The refresh layout is finished right away rather than after the dialog's delay.
        mSmartRefreshLayout?.finishRefresh(1000)
        mSmartRefreshLayout?.finishLoadMore()
    }

    fun dismissPublishLoading() {
        publishDialog?.apply {
            // Same delayed teardown as dismissLoading; the dismiss listener clears txt_info.
            coroutineHandDataDelay(this@BaseActivity, this@BaseActivity, {
                publishDialog?.dismiss()
                publishDialog = null
            }, 800L)
        }
    }
}
