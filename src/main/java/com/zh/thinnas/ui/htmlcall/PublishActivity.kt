/*
 * Lets the user publish a video to a chosen circle with a description and a coin price. The video
 * comes either from the device album through the Matisse picker (request 256) or as a FileBean
 * returned under the "DATA" extra with request code 0. The circle comes from a popup list filled
 * by CircleViewModel's navigation result. The result handlers and the popup write videoPath,
 * uploadType, videoSize, videoType and mNavigation. The submit button reads them, calls
 * doAddUserCircle with a throttled progress listener, and the mAddUserCircle observer closes the
 * screen on success.
 */
package com.zh.thinnas.ui.htmlcall

import com.zh.thinnas.utils.findViewById
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.imageLoader
import coil.request.ImageRequest

import com.example.zhouwei.library.CustomPopWindow
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.tencent.bugly.crashreport.CrashReport
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.extension.vmObserver
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.Navigation
import com.zh.thinnas.net.ProgressRequestBodyListener
import com.zh.thinnas.ui.adapter.CirclerNavigationAdapter
import com.zh.thinnas.ui.viewmodel.CircleViewModel
import com.zh.thinnas.utils.CheckFileType
import com.zh.thinnas.utils.CoilEngine
import com.zh.thinnas.utils.InputFilterMinMax
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.PermissionUtil
import com.zh.thinnas.utils.RealPathFromUriUtil
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.URLUtils
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.util.Collections

/**
 * Screen state lives only in fields and is not saved across recreation, so a picked video or
 * circle is kept only while this instance lives.
 */
class PublishActivity : BaseActivity() {

    private lateinit var tv_back: TextView
    private lateinit var tv_header_title: TextView
    private lateinit var iv_add: ImageView
    private lateinit var tv_sure: TextView
    private lateinit var iv_cancel: ImageView
    private lateinit var et_down_price: EditText
    private lateinit var et: EditText
    private lateinit var ll_type: LinearLayout
    private lateinit var iv_up_down: ImageView
    private lateinit var tv_type: TextView
    /**
     * Null means no video is chosen, and the iv_cancel click sets it back to null. It holds a
     * local file path for album picks and a URL built by URLUtils for cloud files.
     */
    private var videoPath: String? = null
    /**
     * Set only by a click in the circle popup, and submission refuses to run while it is null.
     */
    private var mNavigation: Navigation? = null
    /**
     * Replaced as a whole by the navigation observer and handed by reference to the popup adapter,
     * so the popup always shows the latest loaded list.
     */
    private val mData: MutableList<Navigation> = Collections.synchronizedList(mutableListOf())
    /**
     * Stays -1 until a video is picked: the album branch sets 0 and the cloud branch sets 1.
     */
    private var uploadType = -1
    /**
     * This and videoType are assigned only in the cloud-file branch of onActivityResult.
     */
    private var videoSize: String? = null
    private var videoType: String? = null
    private val mCircleViewModel: CircleViewModel by lazy {
        ViewModelProvider(this).get(CircleViewModel::class.java)
    }

    companion object {
        /**
         * Starts the screen with a bare intent carrying no extras, and not for a result.
         */
        fun startActivity(context: AppCompatActivity) {
            var intent = Intent(context, PublishActivity::class.java)
            context.startActivity(intent);
        }
    }

