/*
 * Shows the snapshot images of one FileBean in a swipeable pager, with a toolbar to go back,
 * share, download, or open the file in WebviewActivity. The file arrives as the "DATA" extra,
 * which is written by the companion's startActivity. initData wires the buttons, reads the extra,
 * and binds the comma-separated fileSnapshot list to the adapter twice: once at once, and again
 * after SpaceFileRealPathUtils reports success. Sharing runs from share() through
 * mPresenter.doShare, and the presenter's result comes back through setShare with the chosen flag.
 */
package com.zh.thinnas.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.orhanobut.logger.Logger
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.ShareEntity
import com.zh.thinnas.ui.adapter.PreviewSnapShotAdapter
import com.zh.thinnas.utils.BitmapUtils
import com.zh.thinnas.utils.CreateBitmapUtils
import com.zh.thinnas.utils.MyViewPager
import com.zh.thinnas.utils.ShareUtil
import com.zh.thinnas.utils.SpaceFileRealPathUtils
import com.zh.thinnas.utils.TransferItemDataUtils
import com.zh.thinnas.utils.URLUtils
import kotlinx.android.synthetic.main.activity_preview_snapshot.*
import java.lang.ref.WeakReference

// 快照预览
class PreviewSnapShotActivity : BaseActivity() {


    /**
     * Stays at -1 whenever the intent carries no "INDEX" extra, which is the case for launches
     * through startActivity below.
     */
    private var index: Int = -1
    private val adapter: PreviewSnapShotAdapter by lazy {
        PreviewSnapShotAdapter(this)
    }

    override fun initData() {
        // Sets both views to selected before any tap, so the first tap on a page hides the toolbar
        // and container.
        showHideCover()


        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // These listeners read mCurrentFile only when clicked, so they work even though the file
        // is read from the intent further down.
        findViewById<LinearLayout>(R.id.tv_share).setOnClickListener {
            share()
        }
        findViewById<LinearLayout>(R.id.tv_down).setOnClickListener {
            mCurrentFile?.let {
                TransferItemDataUtils.addDownload(mPresenter, this, it)
            }
        }

        findViewById<LinearLayout>(R.id.tv_open).setOnClickListener {
            mCurrentFile?.let {
                Logger.d(URLUtils.getFilePathUrl(it))
                WebviewActivity.startActivity(this, URLUtils.getFilePathUrl(it), it.fileName)
            }
        }
        // If the "DATA" extra is missing, the toast is shown and initData returns early, leaving
        // the pager without an adapter.
        intent?.apply {
            mCurrentFile = getParcelableExtra("DATA")
            index = getIntExtra("INDEX", -1)

            if (mCurrentFile == null) {
                showToast("数据异常")
                return
            }
        }

        // When the real-path lookup succeeds, the snapshot list is split again and rebound. For
        // example, "a.jpg,b.jpg" becomes two pages.
        mCurrentFile?.let {
            // 获取真实路径成功后刷新快照列表
            SpaceFileRealPathUtils.realPath(this, mPresenter, it, { item, success ->
                if (success) {
                    val filess = mCurrentFile?.fileSnapshot?.split(",")
                    val addList = arrayListOf<String>()
                    filess?.apply {
                        addList.addAll(this)
                    }
                    adapter.bindData(addList)
                }
            })
        }
        // Binds the snapshot list before the real-path lookup finishes, so the pager has content
        // straight away.
        val files = mCurrentFile?.fileSnapshot?.split(",")
        val addList = arrayListOf<String>()
        files?.apply {
            addList.addAll(this)
        }
        adapter.bindData(addList)
        adapter.presenter = mPresenter
        // Each tap flips both selected flags, and a view is visible only while it is selected.
        // Starting from true, taps alternate between hiding and showing both views.
        adapter.onItemClickListener = {
            fl_container.isSelected = !fl_container.isSelected
            toolbar.isSelected = !toolbar.isSelected
            if (toolbar.isSelected) {
                toolbar.visibility = View.VISIBLE
            } else {
                toolbar.visibility = View.INVISIBLE
            }
            if (fl_container.isSelected) {
                fl_container.visibility = View.VISIBLE
            } else {
                fl_container.visibility = View.INVISIBLE
            }
        }


        val pager = findViewById<MyViewPager>(R.id.preview_pager)
        pager.adapter = adapter
        mCurrentFile?.apply {
            val title = findViewById<TextView>(R.id.tv_header_title)
            title.text = fileName

        }
        mPresenter.doLoggerPreview()
    }


    private fun share(){
        // Only the five listed share types reach the presenter. Any other type chosen in the
        // dialog is ignored by this callback.
        mCurrentFile?.let { item ->
            ShareUtil.show(this, WeakReference(mPresenter), true) { mobBean, _ ->

                if (mobBean.type == "wx"
                    || mobBean.type == "monents"
                    || mobBean.type == "collection"
                    || mobBean.type == "copy"
                    || mobBean.type == "qrcode"
                ) {
                    mPresenter.doShare(item.fileId, item, mobBean.type)
                }

            }
        }
    }

    /**
     * Receives the flag that was passed to doShare. The base handling runs first, then only "copy"
     * and "qrcode" get extra work here.
     */
    override fun setShare(data: ShareEntity, fileBean: FileBean, flag: String, isShowBottom: Boolean) {
        super.setShare(data, fileBean, flag, isShowBottom)
        when {
            flag == "copy" -> {
                // The clipboard service is looked up on the first copy and reused on later ones.
                if (mClipboardManager == null){
                    mClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                }
                val data =
                    ClipData.newPlainText("text", BitmapUtils.clipString(data))
                mClipboardManager?.setPrimaryClip(data)
                showToast("复制成功")
            }
            flag == "qrcode" -> {
                // The first lambda fills qrCode and the second lambda reads it. A null result
                // means bitmap creation failed, and only a toast is shown.
                var qrCode: Bitmap? = null
                coroutineHandData({
                    qrCode = CreateBitmapUtils.createBitmap(BitmapUtils.bitMapText(data))
                }) {
                    when {
                        qrCode == null -> {
                            showToast("生成二维码失败")
                        }
                        else -> {
                            qrCode?.let { qrCode ->
                                ShareUtil.showQrcode(this, qrCode)
                            }

                        }
                    }
                }

            }
        }
    }



    private fun showHideCover() {
        fl_container.isSelected = true
        toolbar.isSelected = true
    }
    override fun layoutId(): Int = R.layout.activity_preview_snapshot

    override fun start() {

    }
    /**
     * Attaches this activity to the presenter at construction, before initData uses mPresenter.
     */
    init {
        mPresenter.attachView(this)
    }
    /**-----------------------------------内部使用----------------------------------------*/
    private var mCurrentFile: FileBean? = null


    private var mClipboardManager: ClipboardManager? = null

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        /**
         * Only "DATA" is put into the extras, so index in the started activity remains -1.
         */
        fun startActivity(context: Context,data: FileBean){
            val bundle = Bundle()
            bundle.putParcelable("DATA",data)
            val intent = Intent(context, PreviewSnapShotActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
