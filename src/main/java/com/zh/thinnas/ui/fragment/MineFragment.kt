/*
 * Runs the user's profile page: it fills fixed balance labels, wires each entry row to open
 * another screen or show a toast, and passes profile edits to the shared presenter. Requests go
 * out through mPresenter calls (nickname change, avatar upload, a user refresh when the page is
 * shown again), and results come back through the overridden set* callbacks, which write into
 * views on the fragment's root view. Changing the avatar takes two steps: tapping the header opens
 * the image picker under request code 256, then onActivityResult turns the chosen Uri into a file
 * path to upload. Every view access uses view!!, so callbacks must arrive only while the view
 * exists.
 */
package com.zh.thinnas.ui.fragment

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.glide.GlideApp
import com.zh.thinnas.ui.activity.AutoBackupActivity
import com.zh.thinnas.ui.activity.CoinMoneyActivity
import com.zh.thinnas.ui.activity.FeedbackActivity
import com.zh.thinnas.ui.activity.HelperActivity
import com.zh.thinnas.ui.activity.OfflineCategoryAcitvity
import com.zh.thinnas.ui.activity.RecycleBinActivity
import com.zh.thinnas.ui.activity.SettingActivity
import com.zh.thinnas.ui.activity.SpaceManagerActivity
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.PermissionUtil
import com.zh.thinnas.utils.RealPathFromUriUtil
import com.zh.thinnas.utils.TipInterface
import com.zh.thinnas.view.ImageViewRoundOval
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

class MineFragment : BaseFragment() {

    init {
        // Attaching in the initializer ties the presenter to this fragment from the moment it is
        // built, before any view exists, so a callback arriving before onCreateView or after the
        // view is destroyed would throw on view!!.
        mPresenter.attachView(this)
    }


    override val layoutId: Int
        get() = R.layout.fragment_mine

    override fun lazyLoad() {

    }

