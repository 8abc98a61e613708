/*
 * Handles the request that adds a share link for a file. On success it branches on mobBean.type.
 * "wx", "monents" and "collection" open a OnekeyShare set up to share silently to the platform
 * taken from ShareUtil.map, with a title, text, logo image and link. Any other type caches the
 * clipboard manager on the activity and defers ShareUtil.setShare until the loading dialog is
 * gone. Loading and error states drive the dialog and optional toast, and any Throwable is caught
 * and dropped.
 */
package com.zh.thinnas.ui.activity.second

import android.content.Context
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.AddShareUrlBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.utils.NameUtils
import com.zh.thinnas.utils.ShareAddressUtils
import com.zh.thinnas.utils.ShareUtil
import android.content.ClipboardManager

class AVVideoDetailActivityShareUrlObserver<T>(
    private val vmObserver: MutableLiveData<*>,
    private val baseActivity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,private val detailActivity: AVVideoDetailActivity
) : Observer<VmState<T>> {

    override fun onChanged(vmState: VmState<T>) {
        val mContext = baseActivity
        val mLoadingStyle = loadingStyle
        val mDialogDismiss = dialogDismiss
        val mTips = tips
        try {
            when (vmState) {
                is VmState.Loading -> {
                    mContext.showLoading(loadingStyle = mLoadingStyle) //展示Loading
                }
                is VmState.Success -> {
                    val data = vmState.data as AddShareUrlBean
                    // Exact, case-sensitive string comparison: a null type or any other value
                    // falls to the clipboard branch.
                    if (data.mobBean.type == "wx" || data.mobBean.type == "monents" || data.mobBean.type == "collection") {
                        val oks = OnekeyShare()
                        oks.setDisappearShareToast(true) //设置完成后不在显示toast
                        oks.disableSSOWhenAuthorize() //禁用sso验证
                        oks.setPlatform(ShareUtil.map[data.mobBean.type])
                        oks.setSilent(true) //直接分享
                        // The title is a fixed template around NameUtils.getShareTitle of the file
                        // name.
                        oks.setTitle("我用ThinNAS发给你《" + NameUtils.getShareTitle(data.fileBean.fileName) + "》，邀请你私密分享！")
                        // The Elvis operator falls back to the file name only when shareDes is
                        // null; an empty shareDes is still used as the text.
                        oks.setText(data.shareEntity.shareDes ?: data.fileBean.fileName)
                        // The logo bitmap is decoded from resources on every share of this kind.
                        oks.setImageData(BitmapFactory.decodeResource(detailActivity.resources, R.mipmap.ic_logo))
                        // ShareAddressUtils.shareUrl receives the whole AddShareUrlBean to build
                        // the link.
                        oks.setUrl(ShareAddressUtils.shareUrl(data))
                        // Completion, error and cancel callbacks are all empty, so no share
                        // outcome is reported back to the screen.
                        oks.setCallback(object : PlatformActionListener {

                            override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {
                            }

                            override fun onError(platform: Platform, i: Int, throwable: Throwable) {
                            }

                            override fun onCancel(platform: Platform, i: Int) {
                            }
                        })
                        // The share UI is opened with the application context rather than the
                        // detail activity.
                        oks.show(MyApplication.context)
                    } else {
                        // The clipboard manager is fetched once and kept on the activity, so later
                        // shares reuse it.
                        if (detailActivity.mClipboardManager == null) {
                            detailActivity.mClipboardManager = detailActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        }
                        // The QR dialog shows once the loading dialog has gone.
                        mContext.afterLoading { ShareUtil.setShare(detailActivity, detailActivity.mClipboardManager, data.fileBean, data.mobBean, data.shareEntity) }
                    }
                    // In the OnekeyShare branch the share is shown before the loading dialog is
                    // dismissed.
                    if (mDialogDismiss) mContext.dismissLoading()            //隐藏Loading
                }
                is VmState.Error -> {
                    if (mTips) showToast(mContext, vmState.error.errorMsg) //打印错误消息
                    vmState.error //错误
                    mContext.dismissLoading()                               //隐藏Loading
                }
            }
        } catch (e: Throwable) {
        }
    }
}
