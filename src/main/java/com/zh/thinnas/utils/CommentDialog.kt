/*
 * A bottom-docked comment dialog with a text field and a send button. On send, non-empty text goes
 * to listener.sureClick, and then the keyboard is hidden and the dialog closes. Empty input only
 * shows a toast and leaves the dialog open. The keyboard is requested twice: through the window's
 * soft-input mode, and through a layout listener that runs once. Every dismiss hides the keyboard
 * again.
 */
package com.zh.thinnas.utils

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.blankj.utilcode.util.KeyboardUtils
import com.zh.thinnas.R
import com.zh.thinnas.extension.showToast

/**
 * Comment dialog  评论框
 *
 * @property listener
 */
class CommentDialog(
    context: Context,
    val listener:TipInterface,
    theme: Int = R.style.editDialog
) : AppCompatDialog(context, theme) {

    private var et_comment : EditText ?= null//评论
    private var tv_comment : TextView ?= null//发送

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tip_bottom_edit)
        et_comment = findViewById(R.id.et_comment)
        tv_comment = findViewById(R.id.tv_comment)
        // setEvent uses the view fields, so they must be looked up first; because of the safe
        // calls, a failed lookup would silently skip wiring the button.
        setLayout()
        setEvent()
    }

    private fun setEvent(){
        setCanceledOnTouchOutside(true)
        tv_comment?.setOnClickListener {
            val text = et_comment?.text
            // Whitespace-only input such as "  " is not empty here and is sent.
            if (text.isNullOrEmpty()){
                context.showToast("请输入评论")
                return@setOnClickListener
            }

            listener?.sureClick(text.toString())
            KeyboardUtils.hideSoftInput(it)
            dismiss()
        }

        // 布局完成后弹出软键盘，只执行一次
        tv_comment?.let { view ->
            view.viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    KeyboardUtils.showSoftInput()
                    // Removing the listener after its first run keeps later relayouts from showing
                    // the keyboard again after the user has hidden it.
                    view.viewTreeObserver.removeGlobalOnLayoutListener(this)
                }
            })
        }
    }

    private fun setLayout() {
        val window = window
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            val attributes = it.attributes
            // Full width, content height and BOTTOM gravity make the dialog a strip along the
            // bottom edge.
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = attributes
            // Asks the window to show the keyboard when it first gains focus.
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
    }

    /**
     * Runs for every close, including a tap outside, since cancel ends in dismiss, so the keyboard
     * is hidden on every path out.
     */
    override fun dismiss() {
        super.dismiss()
        if (et_comment != null) {
            KeyboardUtils.hideSoftInput(et_comment!!)
        }
    }
}
