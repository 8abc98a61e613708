/*
 * Holds a non-null list of BookMarkBean items plus an optional Meta, and implements Serializable.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.BookMarkBean
import com.zh.thinnas.net.Meta
import java.io.Serializable

data class BookMarkEntity(val item :List<BookMarkBean>,
                          val meta: Meta?) :Serializable
