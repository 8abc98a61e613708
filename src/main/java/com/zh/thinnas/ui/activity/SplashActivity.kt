/*
 * Shows the startup screen, restores the saved user and moves on to the next screen once file
 * permissions are settled. onCreate looks up the user stored under the saved phone number and
 * publishes it to URLUtils and UrlConstant. It then passes redirectTo to
 * PermissionUtil.checkFilePermission as its callback. The EasyPermissions callbacks and
 * onActivityResult also end in redirectTo when storage access is held, and show the permission
 * dialog otherwise. redirectTo starts SDK setup if the agreement flag is set, fades the root view
 * in, and when the fade ends picks home, password setup or login choice from the shared
 * UrlConstant.user value.
 */
package com.zh.thinnas.ui.activity

import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.RelativeLayout
import com.zh.thinnas.MyApplication
import com.zh.thinnas.R
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.FileUtils
import com.zh.thinnas.utils.PermissionStringUtils
import com.zh.thinnas.utils.PermissionUtil
import com.zh.thinnas.utils.Preference
import com.zh.thinnas.utils.URLUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import pub.devrel.easypermissions.EasyPermissions

/**
 * 描    述：启动页
 */
class SplashActivity : Activity(), EasyPermissions.PermissionCallbacks,
    CoroutineScope by MainScope() {
    private lateinit var rl_rootView: RelativeLayout
    /**
     * Phone number of the last user, read and written through the Preference delegate under the
     * key "phoneNum"; an empty string means no user is saved.
     */
    private var mPhone: String by Preference("phoneNum", "")
    /**
     * Set once the user has accepted the agreement; it gates the SDK initialisation in redirectTo.
     */
    private var mAgreement: Boolean by Preference("agreement", false)
    private var userBean: UserBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        rl_rootView = findViewById(R.id.rl_rootView)
        if (mPhone != "") {
            // Stays null when the database holds no user for this phone, which later routes to the
            // login choice screen.
            userBean = UserDaoOpe.getInstance().queryUserByPhone(mPhone)
        }
        userBean?.let {
            URLUtils.mPhone = it.phone
            UrlConstant.user.value = it
            UrlConstant.TOKEN_CLOUD = it.token!!
        }
        PermissionUtil.checkFilePermission(this) {
            redirectTo()
        }
    }

    private fun redirectTo() {
        // Failures during initialisation are caught and dropped so they cannot stop the redirect
        // below.
        runCatching {
            if (mAgreement) {
                (application as? MyApplication)?.apply {
                    initUMeng()
                    initMob()
                    initPush()
                }
            }
        }

        rl_rootView.animate().alphaBy(0.3f).alpha(1f)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator?) {}
                override fun onAnimationRepeat(p0: Animator?) {}

                // Routing waits for the 1000 ms fade to finish, and every branch finishes the
                // splash so Back does not return to it.
                override fun onAnimationEnd(p0: Animator?) {
                    if (UrlConstant.user.value != null) {
                        UrlConstant.user.value?.let {
                            // A saved user without a password is sent to set one, carrying the
                            // stored phone number.
                            if (!TextUtils.isEmpty(it.passWord)) {
                                startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                                finish()
                            } else {
                                LoginSetPasswordActivity.startActivity(this@SplashActivity, mPhone)
                                finish()
                            }
                        }
                    } else {
                        //未登录
                        startActivity(Intent(this@SplashActivity, LoginChoiceActivity::class.java))
                        finish()
                    }
                }

                override fun onAnimationCancel(p0: Animator?) {}

            }).setDuration(1000)
            .start()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on so EasyPermissions calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        var str = ""
        launch {
            runCatching {
                // Builds the readable permission names on a background dispatcher, then resumes on
                // the main scope for the toast and dialog.
                async(Dispatchers.Default) {
                    str = PermissionStringUtils.permissionToStr(perms)
                }.await()
                // Warns when any requested permission is permanently denied or any file permission
                // is still missing.
                if (EasyPermissions.somePermissionPermanentlyDenied(this@SplashActivity, perms)
                    || EasyPermissions.somePermissionDenied(
                        this@SplashActivity,
                        *PermissionUtil.filePerms
                    )
                ) {
                    this@SplashActivity.showToast("已拒绝权限${str}并不再询问")
                    DialogTipUtil.showPermissionDialog(this@SplashActivity)
                }
            }

        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Only request code 0 carrying both storage permissions counts as success; for example,
        // granting read alone shows the dialog and skips the redirect.
        if (requestCode == 0 && perms.isNotEmpty()) {
            if (!perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || !perms.contains(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                DialogTipUtil.showPermissionDialog(this@SplashActivity)
                return
            }
            // Creates the category folders before any later screen can use them.
            FileUtils.createAllCategory()
        } else {
            DialogTipUtil.showPermissionDialog(this@SplashActivity)
            return
        }
        redirectTo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Re-checks the file permissions whenever any started activity returns a result, and
        // redirects only if all of them are held.
        if (EasyPermissions.hasPermissions(MyApplication.getContext(), *PermissionUtil.filePerms)) {
            redirectTo()
        } else {
            DialogTipUtil.showPermissionDialog(this@SplashActivity)
        }
    }

}
