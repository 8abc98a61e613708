/*
 * Wraps one FileLatelyEntity with optional Meta, and is not declared Serializable.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.net.Meta

data class FileLatelyList(val item: FileLatelyEntity, val meta: Meta?)
