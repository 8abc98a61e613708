/*
 * Confirm and cancel callbacks for a dialog; confirm also receives the CustomDialog and a string
 * value.
 */
package com.zh.thinnas.utils

import com.kongzue.dialog.v3.CustomDialog

interface DialogInterface {

    fun sureClick(dialog: CustomDialog, value: String)

    fun cancelClick()
}
