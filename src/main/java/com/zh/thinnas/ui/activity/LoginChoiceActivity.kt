/*
 * Entry screen offering the login routes. Phone login and registration open their own screens on
 * top, guest browsing goes to HomeActivity and closes this screen, and the wechat and dingding
 * entries only show a notice. It also wires a hidden multi-tap on the logo to the log screen and
 * hands the protocol text view to ProtocalUtils. onKeyDown overrides back, so a single press only
 * warns and a quick second press ends the app's process.
 */
package com.zh.thinnas.ui.activity

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ClickUtils
import com.zh.thinnas.R
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.utils.DoubleClick
import com.zh.thinnas.utils.ProtocalUtils
import java.lang.ref.WeakReference
import kotlin.system.exitProcess

class LoginChoiceActivity : BaseActivity() {

    private lateinit var cl_login_phone : ConstraintLayout
    private lateinit var cl_login_wechat : ConstraintLayout
    private lateinit var cl_login_dingding : ConstraintLayout
    private lateinit var cl_login_look : ConstraintLayout
    private lateinit var ll_to_register : LinearLayout
    private lateinit var logo : ImageView
    private lateinit var tv_protocol : TextView

    override fun getLayoutId(): Int {
        return R.layout.activity_login_choice
    }

    override fun initData() {
        cl_login_phone = findViewById(R.id.cl_login_phone)
        cl_login_wechat = findViewById(R.id.cl_login_wechat)
        cl_login_dingding = findViewById(R.id.cl_login_dingding)
        cl_login_look = findViewById(R.id.cl_login_look)
        ll_to_register = findViewById(R.id.ll_to_register)
        logo = findViewById(R.id.logo)
        tv_protocol = findViewById(R.id.tv_protocol)

        cl_login_phone.setOnClickListener {
            startActivity(Intent(this,LoginPhoneActivity::class.java))
        }
        cl_login_wechat.setOnClickListener {
            showToast("开发中...")
        }
        cl_login_dingding.setOnClickListener {
            showToast("开发中...")
        }
        cl_login_look.setOnClickListener {
            startActivity(Intent(this,HomeActivity::class.java))
            // Finishing here removes the choice screen, so going back from HomeActivity does not
            // return to it.
            finish()
        }
        ll_to_register.setOnClickListener {
            startActivity(Intent(this,RegisterActivity::class.java))
        }
        // 连续点击 logo 6 次打开日志页
        logo.setOnClickListener(object : ClickUtils.OnMultiClickListener(6, 500L) {
            override fun onTriggerClick(v: View) {
                startActivity(Intent(this@LoginChoiceActivity,LogActivity::class.java))
            }
            // Intermediate tap counts are ignored, so no feedback is shown before the sixth tap.
            override fun onBeforeTriggerClick(v: View, count: Int) {}
        })

        // The activity is passed inside a WeakReference, so holding that reference alone does not
        // keep the activity alive.
        ProtocalUtils.protocalLogin(WeakReference<Context>(this),tv_protocol)



        secVerifyLogin()
    }


    private fun secVerifyLogin(){
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // logoutDoubleClick decides whether this press counts as the second one. If it does,
            // exitProcess(0) ends the whole process rather than just finishing this activity.
            if (DoubleClick.logoutDoubleClick()){
                exitProcess(0)
            }else{
                showToast("再按一次退出程序")
            }
            // Returning true consumes the back key, so the default back handling never finishes
            // this screen. Other keys fall through to super.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
