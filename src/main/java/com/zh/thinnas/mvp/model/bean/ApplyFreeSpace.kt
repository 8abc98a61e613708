/*
 * Carries an integer status, an optional UserBean, a login flag and a space-change flag.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.UserBean

data class ApplyFreeSpace(
        val status : Int ,
        val data : UserBean?,
        val isLogin : Boolean,
        val isChangeSpace : Boolean)
