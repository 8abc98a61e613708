/*
 * Mutable record of a File that starts unselected, with an empty fileName and a resId of 0; since
 * every field is a var, changing one also changes equals and hashCode.
 */
package com.zh.thinnas.model

import java.io.File

data class UploadFile(
    var file: File,
    var select: Boolean = false,
    var fileName: String = "",
    var resId: Int = 0
)
