/*
 * Shows a pager of promotion cards and lets the user share one of them as an image. HtmlViewModel
 * loads the card list, and the observer turns each card into an image URL for the BGABanner. When
 * a page is filled, a share bitmap is built from that image plus a QR code for the user's invite
 * link. The bitmap is stored as that page's background, and a blurred copy becomes the page
 * backdrop. share() later reads the bitmap back from the current page's background and passes it
 * to ShareUtil. onDestroy recycles the bitmaps held by the banner's image views.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.bingoogolapple.bgabanner.BGABanner
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener

import com.king.zxing.util.CodeUtils
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.MobBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.ShareCardList
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.viewmodel.FileOperateViewModel
import com.zh.thinnas.ui.viewmodel.HtmlViewModel
import com.zh.thinnas.utils.BitmapUtils
import com.zh.thinnas.utils.FileUtils
import com.zh.thinnas.utils.LoggerUtils
import com.zh.thinnas.utils.ScreenUtil
import com.zh.thinnas.utils.ShareUtil
import com.zh.thinnas.utils.URLUtils

import java.lang.ref.WeakReference
import java.util.HashMap

import jp.wasabeef.blurry.Blurry

class PullNewPeopleActivity : BaseActivity() {

    /**
     * Created on first use and scoped to this activity. It is only handed to ShareUtil, wrapped in
     * a WeakReference.
     */
    private val mFileOperateViewModel: FileOperateViewModel by lazy {
        ViewModelProvider(this).get(FileOperateViewModel::class.java)
    }

    /**
     * Holds mShareCardList, which viewModelObserver watches. The load is started by doShareCard in
     * initData.
     */
    private val mHtmlViewModel: HtmlViewModel by lazy {
        ViewModelProvider(this).get(HtmlViewModel::class.java)
    }


    private lateinit var iv_back: ImageView
    private lateinit var tv_header_title: TextView
    private lateinit var rl_guide: RelativeLayout
    private lateinit var ll_invite_recoder: LinearLayout
    private lateinit var ll_next_btn: LinearLayout
    private lateinit var iv_add: ImageView
    /**
     * These three views are written from the banner adapter's callbacks and read in onDestroy, so
     * they must be bound in initData before any of that runs.
     */
    lateinit var banner: BGABanner
    lateinit var iv_bg_cover: ImageView
    lateinit var iv_bg: ImageView

    override fun getLayoutId(): Int {
        return R.layout.activity_pull_new_people
    }

    override fun initData() {
        // All views are bound first because the click listeners and the observer registered below
        // dereference these lateinit fields.
        iv_back = findViewById(R.id.iv_back)
        tv_header_title = findViewById(R.id.tv_header_title)
        rl_guide = findViewById(R.id.rl_guide)
        ll_invite_recoder = findViewById(R.id.ll_invite_recoder)
        ll_next_btn = findViewById(R.id.ll_next_btn)
        iv_add = findViewById(R.id.iv_add)
        banner = findViewById(R.id.banner)
        iv_bg_cover = findViewById(R.id.iv_bg_cover)
        iv_bg = findViewById(R.id.iv_bg)

        iv_back.setOnClickListener {
            this.finish()
        }

        tv_header_title.text = "拉新赚积分"

        // Starts loading the share cards. The Loading, Success and Error states it produces are
        // handled by the observer registered at the end of this method.
        mHtmlViewModel.doShareCard()
        rl_guide.setOnClickListener {
            WebviewCommonActivity.startActivity(
                this, "推广指南", "https://help.example/fileupload/help/promotionGuide.html ",
            )
        }
        ll_invite_recoder.setOnClickListener {
            startActivity(Intent(this, InvitatePeopleActivity::class.java))

        }
        // The next button and the add icon both run the same share flow for the page currently
        // shown.
        ll_next_btn.setOnClickListener {
            share()
        }
        iv_add.setOnClickListener {
            share()
        }
        viewModelObserver()
    }

    private fun viewModelObserver() {
        mHtmlViewModel.mShareCardList.observe(
            this,
            Observer<VmState<ShareCardList>> { vmState ->
                runCatching {
                    // runCatching catches and drops any exception thrown while a state is handled,
                    // so a failure here shows nothing to the user.
                    when (vmState) {
                        is VmState.Loading -> showLoading(loadingStyle = LoadingStyle.DialogStyle)
                        is VmState.Success -> {
                            // When item is null the banner is left empty, but loading is still
                            // dismissed below.
                            vmState.data.item?.let {
                                // Builds one URL per file bean in list order, so banner position n
                                // shows card n. Each URL becomes the model passed to
                                // fillBannerItem.
                                val itemList: ArrayList<String?> = ArrayList()
                                for (fileBean in it) {
                                    itemList.add(URLUtils.getFilePathUrl(fileBean))
                                }

                                // Autoplay is off so currentItem only changes when the user
                                // swipes, and share() relies on currentItem.
                                banner.setAutoPlayAble(false)
                                banner.setData(itemList, arrayListOf())
                                banner.setAdapter(object : BGABanner.Adapter<View, Any> {
                                    override fun fillBannerItem(
                                        banner: BGABanner,
                                        itemView: View,
                                        model: Any?,
                                        position: Int,
                                    ) {
                                        // Without a logged-in user nothing is generated. That page
                                        // then has no bitmap background, and share() returns
                                        // without sharing.
                                        val user = UrlConstant.user.getValue()
                                        user?.let {
                                            // Written by the first block passed to
                                            // coroutineHandData and read by the second. The second
                                            // block therefore relies on running after the first
                                            // one finishes.
                                            var imgCodeBitmap: Bitmap? = null
                                            // The QR code encodes INVITE_USER_URL followed by the
                                            // user's uid at 68dp square. The share bitmap is 254dp
                                            // by 340dp and combines the card image with the QR
                                            // code and the login name.
                                            coroutineHandData(this@PullNewPeopleActivity, this@PullNewPeopleActivity, {
                                                // 生成邀请二维码
                                                val createQRCode = CodeUtils.createQRCode(
                                                    UrlConstant.INVITE_USER_URL + user.uid,
                                                    ScreenUtil.dp2px(68),
                                                    null
                                                )
                                                // 生成分享图 254 340
                                                imgCodeBitmap = BitmapUtils.createShareBitmap(
                                                    this@PullNewPeopleActivity,
                                                    model.toString(),
                                                    ScreenUtil.dp2px(254), ScreenUtil.dp2px(340), user.loginName.toString(),
                                                    "正在口袋视频储存享储存乐趣",
                                                    "长按识别二维码注册领取红包",
                                                    createQRCode
                                                )
                                            }, {
                                                // A null bitmap means generation failed, so a toast
                                                // is shown and the page keeps no background.
                                                if (imgCodeBitmap == null) {
                                                    this@PullNewPeopleActivity.banner.showToast("生成图片失败")
                                                } else {
                                                    // 把分享图设置为背景，并用它的模糊图作为页面背景
                                                    banner.getItemImageView(position).background =
                                                        BitmapDrawable(imgCodeBitmap)

                                                    // Blurs the share bitmap with radius 25 after
                                                    // downsampling by 15, asynchronously. Every page
                                                    // that finishes filling writes into iv_bg, so the
                                                    // backdrop shows whichever page completed last.
                                                    val from =
                                                        Blurry.with(this@PullNewPeopleActivity).radius(25)
                                                            .sampling(15)
                                                            .async().from(imgCodeBitmap)
                                                    from.into(iv_bg)
                                                    // The cover overlay is made visible only once a
                                                    // blurred backdrop has been produced.
                                                    iv_bg_cover.visibility = View.VISIBLE

                                                }
                                            })
                                        }

                                    }
                                })
                                // banner点击事件
                                banner.setDelegate { _, _, _, _ ->
                                    LoggerUtils.d("点击")
                                }
                            }
                            // Runs on every Success, whether or not item was present.
                            dismissLoading()
                        }
                        is VmState.Error -> {

                            // Shows the server's error message, then hides the loading dialog
                            // shown during Loading.
                            showToast(vmState.error.errorMsg)
                            dismissLoading()

                        }
                    }
                }
            }
        )
    }

    private fun share() {
        runCatching {
            val controllerView = banner.views[banner.currentItem] as? ImageView
            val bitmapDrawable = controllerView?.background as? BitmapDrawable
            val bitmap = bitmapDrawable?.bitmap ?: return@runCatching
            // A null user likewise skips sharing.
            val user = UrlConstant.user.value
            user?.let {
                // Passes the bitmap to ShareUtil together with a platform listener and a callback
                // for extra actions, which is selected by MobBean.type.
                ShareUtil.show(
                    this, WeakReference(mFileOperateViewModel), it,
                    bitmap, object : PlatformActionListener {
                        // Completion and cancel are ignored; only an error gives the user
                        // feedback.
                        override fun onComplete(
                            p0: Platform?,
                            p1: Int,
                            p2: HashMap<String, Any>?
                        ) {

                        }

                        override fun onError(p0: Platform?, p1: Int, p2: Throwable?) {
                            this@PullNewPeopleActivity.showToast("失败")
                        }

                        override fun onCancel(p0: Platform?, p1: Int) {
                        }

                    },
                    { data: MobBean, _: Int ->
                        when (data.type) {
                            "save_local" -> {
                                // For save_local, the same bitmap is written to storage, and the
                                // boolean result picks the success or failure toast. Other action
                                // types do nothing.
                                if (FileUtils.saveImage(this, bitmap)) {
                                    this@PullNewPeopleActivity.showToast("保存二维码成功")
                                } else {
                                    this@PullNewPeopleActivity.showToast("保存二维码失败")
                                }
                            }
                        }
                    }
                )
            }
        }

    }


    override fun onDestroy() {
        // Recycles the bitmaps held by every banner ImageView before the activity is torn down.
        // The safe call skips this when the banner has no views.
        banner.views?.forEach {
            if (it is ImageView)
                BitmapUtils.recycleBitmapPullPeople(it)
        }
        super.onDestroy()
    }

}
