/*
 * Reacts to the VmState of a share-link request. Loading shows the loading dialog, and Error can
 * show a toast. Success chooses a share path from the returned AddShareUrlBean's mobBean.type.
 * Types other than "wx", "monents" and "collection" go to ShareUtil.setShare with a clipboard
 * manager cached on previewActivity. Those three types build an OnekeyShare panel carrying a
 * title, text, logo image, link and PreviewShareListener callback.
 */
package com.zh.thinnas.ui.activity

import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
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

class ShareObserver<T>(
    private val liveData: MutableLiveData<*>,
    private val baseActivity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val previewActivity: PreviewNetworkActivity
) : Observer<VmState<out T>> {

    override fun onChanged(state: VmState<out T>) {
        baseActivity.run {
            // An exception anywhere in the when, for example a failed cast to AddShareUrlBean, is
            // caught here and its Result ignored.
            runCatching {
                when (state) {
                    //这里是显示 弹窗
                    is VmState.Loading -> showLoading(loadingStyle = loadingStyle)
                    is VmState.Success -> {
                        //成功的话关闭弹窗
                        val addShareUrlBean = state.data as AddShareUrlBean
                        // A type such as "wx" skips this block and goes to the OnekeyShare panel;
                        // any other value takes the clipboard path below.
                        if (addShareUrlBean.mobBean.type != "wx" &&
                            addShareUrlBean.mobBean.type != "monents" &&
                            addShareUrlBean.mobBean.type != "collection"
                        ) {
                            // The clipboard manager is fetched from the system only the first time
                            // and kept on previewActivity, so later shares reuse it.
                            if (previewActivity.mClipboardManager == null) {
                                previewActivity.mClipboardManager =
                                    previewActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            }
                            // The QR dialog shows once the loading dialog has gone.
                            baseActivity.afterLoading { ShareUtil.setShare(
                                previewActivity,
                                previewActivity.mClipboardManager,
                                addShareUrlBean.fileBean,
                                addShareUrlBean.mobBean,
                                addShareUrlBean.shareEntity
                            ) }
                        } else {
                            val oks = OnekeyShare()
                            oks.setDisappearShareToast(true)
                            //关闭sso授权
                            oks.disableSSOWhenAuthorize()
                            // The target platform is looked up in ShareUtil.map by the same type
                            // string that selected this branch.
                            oks.setPlatform(ShareUtil.map.get(addShareUrlBean.mobBean.type))

                            oks.setSilent(true)
                            // The title wraps NameUtils.getShareTitle of the file name in 《》
                            // brackets; when fileBean is null, a null name is passed to
                            // getShareTitle.
                            var title: String =
                                "我用ThinNAS发给你《${NameUtils.getShareTitle(addShareUrlBean.fileBean?.fileName)}》，邀请你私密分享！"
                            oks.setTitle(title)

                            // The share description wins when present. For example, with shareDes
                            // null and fileName "a.mp4", the text is "a.mp4". A null shareEntity
                            // also falls back to the file name.
                            var text =
                                if (addShareUrlBean.shareEntity?.shareDes == null)
                                    addShareUrlBean.fileBean?.fileName
                                else
                                    addShareUrlBean.shareEntity?.shareDes
                            oks.setText(text)
                            oks.setImageData(
                                BitmapFactory.decodeResource(
                                    previewActivity.resources,
                                    R.mipmap.ic_logo
                                )
                            )

                            val shareUrl = ShareAddressUtils.shareUrl(addShareUrlBean)
                            oks.setUrl(shareUrl)
                            oks.setCallback(PreviewShareListener(previewActivity))
                            // The panel is shown with the application context, not with
                            // previewActivity.
                            oks.show(MyApplication.context)
                        }

                        // The loading dialog is closed here only when dialogDismiss is true, after
                        // either share path has been started.
                        if (dialogDismiss) {
                            dismissLoading()
                        }
                    }
                    is VmState.Error -> {
                        if (tips) {
                            showToast(state.error.errorMsg)
                        }
                        // Errors always close the loading dialog, whether or not tips allowed a
                        // toast.
                        dismissLoading()
                    }
                }
            }

        }
    }
}
