/*
 * Presents share sheets and follow-up dialogs for files and user profiles, and sends the chosen
 * channel either to ShareSDK's OnekeyShare or back to the caller. The show overloads build the
 * same bottom DialogPlus list from a set of type strings. The three WeChat types pass through
 * checkUserIsAuthorize first, every other type goes to the shareListener callback, and then the
 * sheet is dismissed. operateShare and showShareTime sit in front of FileOperateViewModel: the
 * first forwards a picked channel to doShare, and the second collects secrecy and validity in a
 * two-column picker and passes the filled ShareEntity to doAddShareUrl. The setShare overloads
 * then act on the prepared entity, either copying text to the clipboard or rendering a QR bitmap
 * that showQrcode displays.
 */
package com.zh.thinnas.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.favorite.WechatFavorite
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.ShareEntity
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.model.MobBean
import com.zh.thinnas.ui.adapter.ShareAdapter
import com.zh.thinnas.ui.viewmodel.FileOperateViewModel
import com.zh.thinnas.view.recyclerview.WrapContentLinearLayoutManager
import java.lang.ref.WeakReference
import java.security.SecureRandom
import java.util.Calendar
import kotlin.random.asKotlinRandom

object ShareUtil {

    /**
     * Maps the internal type strings used by MobBean to ShareSDK platform names. A type not listed
     * here, such as copy or qrcode, gives null from the lookup.
     */
    val map = mapOf(
        "wx" to Wechat.NAME,
        "monents" to WechatMoments.NAME,
        "collection" to WechatFavorite.NAME
    )

    /**
     * Opens the file share sheet with isShowBottom true, so the copy and qrcode entries are
     * offered. For the five recognised types it asks the view model to start sharing, and any
     * other type is dropped. The view model is held weakly, so if it has already been collected
     * the click does nothing.
     */
    fun operateShare(activity: Activity?, presenter: WeakReference<FileOperateViewModel>?, data: FileBean) {
        activity?.let {
            show(it, presenter, true) { mobBean: MobBean, i: Int ->
                if (mobBean.type == "wx" || mobBean.type == "monents" || mobBean.type == "collection" || mobBean.type == "copy" || mobBean.type == "qrcode") {
                    presenter?.get()?.doShare(data, mobBean, true)
                }
            }
        }
    }

    /**
     * Acts on a share entity already prepared for the file. For copy, it puts text built from the
     * file and entity on the clipboard. For qrcode, it encodes text into a bitmap through the
     * fragment's coroutine helper and shows it. Other types, or an activity that is not an
     * AppCompatActivity, cause no action.
     */
    fun setShare(
        activity: Activity?,
        fragment: BaseFragment,
        mClipboardManager: ClipboardManager?,
        fileBean: FileBean,
        mobBean: MobBean,
        shareEntity: ShareEntity
    ) {
        (activity as? AppCompatActivity)?.let {
            if (mobBean.type == "copy") {
                //将文本内容放到系统剪贴板里。
                val mClipData =
                    ClipData.newPlainText("text", BitmapUtils.clipString(fileBean, shareEntity))
                // A null clipboard manager skips setting the clip, but the toast on the next line
                // is still shown.
                mClipboardManager?.setPrimaryClip(mClipData)
                it.showToast("复制成功")
            } else if (mobBean.type == "qrcode") {
                // The work block stores its bitmap in this captured variable, and the result block
                // reads it back from there.
                var syncEncodeQRCode: Bitmap? = null
                fragment.coroutineHandData(fragment, {
                    syncEncodeQRCode =
                        CreateBitmapUtils.createBitmap(BitmapUtils.bitMapText(fileBean, shareEntity))
                }, {
                    // A null bitmap means encoding produced nothing, and only a failure toast
                    // appears. Otherwise the bitmap goes to showQrcode, which recycles it once
                    // that dialog is dismissed.
                    when {
                        syncEncodeQRCode == null -> it.showToast("生成二维码失败")
                        syncEncodeQRCode != null -> showQrcode(it, syncEncodeQRCode!!)
                    }
                })

            }
        }
    }

