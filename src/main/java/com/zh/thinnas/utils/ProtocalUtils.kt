/*
 * Turns fixed Chinese notice strings into TextViews with tappable red links. Each public method
 * wraps one full message in a SpannableString and attaches one or two ClickableSpans, then gives
 * the view a LinkMovementMethod and the text. A span's start and end come from the lengths of the
 * matching prefix constants, so each prefix must stay a character-exact prefix of its full
 * message. Tapping a link opens either a screen inside the app or a WebviewCommonActivity page.
 * The Context is held only through a WeakReference that is read at tap time.
 */
package com.zh.thinnas.utils

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.zh.thinnas.R
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.WebviewCommonActivity
import java.lang.ref.WeakReference

object ProtocalUtils {

    /**
     * uploadString is the displayed text. uploadStringFirst's length is where the link starts, and
     * uploadStringSencond ends where the link ends, which is the two characters 首页. Changing any
     * wording here shifts the offsets used in protocalUpload.
     */
    private val uploadStringFirst = "客官,传完咯!请移步"
    private val uploadStringSencond = "客官,传完咯!请移步首页"
    private val uploadString = "客官,传完咯!请移步首页查看"

    /**
     * downloadStringFirst's length marks the start of the three-character link 来这里. That link runs
     * to the end of downloadString.
     */
    private val downloadStringFirst = "客官，下完了，"
    private val downloadString = "客官，下完了，来这里"

    /**
     * In registerSting, the 4 characters after registerStingFirst are the first link, 服务条款, which
     * is where registerStingSencond ends. registerStingThird is longer than the prefix by 8
     * characters, so the second link starts at prefix length + 8.
     */
    private val registerStingFirst =
        "通过帐户注册或继续使用Thinnas应用程序，代表 您同意并接受"
    private val registerSting = "通过帐户注册或继续使用Thinnas应用程序，代表 您同意并接受服务条款并已知晓隐私协议。"
    private val registerStingSencond =
        "通过帐户注册或继续使用Thinnas应用程序，代表 您同意并接受服务条款"
    private val registerStingThird =
        "通过帐户注册或继续使用Thinnas应用程序，代表 您同意并接受服务条款并已知晓"

    /**
     * These follow the same layout as the register strings, with 登录 in place of 注册. That is why
     * protocalLogin can use the same +4 and +8 offsets.
     */
    private val loginStingFirst = "通过帐户登录或继续使用Thinnas应用程序，代表您同意并接受"
    private val loginSting = "通过帐户登录或继续使用Thinnas应用程序，代表您同意并接受服务条款并已知晓隐私协议。"
    private val loginStingSencond = "通过帐户登录或继续使用Thinnas应用程序，代表您同意并接受服务条款"
    private val loginStingThird = "通过帐户登录或继续使用Thinnas应用程序，代表您同意并接受服务条款并已知晓"

    /**
     * In cloudString, 《隐私协议》 (6 characters) follows cloudStingFirst, and cloudStingSencond ends
     * there. One 和 follows, which is where cloudStingThird ends. Then 《用户协议》 runs to prefix + 13,
     * which is where cloudStingFour ends.
     */
    private val cloudStingFirst =
        "欢迎试用口袋存储公有云试用空间!在您使用时,需要连接数据网络或者WLAN网络,产生的流量费用请咨询当地运营商。示例网络服务开发团队非常重视您的隐私保护和个人信息保护。在您使用口袋存储的云服务前,请认证阅读口袋存储我的硬盘"
    private val cloudStingSencond =
        "欢迎试用口袋存储公有云试用空间!在您使用时,需要连接数据网络或者WLAN网络,产生的流量费用请咨询当地运营商。示例网络服务开发团队非常重视您的隐私保护和个人信息保护。在您使用口袋存储的云服务前,请认证阅读口袋存储我的硬盘《隐私协议》"
    private val cloudStingThird =
        "欢迎试用口袋存储公有云试用空间!在您使用时,需要连接数据网络或者WLAN网络,产生的流量费用请咨询当地运营商。示例网络服务开发团队非常重视您的隐私保护和个人信息保护。在您使用口袋存储的云服务前,请认证阅读口袋存储我的硬盘《隐私协议》和"
    private val cloudString =
        "欢迎试用口袋存储公有云试用空间!在您使用时,需要连接数据网络或者WLAN网络,产生的流量费用请咨询当地运营商。示例网络服务开发团队非常重视您的隐私保护和个人信息保护。在您使用口袋存储的云服务前,请认证阅读口袋存储我的硬盘《隐私协议》和《用户协议》全部条款,您同意并接受全部条款后再开始使用。"
    private val cloudStingFour =
        "欢迎试用口袋存储公有云试用空间!在您使用时,需要连接数据网络或者WLAN网络,产生的流量费用请咨询当地运营商。示例网络服务开发团队非常重视您的隐私保护和个人信息保护。在您使用口袋存储的云服务前,请认证阅读口袋存储我的硬盘《隐私协议》和《用户协议》"

