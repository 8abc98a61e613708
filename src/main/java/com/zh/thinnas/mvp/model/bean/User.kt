/*
 * Serializable list of UserBean items plus a Meta that may be null.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.net.Meta
import java.io.Serializable

data class User(val item: List<UserBean>, val meta: Meta?) :Serializable
