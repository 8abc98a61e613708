/*
 * Observes the request that creates a share link and then delivers the link. For the types wx,
 * monents and collection it builds a OnekeyShare for the platform mapped in ShareUtil.map, with a
 * title, text, the logo image and the link from ShareAddressUtils. Its callbacks clear isShowShare
 * on the UI thread. Any other type goes to ShareUtil.setShare with the activity's clipboard
 * manager, run through afterLoading. Loading and error states drive the dialog and the optional
 * toast as in the other observers.
 */
package com.zh.thinnas.base

import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.AddShareUrlBean
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.utils.NameUtils
import com.zh.thinnas.utils.ShareAddressUtils
import com.zh.thinnas.utils.ShareUtil

class BaseOperationActivityShareUrlObserver<T> (
  private val liveData: MutableLiveData<*>, private val activity: BaseActivity
  , private val loadingStyle: LoadingStyle, private val dialogDismiss: Boolean
  , private val tips: Boolean, private val operationActivity: BaseOperationActivity
) : Observer<VmState<T>> {
  override fun onChanged(it: VmState<T>) {
    kotlin.runCatching {
      when (it) {
        is VmState.Loading -> activity.showLoading(loadingStyle = loadingStyle)
        is VmState.Success -> {
          val addShareUrlBean = it.data as AddShareUrlBean
          // These strings are looked up as keys in ShareUtil.map below, and a type with no entry
          // there passes null to setPlatform.
          if (addShareUrlBean.mobBean.type == "wx"
              || addShareUrlBean.mobBean.type == "monents"
              || addShareUrlBean.mobBean.type == "collection") {
            val oks = OnekeyShare()
            oks.setDisappearShareToast(true)
            oks.disableSSOWhenAuthorize()
            oks.setPlatform(ShareUtil.map[addShareUrlBean.mobBean.type])
            oks.setSilent(true)
            oks.setTitle("我用ThinNAS发给你《${NameUtils.getShareTitle(addShareUrlBean.fileBean.fileName)}》，邀请你私密分享！")//分享标题
            // When shareDes is null, the file name becomes the share text.
            oks.setText(addShareUrlBean.shareEntity.shareDes ?: addShareUrlBean.fileBean.fileName)//分享内容
            oks.setImageData(BitmapFactory.decodeResource(operationActivity.resources,
                R.mipmap.ic_logo))
            // The link is built from the whole AddShareUrlBean, not just the file.
            val url = ShareAddressUtils.shareUrl(addShareUrlBean)
            oks.setUrl(url)
            oks.setCallback(object : PlatformActionListener {
              override fun onCancel(platform: Platform?, i: Int) {
                // The flag is set through runOnUiThread, so it changes on the UI thread whatever
                // thread the SDK calls back on.
                operationActivity.runOnUiThread {
                  operationActivity.isShowShare = false
                }
              }

              // Completion clears isShowShare only for a share action on Wechat or Wechat Moments;
              // any other completion leaves it set.
              override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
                if (i == Platform.ACTION_SHARE &&
                    (platform!!.name.equals(Wechat.NAME) || platform.name.equals(WechatMoments.NAME))) {
                  operationActivity.runOnUiThread {
                    operationActivity.isShowShare = false
                  }
                }
              }

              override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
                operationActivity.runOnUiThread {
                  operationActivity.isShowShare = false
                }
              }
            })

            // show is given the application context rather than the activity.
            oks.show(MyApplication.context)
          } else {
            // The clipboard manager is fetched once and cached on the activity; later shares reuse
            // it.
            if (operationActivity.mClipboardManager == null) {
              operationActivity.mClipboardManager = operationActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            }
            // The QR dialog shows once the loading dialog has gone.
            activity.afterLoading { ShareUtil.setShare(operationActivity, operationActivity.mClipboardManager!!, addShareUrlBean.fileBean, addShareUrlBean.mobBean, addShareUrlBean.shareEntity) }
          }
          // Dismissal follows both branches and is skipped when dialogDismiss is false.
          if (dialogDismiss)
            activity.dismissLoading()
        }
        is VmState.Error -> {
          if (tips) {
            showToast(activity, it.error.errorMsg)
          }
          activity.dismissLoading()
        }
      }
    }
  }
}