    /**
     * Handles copy and qrcode the same way as the fragment overload, but for callers that are a
     * BaseActivity, whose own coroutine helper runs the QR encoding. An activity of any other
     * class does nothing.
     */
    fun setShare(
        activity: Activity?,
        mClipboardManager: ClipboardManager?,
        fileBean: FileBean,
        mobBean: MobBean,
        shareEntity: ShareEntity
    ) {
        (activity as? BaseActivity)?.let {
            if (mobBean.type == "copy") {
                //将文本内容放到系统剪贴板里。
                val mClipData =
                    ClipData.newPlainText("text", BitmapUtils.clipString(fileBean, shareEntity))
                mClipboardManager?.setPrimaryClip(mClipData)
                it.showToast("复制成功")
            } else if (mobBean.type == "qrcode") {
                var syncEncodeQRCode: Bitmap? = null
                it.coroutineHandData(it, {
                    syncEncodeQRCode =
                        CreateBitmapUtils.createBitmap(BitmapUtils.bitMapText(fileBean, shareEntity))
                }, {
                    when {
                        syncEncodeQRCode == null -> it.showToast("生成二维码失败")
                        syncEncodeQRCode != null -> showQrcode(it, syncEncodeQRCode!!)
                    }
                })

            }
        }
    }

    /**
     * Before a link is created, asks for access mode and validity in a bottom picker, writes the
     * choices into shareEntity and calls doAddShareUrl with start and end timestamps. Nothing
     * happens for a null or non-AppCompat activity, or for a channel type outside the five listed.
     */
    fun showShareTime(
        activity: Activity?,
        presenter: WeakReference<FileOperateViewModel>?,
        fileBean: FileBean,
        mobBean: MobBean,
        shareEntity: ShareEntity
    ) {
        when (val act = activity as? AppCompatActivity) {
            null -> {

            }
            else -> {

                if (mobBean.type == "wx" || mobBean.type == "monents" || mobBean.type == "collection" || mobBean.type == "copy" || mobBean.type == "qrcode") {
                    // Second picker column, for validity; its index is matched in the option2
                    // branch below.
                    val arr1: MutableList<String> = mutableListOf(
                        "阅后即焚",
                        "1天有效",
                        "3天有效",
                        "7天有效",
                        "长期有效"
                    )
                    // First picker column, for no-password or extraction code; its index is
                    // matched by options1.
                    val arr2: MutableList<String> = mutableListOf(
                        "免密",
                        "提取码"
                    )


                    // Linked picker data needs one second-column list per first-column entry. Both
                    // entries reuse the same validity list, so the validity choices do not depend
                    // on the access mode.
                    val token: MutableList<MutableList<String>> = mutableListOf(arr1, arr1)
                    // The end time starts at the moment this method runs and is moved forward by
                    // the chosen validity when the picker is confirmed.
                    val endCalendar = Calendar.getInstance()
                    // type is passed to doAddShareUrl. It stays 1 for every validity except
                    // burn-after-reading, which sets it to 0.
                    var type = 1
                    //条件选择器
                    val pvOptions: OptionsPickerView<String> =
                        OptionsPickerBuilder(act) { options1, option2, options3, v ->
                            when (options1) {
                                // Index 0, the no-password entry, sets isSecret to 1 and leaves
                                // code untouched.
                                0 -> {
                                    shareEntity.isSecret = 1
                                }
                                else -> {
                                    // Any other first-column index draws a four-digit extraction
                                    // code from 1000 to 9999 inclusive using SecureRandom, and
                                    // sets isSecret to 2.
                                    shareEntity.code = (1000..9999).random(SecureRandom().asKotlinRandom())
                                    shareEntity.isSecret = 2
                                }
                            }
                            when (option2) {
                                0 -> {
                                    // Burn-after-reading does not move endCalendar, so start and
                                    // end are nearly equal and type 0 carries the distinction
                                    // instead.
                                    type = 0
                                    shareEntity.shareDes = "该链接阅后即焚"
                                }
                                1 -> {
                                    endCalendar.add(Calendar.DATE, 1)
                                    shareEntity.shareDes = "该链接1天有效"
                                }
                                2 -> {
                                    // Example: if endCalendar was created at 10:00, the end
                                    // becomes 10:00 three days later, which is 259,200,000 ms
                                    // after the start.
                                    endCalendar.add(Calendar.DATE, 3)
                                    shareEntity.shareDes = "该链接3天有效"
                                }
                                3 -> {
                                    endCalendar.add(Calendar.DATE, 7)
                                    shareEntity.shareDes = "该链接7天有效"
                                }
                                4 -> {
                                    // Long-term validity is approximated by an end time 99 years
                                    // ahead.
                                    endCalendar.add(Calendar.YEAR, 99)
                                    shareEntity.shareDes = "该链接长期有效"
                                }
                            }
                            // The uuid is the current epoch time in milliseconds, written as a
                            // decimal string.
                            shareEntity.uuid = "${System.currentTimeMillis()}"
                            // These two timestamps are only logged. The values sent to
                            // doAddShareUrl are read again when the request is made.
                            val value1 = Calendar.getInstance().time.time
                            val value2 = endCalendar.time.time
                            LoggerUtils.d("分享结束的时间戳 开始：$value1 结束：$value2  唯一标识：${shareEntity.uuid}")
                            // Burn-after-reading needs an extra confirmation in a tip dialog. The
                            // link is only requested from sureClick, and cancelClick does nothing.
                            if (option2 == 0) {
                                DialogTipUtil.showTipMessageDialog(
                                    act,
                                    "免密分享",
                                    "该分享仅有一次打开和查看机会，适合点对点发送，建议不要发到群或朋友圈中",
                                    "取消",
                                    "确定",
                                    object : TipInterface {
                                        override fun sureClick(value: String) {
                                            presenter?.get()
                                                ?.doAddShareUrl(
                                                    fileBean,
                                                    mobBean,
                                                    shareEntity,
                                                    Calendar.getInstance().time.time,
                                                    endCalendar.time.time,
                                                    type
                                                )
                                        }

                                        override fun cancelClick() {

                                        }
                                    })
                            } else {
                                // Every other validity requests the link at once, with the start
                                // time read now and the end time moved as above.
                                presenter?.get()
                                    ?.doAddShareUrl(
                                        fileBean,
                                        mobBean,
                                        shareEntity,
                                        Calendar.getInstance().time.time,
                                        endCalendar.time.time,
                                        type
                                    )
                            }
                        }
                            .setCancelText("取消")
                            .setSubmitText("确定")
                            .setContentTextSize(16)//滚轮文字大小
                            .setSubCalSize(16)//确定
                            .setTitleSize(14)//标题文字大小
                            .setTitleText("请选择")
                            .setTypeface(Typeface.DEFAULT_BOLD)
                            .setOutSideCancelable(true)
                            .setTitleColor(Color.WHITE)
                            .setSubmitColor(Color.WHITE)//确定按钮文字颜色
                            .setTextColorCenter(com.zh.thinnas.utils.ColorUtils.getColor(R.color.white))//滚轮选择文字颜色
                            .setTextColorOut(com.zh.thinnas.utils.ColorUtils.getColor(R.color.color_A6FFFFFF))//滚轮非选择文字颜色
                            .setDividerColor(com.zh.thinnas.utils.ColorUtils.getColor(R.color.color_B3C6C6C6))//分割线颜色
                            .setLineSpacingMultiplier(3.0f)
                            .setBgColor(com.zh.thinnas.utils.ColorUtils.getColor(R.color.transparent))//背景颜色
                            .setTitleBgColor(com.zh.thinnas.utils.ColorUtils.getColor(R.color.transparent)) //标题背景颜色
                            .setCancelColor(Color.WHITE)
                            .isDialog(true)
                            .build<String>()

                    //底部显示
                    val pvOptions2 = pvOptions.dialog
                    // The picker's dialog may be null. When it exists, it is pinned to the bottom
                    // at 250 dp high with 15 dp side and bottom margins, and given the bordered
                    // background and the slide animation.
                    pvOptions2?.let {
                        val params = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ScreenUtil.dp2px(250),
                            Gravity.BOTTOM
                        )
                        params.leftMargin = ScreenUtil.dp2px(15)
                        params.rightMargin = ScreenUtil.dp2px(15)
                        params.bottomMargin = ScreenUtil.dp2px(15)
                        pvOptions.dialogContainerLayout.layoutParams = params

                        val dialogWindow = pvOptions2.window
                        dialogWindow?.setBackgroundDrawableResource(R.drawable.shape_border_multi_choice2)
                        dialogWindow?.setWindowAnimations(R.style.picker_view_slide_anim)//修改动画样式    picker_view_slide_anim
                        dialogWindow?.setGravity(Gravity.BOTTOM)//改成Bottom,底部显示
                    }


                    //设置选择的两级单位
                    pvOptions.setPicker(arr2, token)
                    // The picker is shown only after setPicker has supplied both columns.
                    pvOptions.show()

                }
            }
        }

    }


    /**
     * Generic file share sheet. With isShowBottom true the list holds wx, monents, collection,
     * copy and qrcode; otherwise the last two are replaced by tonas. Every click reaches
     * shareListener, the WeChat ones only after checkUserIsAuthorize approves, and the sheet is
     * then dismissed.
     */
    fun show(
        context: Activity?,
        presenter: WeakReference<FileOperateViewModel>?,
        isShowBottom: Boolean = true,
        shareListener: (MobBean, Int) -> Unit
    ) {
        (context as? AppCompatActivity)?.let {
            // Shadows the parameter with the non-null AppCompatActivity, so the builder below gets
            // the narrowed type.
            val context: AppCompatActivity = it
            //弹出底部
            val dialog = DialogPlus.newDialog(context) //设置弹出的布局
                .setContentHolder(ViewHolder(R.layout.tip_share))
                .setGravity(Gravity.BOTTOM)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()

            // iv_cancel and recyclerView are looked up in tip_share. If either is absent, its
            // setup is skipped through the safe calls.
            val ivCancel = dialog.findViewById<ImageView>(R.id.iv_cancel)
            ivCancel?.setOnClickListener {
                dialog.dismiss()
            }

            val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)
            // Entries are laid out in one horizontal row.
            recyclerView?.layoutManager = WrapContentLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            val mobList = mutableListOf<MobBean>()
            if (!isShowBottom) {
                val list = arrayListOf(
                    "wx",
                    "monents",
                    "collection",
                    "tonas"
                )
                mobList.addAll(MobBean.getShareList(list))
            } else {
                val list = arrayListOf(
                    "wx",
                    "monents",
                    "collection",
                    "copy",
                    "qrcode"
                )
                mobList.addAll(MobBean.getShareList(list))
            }


            val adapter = ShareAdapter(context, mobList)
            recyclerView?.adapter = adapter

            adapter.setOnItemClickListener { item, position ->
                if (item.type == "wx" || item.type == "monents" || item.type == "collection") {
                    // checkUserIsAuthorize calls back synchronously with true, so shareListener
                    // runs before the dismiss below.
                    checkUserIsAuthorize(it, presenter, item) { isAuthorize ->
                        if (isAuthorize) {
                            shareListener(item, position)
                        }
                    }
                } else {
                    shareListener(item, position)
                }

                // The sheet closes after any item click, whatever the authorization result.
                dialog.dismiss()
            }

            dialog.show()
        }
    }


    /**
     * File share sheet that performs WeChat shares itself through OnekeyShare instead of handing
     * them to the caller. isShowBottom true adds copy and qrcode. When it is false, isShowNas
     * decides whether tonas is offered. Entries other than WeChat go to shareListener.
     */
    fun show(
        context: AppCompatActivity?,
        presenter: WeakReference<FileOperateViewModel>?,
        fileBean: FileBean,
        isCircleShare: Boolean,
        isShowBottom: Boolean = true,
        isShowNas: Boolean = true,
        shareListener: (MobBean, Int) -> Unit
    ) {
        if (context != null) {
            //弹出底部
            val dialog = DialogPlus.newDialog(context) //设置弹出的布局
                .setContentHolder(ViewHolder(R.layout.tip_share))
                .setGravity(Gravity.BOTTOM)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()

            val ivCancel = dialog.findViewById<ImageView>(R.id.iv_cancel)
            ivCancel?.setOnClickListener {
                dialog.dismiss()
            }

            val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView?.layoutManager = WrapContentLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            val mobList = mutableListOf<MobBean>()
            if (!isShowBottom) {
                if (isShowNas) {
                    val strings = arrayListOf("wx", "monents", "collection", "tonas")
                    mobList.addAll(MobBean.getShareList(strings))
                } else {
                    val strings = arrayListOf("wx", "monents", "collection")
                    mobList.addAll(MobBean.getShareList(strings))
                }

            } else {
                val strings = arrayListOf("wx", "monents", "collection", "copy", "qrcode")
                mobList.addAll(MobBean.getShareList(strings))
            }

            val adapter = ShareAdapter(context, mobList)
            recyclerView?.adapter = adapter

            adapter.setOnItemClickListener { item, position ->
                if (item.type == "wx" || item.type == "monents" || item.type == "collection") {
                    checkUserIsAuthorize(context, presenter, item) { isAuthorize ->
                        if (isAuthorize) {
                            // A fresh OnekeyShare is configured for each click. The share toast is
                            // suppressed, SSO authorization is disabled, the platform comes from
                            // map, silent mode is on, and the file name is used as both title and
                            // text.
                            val shareSDK = OnekeyShare()
                            shareSDK.setDisappearShareToast(true)
                            //关闭sso授权
                            shareSDK.disableSSOWhenAuthorize()


                            shareSDK.setPlatform(map[item.type])

                            shareSDK.setSilent(true)

                            shareSDK.setTitle(fileBean.fileName)
                            shareSDK.setText(fileBean.fileName)

                            // The attached media depends on fileType. Whenever a branch checks
                            // fileSnapshot and finds it empty, the app logo decoded from resources
                            // is attached instead.
                            when (fileBean.fileType) {
                                "video" -> { //视频
                                    // With isShowBottom false, the raw fileSnapshot and the
                                    // shareLink page are used. Otherwise both URLs are built from
                                    // the file by URLUtils.
                                    if (!isShowBottom) {
                                        if (TextUtils.isEmpty(fileBean.fileSnapshot)) {
                                            shareSDK.setImageData(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_logo))
                                        } else {
                                            shareSDK.setImageUrl(fileBean.fileSnapshot)
                                        }
                                        shareSDK.setUrl(fileBean.shareLink)
                                        LoggerUtils.d("html视频网页地址:${fileBean.shareLink}")
                                    } else {
                                        if (TextUtils.isEmpty(fileBean.fileSnapshot)) {
                                            shareSDK.setImageData(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_logo))
                                        } else {
                                            shareSDK.setImageUrl(URLUtils.getSnapShot(fileBean))
                                        }
                                        shareSDK.setUrl(URLUtils.getFilePathUrl(fileBean))
                                        LoggerUtils.d("视频:${URLUtils.getFilePathUrl(fileBean)}")
                                    }
                                }
                                "picture" -> { //图片
                                    // Pictures share only the image URL of the file itself, and no
                                    // link is set.
                                    shareSDK.setImageUrl(URLUtils.getFilePathUrl(fileBean))
                                    LoggerUtils.d("图片:${URLUtils.getFilePathUrl(fileBean)}")
                                }
                                "audio" -> {//音乐
                                    if (TextUtils.isEmpty(fileBean.fileSnapshot)) {
                                        shareSDK.setImageData(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_logo))
                                    } else {
                                        shareSDK.setImageUrl(URLUtils.getSnapShot(fileBean))
                                    }
                                    shareSDK.setUrl(URLUtils.getFilePathUrl(fileBean))
                                    LoggerUtils.d("音乐:${URLUtils.getFilePathUrl(fileBean)}")
                                }
                                else -> {
                                    if (TextUtils.isEmpty(fileBean.fileSnapshot)) {
                                        shareSDK.setImageData(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_logo))
                                    } else {
                                        shareSDK.setImageUrl(URLUtils.getSnapShot(fileBean))
                                    }
                                    // The link is the plain concatenation of the NAS base URL and
                                    // filePath, with nothing inserted between them.
                                    shareSDK.setUrl(URLUtils.getNasUrl() + fileBean.filePath)
                                }
                            }


                            // 启动回调监听
                            shareSDK.setCallback(object : PlatformActionListener {
                                // A completed share is reported to doCircleShare only for circle
                                // shares whose circleVideoId is non-empty. Other completions are
                                // only logged.
                                override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
                                    LoggerUtils.d("圈子分享 统计成功${isCircleShare}  ${fileBean.circleVideoId}")
                                    if (isCircleShare && !TextUtils.isEmpty(fileBean.circleVideoId)) {
                                        presenter?.get()?.doCircleShare(fileBean.circleVideoId)
                                    }
                                }

                                override fun onCancel(platform: Platform?, i: Int) {
                                    LoggerUtils.d("${platform} --  ${i}")
                                    LoggerUtils.d("圈子分享取消")
                                }

                                // A failure shows a toast and logs the platform and the action
                                // code.
                                override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
                                    context.showToast("失败")
                                    LoggerUtils.d("${platform} --  ${i} -- ${throwable?.printStackTrace()}")
                                    LoggerUtils.d("圈子分享失败")
                                }
                            })
                            // 启动分享
                            shareSDK.show(context)
                        }
                    }


                } else {
                    shareListener(item, position)
                }

                dialog.dismiss()
            }

            dialog.show()
        }
    }


    /**
     * Profile share sheet. The three WeChat entries post the given bitmap with the user's
     * loginName as title and text, and results go to the caller's mobListener. The remaining
     * entry, save_local, goes to shareListener.
     */
    fun show(
        context: AppCompatActivity?,
        presenter: WeakReference<FileOperateViewModel>?,
        userBean: UserBean,
        bitmap: Bitmap,
        mobListener: PlatformActionListener,
        shareListener: (MobBean, Int) -> Unit
    ) {
        if (context != null) {
            //弹出底部
            val dialog = DialogPlus.newDialog(context) //设置弹出的布局
                .setContentHolder(ViewHolder(R.layout.tip_share))
                .setGravity(Gravity.BOTTOM)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .create()

            val ivCancel = dialog.findViewById<ImageView>(R.id.iv_cancel)
            ivCancel?.setOnClickListener {
                dialog.dismiss()
            }

            val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView?.layoutManager = WrapContentLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            val mobList = mutableListOf<MobBean>()
            val strings = arrayListOf("wx", "monents", "collection", "save_local")
            mobList.addAll(MobBean.getShareList(strings))

            val adapter = ShareAdapter(context, mobList)
            recyclerView?.adapter = adapter

            adapter.setOnItemClickListener { item, position ->
                if (item.type == "wx" || item.type == "monents" || item.type == "collection") {
                    checkUserIsAuthorize(context, presenter, item) { isAuthorize ->
                        if (isAuthorize) {
                            val shareSDK = OnekeyShare()
                            shareSDK.setDisappearShareToast(true)
                            //关闭sso授权
                            shareSDK.disableSSOWhenAuthorize()


                            shareSDK.setPlatform(map[item.type])

                            shareSDK.setSilent(true)

                            shareSDK.setTitle(userBean.loginName)
                            shareSDK.setText(userBean.loginName)
                            // The bitmap is attached as image data. Unlike in showQrcode, nothing
                            // here recycles it, so it stays owned by the caller.
                            shareSDK.setImageData(bitmap)
                            // 启动回调监听
                            shareSDK.setCallback(mobListener)
                            shareSDK.show(context)
                        }
                    }


                } else {
                    shareListener(item, position)
                }

                dialog.dismiss()
            }

            dialog.show()
        }
    }

    /**
     * Centred QR dialog with a save action. The bitmap is recycled when the dialog is dismissed,
     * so a caller must not draw or save it afterwards.
     */
    fun showQrcode(context: AppCompatActivity?, bitmap: Bitmap) {
        if (context != null) {
            val dialog = DialogPlus.newDialog(context) //设置弹出的布局
                .setContentHolder(ViewHolder(R.layout.dialog_qrcode_show))
                .setGravity(Gravity.CENTER) //设置对话框点击外围后是否消失对话框
                .setCancelable(false)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnDismissListener {
                    bitmap.recycle()
                }
                .setContentBackgroundResource(R.color.transparent)
                .create()

            val iv = dialog.findViewById<ImageView>(R.id.iv)
            iv?.setImageBitmap(bitmap)

            val llSure = dialog.findViewById<LinearLayout>(R.id.ll_sure)
            llSure?.setOnClickListener {
                // Saving can be repeated while the dialog is open, and each press reports success
                // or failure by toast.
                if (FileUtils.saveImage(context, bitmap)) {
                    context.showToast("保存二维码成功")
                } else {
                    context.showToast("保存二维码失败")
                }
            }

            // This button is the dismissal path wired here. Dismissing triggers the recycle set on
            // the builder.
            val ivCancel = dialog.findViewById<ImageView>(R.id.iv_cancel)
            ivCancel?.setOnClickListener {
                dialog.dismiss()
            }


            dialog.show()
        }
    }

    /**
     * Authorization hook for the WeChat entries. It always reports true synchronously, and
     * presenter and data are not consulted.
     */
    private fun checkUserIsAuthorize(
        activity: AppCompatActivity?,
        presenter: WeakReference<FileOperateViewModel>?,
        data: MobBean,
        listener: (Boolean) -> Unit
    ) {
        listener(true)
    }

}
