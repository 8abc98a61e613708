/*
 * Reacts to the VmState of a share-link request. On Success with an AddShareUrlBean whose mob type
 * is "wx", "monents" or "collection", it builds and shows an OnekeyShare panel. The panel gets the
 * platform from ShareUtil.map, a title, text, the logo image and a URL from ShareAddressUtils. Any
 * other type hands the beans and a clipboard manager cached on the owner to ShareUtil.setShare,
 * deferred through fragment.afterLoading. Loading and Error drive the dialog and toast like the
 * sibling observers.
 */
package com.zh.thinnas.base

import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cn.sharesdk.onekeyshare.OnekeyShare
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.AddShareUrlBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.utils.NameUtils
import com.zh.thinnas.utils.ShareAddressUtils
import com.zh.thinnas.utils.ShareUtil

/**
 * fragment owns the loading dialog, while owner supplies the activity and keeps mClipboardManager
 * across calls.
 */
class ShareUrlObserver<T>(
    private val liveData: MutableLiveData<*>,
    private val fragment: BaseFragment,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val owner: BaseOperationFragment
) : Observer<VmState<T>> {
    override fun onChanged(value: VmState<T>) {
        kotlin.runCatching {
            when (value) {
                is VmState.Loading -> {
                    fragment.showLoading(loadingStyle = loadingStyle)
                }
                is VmState.Success -> {
                    val addShareUrlBean = value.data as AddShareUrlBean
                    // If the owner has no activity, the whole share step is skipped. Inside the
                    // block, this is the activity, which provides resources, getSystemService and
                    // the activity argument.
                    owner.activity?.run {
                        if (addShareUrlBean.mobBean.type == "wx" || addShareUrlBean.mobBean.type == "monents" || addShareUrlBean.mobBean.type == "collection") {
                            val mOks = OnekeyShare()
                            mOks.setDisappearShareToast(true)
                            // 	关闭sso授权
                            mOks.disableSSOWhenAuthorize()
                            // The platform is looked up in ShareUtil.map by the same type string
                            // checked above.
                            mOks.setPlatform(ShareUtil.map[addShareUrlBean.mobBean.type])
                            mOks.setSilent(true)
                            // The title puts the file name, shaped by NameUtils.getShareTitle,
                            // into a fixed template. The text below falls back to the file name
                            // when shareEntity.shareDes is null.
                            val title =
                                "我用ThinNAS发给你《${NameUtils.getShareTitle(addShareUrlBean.fileBean.fileName)}》，邀请你私密分享！"
                            // title标题，微信、QQ和QQ空间等平台使用
                            mOks.setTitle(title)
                            // text是分享文本，所有平台都需要这个字段
                            mOks.setText(if (addShareUrlBean.shareEntity.shareDes == null) addShareUrlBean.fileBean.fileName else addShareUrlBean.shareEntity.shareDes)
                            // The launcher logo is decoded from app resources on every share and
                            // used as the image data.
                            val bitmap = BitmapFactory.decodeResource(
                                resources,
                                R.mipmap.ic_logo
                            )
                            mOks.setImageData(bitmap)
                            // url在微信、Facebook等平台中使用
                            mOks.setUrl(ShareAddressUtils.shareUrl(addShareUrlBean))
                            // ShareCallback receives the activity, because this refers to it
                            // inside run.
                            mOks.setCallback(ShareCallback(this))
                            // 启动分享GUI
                            mOks.show(MyApplication.context)
                        } else {
                            // The clipboard manager is fetched from the system once and cached on
                            // the owner, so later shares reuse it.
                            if (owner.mClipboardManager == null) {
                                owner.mClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            }
                            // The QR dialog shows once the loading dialog has gone.
                            fragment.afterLoading { ShareUtil.setShare(
                                activity = this,
                                mClipboardManager = owner.mClipboardManager,
                                fileBean = addShareUrlBean.fileBean,
                                mobBean = addShareUrlBean.mobBean,
                                shareEntity = addShareUrlBean.shareEntity
                            ) }
                        }
                    }
                    // In the afterLoading branch this dismissal comes after the block has been
                    // handed to afterLoading, so the block is registered before the dialog closes.
                    if (dialogDismiss) {
                        fragment.dismissLoading()
                    }
                }
                is VmState.Error -> {
                    // tips only controls the toast; the dialog is closed on every Error.
                    if (tips) {
                        fragment.context?.showToast(value.error.errorMsg)
                    }
                    value.error
                    fragment.dismissLoading()
                }
            }
        }
    }
}
