/*
 * Shows a toast with the limit whenever the watched text reaches count characters. It only warns
 * and never shortens the text itself.
 */
package com.zh.thinnas.utils

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.zh.thinnas.extension.showToast

class TipTextWatcher(private val editText: TextView, private val act:Activity,private val count:Int) : TextWatcher {
    override fun afterTextChanged(p0: Editable?) {
        // With count 20 the toast appears once the text reaches 20 characters, and again after any
        // later change that leaves it at 20 or more.
        if(editText.text.length >= count){
            act.showToast("最多${count}个字")
        }
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }
}
