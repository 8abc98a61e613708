/*
 * Splash screen that runs a countdown on the timer text and then routes the user onward, either
 * when the countdown reports a skip or when the timer is tapped. During initData, a phone number
 * saved in preferences is looked up in the local user table, and a match triggers a user check
 * through the view model by uid. The observer on that check toggles the loading state, and on
 * success passes the first returned item to URLUtils.changeUrl. The routing step reads
 * UrlConstant.user and calls finish() on every branch.
 */
package com.zh.thinnas.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.ui.viewmodel.UserViewModel
import com.zh.thinnas.utils.Preference
import com.zh.thinnas.utils.TimeDownUtils
import com.zh.thinnas.utils.URLUtils

class AdActivity : BaseActivity() {

    /**
     * Backed by preferences under "phoneNum", defaulting to "" when nothing was stored.
     */
    private var mPhone: String by Preference("phoneNum", "")
    private val mUserViewModel by lazy { ViewModelProvider(this).get(UserViewModel::class.java) }
    private lateinit var  iv_inteview :ImageView
    private lateinit var tv_time:TextView
    private var userBean: UserBean? = null
    var checkUserIsSuccess :Boolean =false


    override fun getLayoutId(): Int =R.layout.activity_ad

    override fun initData() {
        iv_inteview = findViewById(R.id.iv_inteview)
        tv_time = findViewById(R.id.tv_time)
        // With no stored phone, userBean stays null and no user check is requested.
        if (mPhone != "") {
            userBean = UserDaoOpe.getInstance().queryUserByPhone(mPhone)
        }

        iv_inteview.setOnClickListener {
            showToast("开发中...")

        }

        userBean?.let {
            mUserViewModel.doCheckUser(it.uid)
        }


        var listener = object : TimeDownUtils.SkipListener {
            override fun onSkip() {
                toOrtherActivity() }

        }
        // Kept in a field so onDestroy can cancel the countdown.
        timeDown = TimeDownUtils(tv_time, listener)
        timeDown!!.runtime()
        // Tapping the timer skips the wait and routes at once, the same as the countdown's skip
        // callback.
        tv_time.setOnClickListener {
            toOrtherActivity()
        }
        viewModelObserver()

    }

    private var timeDown : TimeDownUtils ? =null

    private fun viewModelObserver() {

        mUserViewModel.mCheckUser.observe(this, Observer {
            // Any exception thrown inside a branch is caught here, so it never reaches the
            // observer's caller.
            kotlin.runCatching {
                when (it) {
                    is VmState.Loading -> {
                        showLoading(loadingStyle = LoadingStyle.NoStyle)
                    }

                    is VmState.Success -> {
                        val data = it.data
                        checkUserIsSuccess = true
                        // Only the first returned item is used.
                        URLUtils.changeUrl(data.item[0])
                        dismissLoading()

                    }

                    is VmState.Error -> {
                        showToast(it.error.errorMsg)
                        it.error
                        dismissLoading()

                    }
                }
            }
        })
    }

    /**
     * No user leads to login choice. A user with a non-empty password goes to home. Otherwise the
     * user must set a password for the stored phone.
     */
    private fun toOrtherActivity() {
        if (UrlConstant.user.value != null){
            val userBean = UrlConstant.user.value
            if (userBean!=null){
                if (!TextUtils.isEmpty(userBean.passWord)) {
                    startActivity(Intent(this@AdActivity, HomeActivity::class.java))
                    finish()
                } else {
                    LoginSetPasswordActivity.startActivity(this,mPhone)
                    finish()

                }
            }
        }else {
            startActivity(Intent(this@AdActivity, LoginChoiceActivity::class.java))
            finish()
        }

    }

    override fun onDestroy() {
        timeDown?.cancle()
        super.onDestroy()
    }

}
