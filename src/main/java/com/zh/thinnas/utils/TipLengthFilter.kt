/*
 * Caps text input at count characters, just as the standard length filter does.
 */
package com.zh.thinnas.utils

import android.text.InputFilter

class TipLengthFilter(count: Int) : InputFilter.LengthFilter(count)
