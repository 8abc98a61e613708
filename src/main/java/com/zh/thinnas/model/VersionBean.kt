package com.zh.thinnas.model

/**
 * One entry of jqkj/user/appVersionCheck. force_update "0" means the update is forced; is_pop "0"
 * means the user downloads by hand (otherwise the APK is fetched silently first).
 */
data class VersionBean(
    val hasNew: Boolean,
    val version: String?,
    val description: String?,
    val path: String?,
    val apkMD5: String?,
    val apkSize: String?,
    val force_update: String?,
    val is_pop: String?
)