    /**
     * Shows the upload-finished notice, with 首页 as a link back to HomeActivity.
     */
    fun protocalUpload(context: WeakReference<Context>, textView: TextView) {
        val spaStr = SpannableString(uploadString)
        // The span covers [uploadStringFirst.length, +2), which is exactly the two characters 首页.
        spaStr.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The context is read only when tapped, so a tap after it has been
                    // garbage-collected does nothing.
                    context.get()?.let {
                        val intent = Intent(it, HomeActivity::class.java)
                        // Comparing with == true treats a null LiveData-style value the same as
                        // false, so the extra is then not added.
                        if (UrlConstant.refreshUpload.value == true) {
                            intent.putExtra("REFRESHUPLOAD", true)
                        }
                        it.startActivity(intent)
                    }
                }

                // super applies the default link color and underline, and the color is then
                // replaced. The underline stays on for this link and for the download link.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ColorUtils.getColor(R.color.color_FF5252)
                }
            },
            uploadStringFirst.length,
            uploadStringFirst.length + 2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod the TextView does not pass touch events to the
        // ClickableSpans, so the links would draw but not respond.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = spaStr
    }

    /**
     * Shows the download-finished notice, with 来这里 as a link to the transfer screen.
     */
    fun protocalDownload(context: WeakReference<Context>, textView: TextView) {
        val spaStr = SpannableString(downloadString)
        // The span starts at downloadStringFirst.length and covers three characters, which is the
        // end of downloadString.
        spaStr.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    context.get()?.let {
                        // The second argument is passed through to StartActivityUtils unchanged.
                        StartActivityUtils.startTransferActivity(it, 3)
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ColorUtils.getColor(R.color.color_FF5252)
                }
            },
            downloadStringFirst.length,
            downloadStringFirst.length + 3,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = spaStr
    }

    /**
     * Shows the registration consent text with two links: terms of service, and the privacy
     * agreement.
     */
    fun protocalRegister(context: WeakReference<Context>, textView: TextView) {
        val spaStr = SpannableString(registerSting)
        // The first span covers the 4 characters after registerStingFirst, 服务条款. Tapping it opens
        // the registration agreement page.
        spaStr.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    context.get()?.let {
                        WebviewCommonActivity.startActivity(
                            it,
                            "服务条款",
                            "https://api.service.example/app/fileupload/help/registerAgreement.html"
                        )
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ColorUtils.getColor(R.color.color_FF5252)
                    // Removing the underline leaves color as the only sign that this text is a
                    // link.
                    ds.isUnderlineText = false
                }
            },
            registerStingFirst.length,
            registerStingFirst.length + 4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The second span starts 8 characters past the prefix, skipping 服务条款并已知晓. It runs to
        // spaStr.length, so it covers 隐私协议 and the final full stop.
        spaStr.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    context.get()?.let {
                        WebviewCommonActivity.startActivity(
                            it,
                            "隐私协议",
                            "https://api.service.example/app/fileupload/help/privacyAgreement.html"
                        )
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ColorUtils.getColor(R.color.color_FF5252)
                    ds.isUnderlineText = false
                }
            },
            registerStingFirst.length + 8,
            spaStr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = spaStr
    }

    /**
     * Same shape as protocalRegister, applied to the login wording. The offsets are computed from
     * loginStingFirst.
     */
    fun protocalLogin(context: WeakReference<Context>, textView: TextView) {
        val spaStr = SpannableString(loginSting)
        // The first span covers the 4 characters after loginStingFirst and opens the same
        // registration agreement page that registration uses.
        spaStr.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    context.get()?.let {
                        WebviewCommonActivity.startActivity(
                            it,
                            "服务条款",
                            "https://api.service.example/app/fileupload/help/registerAgreement.html"
                        )
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ColorUtils.getColor(R.color.color_FF5252)
                    ds.isUnderlineText = false
                }
            },
            loginStingFirst.length,
            loginStingFirst.length + 4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The span runs from prefix + 8 to the end of loginSting and opens the privacy agreement
        // page.
        spaStr.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    context.get()?.let {
                        WebviewCommonActivity.startActivity(
                            it,
                            "隐私协议",
                            "https://api.service.example/app/fileupload/help/privacyAgreement.html"
                        )
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ColorUtils.getColor(R.color.color_FF5252)
                    ds.isUnderlineText = false
                }
            },
            loginStingFirst.length + 8,
            spaStr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = spaStr
    }

    /**
     * Shows the cloud trial notice with links on the two bracketed agreement titles.
     */
    fun protocalCloud(context: WeakReference<Context>, textView: TextView) {
        val spaStr = SpannableString(cloudString)
        // The span covers the 6 characters after cloudStingFirst, including the 《》 brackets, and
        // opens the privacy agreement.
        spaStr.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    context.get()?.let {
                        WebviewCommonActivity.startActivity(
                            it,
                            "隐私协议",
                            "https://api.service.example/app/fileupload/help/privacyAgreement.html"
                        )
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ColorUtils.getColor(R.color.color_FF5252)
                    ds.isUnderlineText = false
                }
            },
            cloudStingFirst.length,
            cloudStingFirst.length + 6,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The span starts at prefix + 7, skipping the privacy title and 和, and ends at + 13. It
        // opens the user agreement page under its own page title.
        spaStr.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    context.get()?.let {
                        WebviewCommonActivity.startActivity(
                            it,
                            "我的硬盘服务协议",
                            "https://api.service.example/app/fileupload/help/userAgreement.html"
                        )
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ColorUtils.getColor(R.color.color_FF5252)
                    ds.isUnderlineText = false
                }
            },
            cloudStingFirst.length + 7,
            cloudStingFirst.length + 13,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = spaStr
    }
}