    override fun initView() {
        // The amounts are fixed text, not read from the user. In "20.0元" the range 4 to 5 covers
        // only the last character, the unit sign, which gets a 30 pixel size while the digits keep
        // the TextView's own size.
        val spanString = SpannableString("20.0元")
        var absoluteSizeSpan = AbsoluteSizeSpan(30)
        spanString.setSpan(absoluteSizeSpan, 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view!!.findViewById<TextView>(R.id.tv_hasmoney).text = spanString
        val spanStringCoin = SpannableString("50个")
        absoluteSizeSpan = AbsoluteSizeSpan(30)
        // In "50个" the range 2 to 3 is again just the trailing unit character.
        spanStringCoin.setSpan(absoluteSizeSpan, 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view!!.findViewById<TextView>(R.id.tv_hascoin).text = spanStringCoin

        view!!.findViewById<ConstraintLayout>(R.id.cl_has_money).setOnClickListener {
           startActivity(Intent(activity,CoinMoneyActivity::class.java))
        }
        view!!.findViewById<LinearLayout>(R.id.ll_money).setOnClickListener {
            showToast("正在开发中...")
        }
        view!!.findViewById<LinearLayout>(R.id.ll_coin).setOnClickListener {
            showToast("正在开发中...")
        }
        view!!.findViewById<ImageView>(R.id.iv_money).setOnClickListener {
            showToast("正在开发中...")
        }
        view!!.findViewById<ConstraintLayout>(R.id.space_manager).setOnClickListener {
            startActivity(Intent(activity,SpaceManagerActivity::class.java))
        }

        view!!.findViewById<ConstraintLayout>(R.id.delete_manager).setOnClickListener {
            // The recycle bin opens only when checkUserHasSpace returns false. Otherwise nothing
            // happens here, and any message is left to that helper.
            if (!MyApplication.checkUserHasSpace(activity)){
                startActivity(Intent(activity, RecycleBinActivity::class.java))
            }
        }

        view!!.findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
            startActivity(Intent(activity, SettingActivity::class.java))
        }

        view!!.findViewById<ConstraintLayout>(R.id.helper_manager).setOnClickListener {
            startActivity(Intent(activity, HelperActivity::class.java))
        }

        view!!.findViewById<ConstraintLayout>(R.id.auto_backup_manager).setOnClickListener {
            // Same gate as the recycle bin, with an extra null check so the Intent is never built
            // without a host activity.
            if (!MyApplication.checkUserHasSpace(context)){
                if (activity != null){
                    startActivity(Intent(activity, AutoBackupActivity::class.java))
                }
            }
        }


        view!!.findViewById<ConstraintLayout>(R.id.download_manager).setOnClickListener {
            if (activity != null){
                startActivity(Intent(activity!!,
                    OfflineCategoryAcitvity::class.java))
            }
        }


        view!!.findViewById<ConstraintLayout>(R.id.cl_feedback).setOnClickListener {
            if (activity != null){
                startActivity(Intent(activity!!,
                    FeedbackActivity::class.java))
            }
        }

        view!!.findViewById<TextView>(R.id.tv_name).setOnClickListener {
            if (activity != null){
                // On confirm, the entered text is sent as the "loginName" entry of the params map.
                // Cancel does nothing.
                DialogTipUtil.showTipInputDialog(activity as? AppCompatActivity, "修改用户昵称", "请输入用户昵称", 20, "取消", "确定"
                    , object : TipInterface {
                        override fun sureClick(value: String) {
                            val params = mutableMapOf<String, String>()
                            params["loginName"] = value
                            mPresenter.doUserInformation(params)
                        }

                        override fun cancelClick() {
                        }

                    }, true, false)

            }
        }

        view!!.findViewById<ImageViewRoundOval>(R.id.iv_header_circle).setOnClickListener {
            // Opening the picker is passed as a Runnable, so whether and when redictTo runs is
            // decided by the permission helper.
            PermissionUtil.checkPermission(this, Runnable  {
                redictTo()
            })

        }

    }

    /**
     * Called when a transaction hides or shows this fragment, not on every resume. Each time it
     * becomes visible it asks the presenter to re-check the current user, but only if
     * MyApplication.user holds a value.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            Logger.d("MineFragment--onPause")
        } else {
            Logger.d("MineFragment--onresume")
            MyApplication.user.value?.let {userBean ->
                mPresenter.doCheckUser(userBean.uid,false)
            }
        }
    }

    override fun setCheckUser(data: UserBean) {

        // TextUtils.isEmpty is true for both null and "", so a user without a login name is shown
        // by phone number instead.
        view!!.findViewById<TextView>(R.id.tv_name).text = if (TextUtils.isEmpty(data.loginName)) data.phone else data.loginName

        view!!.findViewById<TextView>(R.id.tv_phone).text = data.phone

    }

    override fun setUserInformation(data: UserBean) {

        view!!.findViewById<TextView>(R.id.tv_name).text = if (TextUtils.isEmpty(data.loginName)) data.phone else data.loginName

        view!!.findViewById<TextView>(R.id.tv_phone).text = data.phone

      // Unlike setCheckUser, this also reloads the avatar.
      setUserHeader(data)

    }

    override fun setAddCircle(status: Int) {

        // Status codes map one-to-one to toasts. Any code outside 0 to -4 is ignored without
        // feedback, and only success (0) goes on to show the invitation dialog.
        when (status) {
            0 -> {
                showToast("加入成功")

                DialogTipUtil.showInvitationMessageDialog(activity as? AppCompatActivity)
            }
            -1 -> {
                showToast("没有圈子使用这个专属码")
            }
            -2 -> {
                showToast("自己的圈子")

            }
            -3 -> {
                showToast("加入失败")

            }
            -4-> {
                showToast("已加入圈子")

            }
        }

    }

    /**
     * Opens a single-image picker. The request code 256 passed to forResult must match the check
     * in onActivityResult, or the result is dropped.
     */
    fun redictTo() {
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .countable(true) // 显示选择的数量
            .spanCount(4) // 每一行显示个数.
            .maxSelectable(1) //最大选择数
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 屏幕方向
            .thumbnailScale(0.85f) //中等质量 模糊
            .theme(R.style.Matisse_Dracula) // 黑夜模式
            .imageEngine(GlideEngine()) // 图片加载途径
            .showPreview(true) //是否可以预览
            .showSingleMediaType(true) //true 单一媒体类型 只能选择图片 或者视频
            .forResult(256)
    }


    //*****************结果回调********************
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results with any other code, or a cancelled pick, fall through with nothing done.
        if (resultCode == Activity.RESULT_OK && requestCode == 256) {
            val selectMatisseInfo = Matisse.obtainResult(data)
            Logger.d("选择图库返回数据 $selectMatisseInfo")
            // Anything but exactly one Uri is ignored, which matches maxSelectable(1).
            if (selectMatisseInfo != null && selectMatisseInfo.size == 1) {
                try {
                    activity?.let {
                        // The picker returns content Uris, so it is converted to a filesystem path
                        // before upload. Any exception from this conversion or from the upload
                        // call is only printed, and the avatar stays unchanged.
                        val path = RealPathFromUriUtil.getRealPathFromUri(it, selectMatisseInfo[0] as Uri?)
                        Logger.d("选择图库返回数据 $path")
                        mPresenter.doUserHeader(path)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun setUserHeader(data: UserBean) {
         // Skipping both the memory and disk caches forces a fresh fetch each time, so a new image
         // served at the same headImgUrl is shown instead of a stale copy. A failed load falls
         // back to the default header image.
         GlideApp.with(this).load(data.headImgUrl)
                .transition(DrawableTransitionOptions().crossFade())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.mipmap.header_default)
                .into(view!!.findViewById<ImageViewRoundOval>(R.id.iv_header_circle))
    }

    companion object {


        /**
         * The title goes into the arguments bundle under "TITLE", so the framework keeps it when
         * it recreates the fragment.
         */
        fun getInstance(title: String): MineFragment {
            val fragment = MineFragment()
            val bundle = Bundle()
            bundle.putString("TITLE", title)
            fragment.arguments = bundle
            return fragment
        }
    }
}