    /**
     * Binds the views, wires every click listener and registers the ViewModel observers, so it
     * must run before any result can be delivered to them.
     */
    override fun initData() {
        tv_back = findViewById(R.id.tv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        iv_add = findViewById(R.id.iv_add)
        tv_sure = findViewById(R.id.tv_sure)
        iv_cancel = findViewById(R.id.iv_cancel)
        et = findViewById(R.id.et)
        et_down_price = findViewById(R.id.et_down_price)
        ll_type = findViewById(R.id.ll_type)
        tv_type = findViewById(R.id.tv_type)
        iv_up_down = findViewById(R.id.iv_up_down)

        tv_back.setOnClickListener {
            finish()
        }
        // Checks run in a fixed order: description, video, circle, then price. The first missing
        // value shows its toast and stops, so at most one message appears per tap.
        tv_sure.setOnClickListener {
            if (TextUtils.isEmpty(et.text)) {
                showToast("请输入分享描述")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(videoPath)) {
                showToast("请选择发布视频")
                return@setOnClickListener
            }
            if (mNavigation == null) {
                showToast("请选择发布圈子")
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(et_down_price.text)) {
                showToast("请输入金币")
                return@setOnClickListener
            }
            // If the chosen circle has a null uid, nothing is sent and no message is shown.
            mNavigation?.uid?.let { it1 ->
                mCircleViewModel.doAddUserCircle(
                    videoPath!!,
                    it1,
                    et.text.toString(),
                    uploadType,
                    Integer.parseInt(et_down_price.text.toString()),
                    videoSize,
                    videoType,
                    object : ProgressRequestBodyListener {
                        // Updates the dialog at most once per 1000 ms of elapsedRealtime and skips
                        // zero values to avoid dividing by zero. Because lastRefreshTime starts at
                        // 0, the first nonzero report passes at once. For example, current
                        // 2,500,000 of 10,000,000 shows 25.
                        override fun progress(current: Long, fileSize: Long) {
                            LoggerUtils.d("发布--${current}--${fileSize}")
                            curTime = SystemClock.elapsedRealtime()
                            if (fileSize != 0L && current != 0L && curTime - lastRefreshTime >= 1000) {
                                runOnUiThread {
                                    showPublishLoading(((current * 100) / fileSize).toInt())
                                }
                                lastRefreshTime = curTime
                            }
                        }

                        // Only closes the progress dialog; the success toast and finish come from
                        // the mAddUserCircle observer.
                        override fun success() {
                            LoggerUtils.d("发布--成功")
                            runOnUiThread {
                                dismissPublishLoading()
                            }
                        }

                        // The callback is posted to the UI thread because showing a toast and
                        // changing the dialog need the main thread.
                        override fun error(t: Throwable) {
                            t.printStackTrace()
                            LoggerUtils.d("发布--${t}")
                            runOnUiThread {
                                showToast("发布错误")
                                dismissPublishLoading()
                            }
                        }

                    }
                )
            }
        }

        // Bounds the coin price with InputFilterMinMax using the limits "0" and "100".
        et_down_price.filters = arrayOf<InputFilter>(
            InputFilterMinMax(
                "0", "100"
            )
        )
        // Clears only the path and restores the add icon; uploadType, videoSize and videoType keep
        // their last values.
        iv_cancel.setOnClickListener {
            videoPath = null
            iv_cancel.visibility = View.GONE
            iv_add.setImageResource(R.mipmap.icon_publish_add)
        }

        // setCancelable(false) is set on the bottom sheet, so tv_cancel or one of the two choices
        // is what closes it.
        iv_add.setOnClickListener {

            val dialog = DialogPlus.newDialog(this)
                .setContentHolder(ViewHolder(R.layout.tip_html_call_publish))
                .setGravity(Gravity.BOTTOM)
                .setCancelable(false)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)  // or any custom width ie: 300
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()

            dialog.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
                dialog.dismiss()
            }
            dialog.findViewById<TextView>(R.id.tv_choice_cloud)?.setOnClickListener {
                ChoiceCloudActivity.startActivity(this)
                dialog.dismiss()
            }

            // redictTo runs only from the permission check's callback, while the sheet is
            // dismissed straight away either way.
            dialog.findViewById<TextView>(R.id.tv_choice_album)?.setOnClickListener {
                PermissionUtil.checkFilePermission(this) {
                    redictTo()
                }
                dialog.dismiss()
            }

            dialog.show()
        }


