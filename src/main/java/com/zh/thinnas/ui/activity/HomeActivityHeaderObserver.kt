/*
 * Handles the result of the user request that returns the profile with its avatar URL. On success
 * the first returned user becomes the shared current user in UrlConstant and is written to the
 * local database. It then asks Coil to load the avatar, circle-cropped, into the header view, and
 * refreshes the home fragment. Loading and Error drive the loading dialog and toast as the other
 * home observers do. Any exception, such as an empty item list, lands in onFailure, which reports
 * an avatar failure.
 */
package com.zh.thinnas.ui.activity

import android.graphics.drawable.Drawable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.target.Target
import coil.transform.CircleCropTransformation
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvp.model.bean.User
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.utils.ScreenUtil

class HomeActivityHeaderObserver<T>(
    private val liveData: MutableLiveData<*>,
    private val baseActivity: BaseActivity,
    private val loadingStyle: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val homeActivity: HomeActivity) : Observer<VmState<T>> {
    override fun onChanged(it: VmState<T>) {
        it?.run {
            // Anything thrown in a branch is caught here, and the remaining steps of that branch
            // are skipped; the failure handler below dismisses the loading dialog.
            runCatching {
                when (this) {
                    is VmState.Loading -> {
                        baseActivity.showLoading(loadingStyle = loadingStyle)
                    }
                    is VmState.Success -> {
                        baseActivity.let { baseActivity ->
                            var user = data as User
                            // Only the first item is used. An empty list throws here, before the
                            // shared user or database are touched.
                            var userBean = user.item[0]
                            // The shared user is replaced before the database write, so a failed
                            // insert still leaves the new value set.
                            UrlConstant.user.value=userBean
                            UserDaoOpe.getInstance().insertOrReplace(userBean)

                            //使用Coil加载圆形头像
                            var url = userBean.headImgUrl
                            // The loader and request take their context from the header view, so
                            // the view must already exist when this observer fires.
                            val imageLoader = Coil.imageLoader(homeActivity.iv_header_circle.context)
                            val request = ImageRequest.Builder(homeActivity.iv_header_circle.context).data(url)
                                .target(homeActivity.iv_header_circle)
                                .apply {
                                    // Requests an image of 62 dp converted to pixels, the size of
                                    // the circular header.
                                    size(ScreenUtil.dp2px(62))
                                    // Both caches are off, so each load fetches from url rather
                                    // than reusing a stored copy.
                                    memoryCachePolicy(CachePolicy.DISABLED)//禁用内存缓存
                                    diskCachePolicy(CachePolicy.DISABLED)//禁用硬盘缓存
                                    transformations(CircleCropTransformation())

                                    // A second target() call on the builder replaces the view
                                    // target set above, so these three callbacks decide what the
                                    // header view shows.
                                    target(object : Target {
                                        override fun onStart(placeholder: Drawable?) {
                                            // The placeholder can be null. In that case the view
                                            // keeps its current image.
                                            placeholder?.apply {
                                                homeActivity.iv_header_circle.setImageDrawable(placeholder)
                                            }

                                        }
                                        override fun onError(error: Drawable?) {
                                            error?.apply {
                                                homeActivity.iv_header_circle.setImageDrawable(error)
                                            }

                                        }
                                        override fun onSuccess(result: Drawable) {
                                            homeActivity.iv_header_circle.setImageDrawable(result)
                                        }

                                    })
                                    // These resources are the drawables handed to onStart and
                                    // onError above.
                                    placeholder(R.mipmap.header_default)
                                    error(R.mipmap.header_default)
                                }
                                .build()
                            // enqueue is asynchronous. The image arrives after this branch has
                            // already finished and possibly dismissed the dialog.
                            imageLoader.enqueue(request)

                            // The home fragment may not exist yet. The safe call then skips the
                            // refresh.
                            homeActivity.mHomeFragment?.resumeUI(true, false)

                            // The dialog is closed only when dialogDismiss is set; otherwise the
                            // caller must close it.
                            if (dialogDismiss) {
                                baseActivity.dismissLoading()
                            }
                        }
                    }
                    is VmState.Error -> {
                        baseActivity.let { baseActivity ->
                            if (tips) {
                                baseActivity.showToast(error.errorMsg)
                            }
                            error.let {
                            }

                            // Errors always close the dialog, regardless of dialogDismiss.
                            baseActivity.dismissLoading()
                        }
                    }
                }
            }.onFailure {
                // Reached when the cast, the indexing, the database insert or the image setup
                // throws. The dialog is closed even when tips is false.
                if (tips) {
                    baseActivity.showToast("头像上传失败")
                }
                baseActivity.dismissLoading()
            }
        }
    }
}