        // The popup opens only after the navigation request has filled mData; before that, or when
        // it came back empty, a toast is shown instead.
        ll_type.setOnClickListener {
            if (mData.size == 0) {
                showToast("没有圈子可选择")
            } else {
                showChoiceFilter(it, tv_type, iv_up_down)
            }
        }
        viewModelObserver()

    }

    /**
     * The navigation result clears mData and refills it, so a null navigations list leaves it
     * empty. The publish result shows a toast and finishes. The trailing flags keep the meanings
     * given in their inline comments.
     */
    private fun viewModelObserver() {
        mCircleViewModel.mAddUserCircleNavigation.vmObserver(
            this, LoadingStyle.DialogStyle,
            {
                mData.clear()
                it.navigations?.let { mData.addAll(it) }
            },
            /*loading方法是否关闭弹窗*/true,
            /*loading 网络出错是否提示*/true
        )
        mCircleViewModel.mAddUserCircle.vmObserver(
            this, LoadingStyle.DialogStyle,
            {
                showToast("发布成功")
                finish()
            },
            /*loading方法是否关闭弹窗*/true,
            /*loading 网络出错是否提示*/true
        )
    }

    /**
     * Loads circles only while mData is empty, so a list already loaded in this instance is not
     * fetched again.
     */
    override fun firstData() {
        super.firstData()
        if (mData.size == 0) {
            mCircleViewModel.doAddUserCircleNavigation()
        }
    }

    /**
     * Shared by every upload started from this screen, so the one-second throttle also spans
     * successive submissions.
     */
    private var lastRefreshTime = 0L
    private var curTime: Long = 0L
    /**
     * Opens Matisse for one video in a four-column grid, and its result arrives in
     * onActivityResult under request code 256.
     */
    private fun redictTo() {
        Matisse.from(this)
            .choose(MimeType.ofVideo())
            .showSingleMediaType(true)
            .countable(true)
            .spanCount(4)
            .maxSelectable(1)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f)
            .theme(R.style.Matisse_Dracula)
            .imageEngine(CoilEngine())
            .showPreview(true)
            .showSingleMediaType(true)
            .forResult(256)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //相册选择
        if (resultCode == RESULT_OK && requestCode == 256) {
            val mSelected = Matisse.obtainResult(data)
            LoggerUtils.d("选择返回数据 $mSelected")
            // Accepts exactly one selection. If resolving the real path throws, the exception goes
            // to CrashReport and is printed, and videoPath keeps its previous value.
            if (mSelected != null && mSelected.size == 1) {
                try {
                    val path = RealPathFromUriUtil.getRealPathFromUri(this, mSelected[0]);

                    LoggerUtils.d("选择图库返回数据 $path")
                    videoPath = path
                    uploadType = 0
                    iv_cancel.visibility = View.VISIBLE


                    // The second target(...) call on the builder replaces the first one, so the
                    // custom Target below draws the placeholder, the error drawable
                    // (icon_error_default) or the result into iv_add.
                    val loader = iv_add.context.imageLoader
                    val iconRequest = ImageRequest
                        .Builder(iv_add.context)
                        .data(videoPath)
                        .target(iv_add)
                    iconRequest.size(ScreenUtil.sScreenWidth3_1)
                    iconRequest.target(object : coil.target.Target {
                        override fun onStart(placeholder: Drawable?) {
                            //占位图
                            if (null != placeholder)
                                iv_add.setImageDrawable(placeholder)
                        }

                        override fun onError(error: Drawable?) {
                            if (null != error)
                                iv_add.setImageDrawable(error)
                        }

                        override fun onSuccess(result: Drawable) {
                            iv_add.setImageDrawable(result)
                        }
                    })
                    iconRequest.error(R.mipmap.icon_error_default)
                    loader.enqueue(iconRequest.build())
                } catch (e: Exception) {
                    CrashReport.postCatchedException(e)
                    e.printStackTrace()
                }

            }
        }
        //分网选择
        else if (resultCode == RESULT_OK && requestCode == 0 && null != data) {
            // The FileBean is read only when the "DATA" extra exists; otherwise the branch does
            // nothing.
            val fileBean: FileBean? =
                if (data.hasExtra("DATA"))
                    data.getParcelableExtra("DATA")
                else null
            LoggerUtils.d("fileBean 收到 返回值 $fileBean")
            if (fileBean != null) {
                    videoPath = URLUtils.getFilePathUrl(fileBean)
                    uploadType = 1
                    videoSize = fileBean.fileSize.toString()
                    videoType = fileBean.ext
                    iv_cancel.visibility = View.VISIBLE

                    // A thumbnail is requested only when checkHasLoadPath allows it; otherwise
                    // iv_add keeps whatever image it showed before.
                    if (CheckFileType.checkHasLoadPath(fileBean)) {
                        val path = URLUtils.getShowUrl(fileBean)

                        val loader = iv_add.context.imageLoader
                        val iconRequest = ImageRequest
                            .Builder(iv_add.context)
                            .data(path)
                            .target(iv_add)
                        iconRequest.size(ScreenUtil.sScreenWidth3_1)
                        iconRequest.target(object : coil.target.Target {
                            override fun onStart(placeholder: Drawable?) {
                                //占位图
                                if (null != placeholder)
                                    iv_add.setImageDrawable(placeholder)
                            }

                            override fun onError(error: Drawable?) {
                                if (null != error)
                                    iv_add.setImageDrawable(error)
                            }

                            override fun onSuccess(result: Drawable) {
                                iv_add.setImageDrawable(result)
                            }
                        })
                        iconRequest.error(R.mipmap.icon_error_default)
                        loader.enqueue(iconRequest.build())
                    }
            }
        }
    }


    /**
     * Builds a new popup on every call, which lists mData and writes the picked circle into
     * tv_type and mNavigation.
     */
    private fun showChoiceFilter(view: View, tv_type: TextView, iv_up_down: ImageView) {
        val location = IntArray(2)
        view.getLocationOnScreen(location) //获得控件在屏幕上的位置

        val window =
            CustomPopWindow.PopupWindowBuilder(this).setView(R.layout.popwindow_circle_type)
                .enableBackgroundDark(false) //弹出popWindow时，背景是否变暗
                .enableOutsideTouchableDissmiss(true)
                .setBgDarkAlpha(0.5f)
                .setTouchable(true)
                .create()

        // The arrow shows the down icon while the list is open and switches to the up icon only
        // after an item is picked.
        iv_up_down.setImageResource(R.mipmap.icon_circle_down)
        val mRecyclerView = window.getPopupWindow().getContentView()
            .findViewById<RecyclerView>(R.id.mRecyclerView)
        val mAdapter = CirclerNavigationAdapter(this, mData)
        mAdapter.setOnItemClickListener(object : CirclerNavigationAdapter.ItemClickListener {
            override fun onItemClick(data: Navigation, position: Int) {
                tv_type.text = data.circleName
                mNavigation = data

                iv_up_down.setImageResource(R.mipmap.icon_circle_up)
                window.dissmiss()
            }
        })
        mRecyclerView.adapter = mAdapter
        mRecyclerView.layoutManager = WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.itemAnimator = DefaultItemAnimator()

        // Compares the view's top on screen with half the screen height. With a 2000 px screen the
        // centre is 1000, so a view at y 1200 opens the list shifted up by 200 dp, and one at y
        // 400 opens it directly below.
        val yoff = location[1] //控件在屏幕上的纵坐标
        val screenCenterY = ScreenUtil.sScreenHeight / 2
        LoggerUtils.d("Y: ${yoff} screen: ${screenCenterY}")
        // 控件在屏幕下半部分时向上弹出
        if (yoff > screenCenterY) {
            window.showAsDropDown(view, 0, -ScreenUtil.dp2px(200f))
        } else {
            window.showAsDropDown(view, 0, ScreenUtil.dp2px(0f))
        }
    }

    /**
     * Supplies the content layout that BaseActivity inflates for this screen.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_publish
    }
}
