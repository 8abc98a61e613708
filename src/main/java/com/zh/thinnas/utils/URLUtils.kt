/*
 * Keeps the signed-in user and the selected storage space in shared UrlConstant state, and turns
 * file routes into full request URLs for that space. Login flows call changeWebDavUrl or
 * changeUrl. These store the user and then pick a space through setDeviceSpaceNas, while logout
 * clears the same state and opens the login choice screen. The URL builders read
 * UrlConstant.deviceSpaceNas.value each time they are called, so results follow whichever space is
 * selected, and the route-to-URL helpers give an empty string when none is. The deviceSpaceUrls
 * overloads choose which device addresses to try from the current network type.
 */
package com.zh.thinnas.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.google.common.net.UrlEscapers
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.db.operation.UserDaoOpe
import com.zh.thinnas.file.FileManagerHelper
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.ui.activity.HomeActivity
import com.zh.thinnas.ui.activity.LoginChoiceActivity
import com.zh.thinnas.ui.activity.LoginSetPasswordActivity

object URLUtils {
    /**
     * 当前选中的设备
     */
    var mSpaceLastSelected by Preference("spaceLastSelected", 0)

    /**
     * Phone number of the signed-in user, persisted; set in changeUrl and cleared to "" on logout.
     */
    var mPhone by Preference("phoneNum", "")

    /**
     * Stores the user through changeUrl in both branches and then routes. An empty password opens
     * the set-password screen with the user's phone; otherwise HomeActivity starts in a fresh task
     * and the calling activity finishes. A null activity does nothing, not even storing the user.
     */
    fun changeWebDavUrl(act: Activity?, data: UserBean) {
        act?.run {
            if (TextUtils.isEmpty(data.passWord)) {
                changeUrl(data)
                LoginSetPasswordActivity.startActivity(this, data.phone)
            } else {
                changeUrl(data)
                Intent(this, HomeActivity::class.java).apply {
                    // CLEAR_TASK together with NEW_TASK drops the login screens from the back
                    // stack, so Back from Home does not return to them.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                }.run {
                    startActivity(this)
                    finish()
                }
            }
        }
    }

    /**
     * Order matters: UrlConstant.user must be set before setDeviceSpaceNas, which reads it to
     * choose the space. runCatching swallows any exception, so the steps after a failing one are
     * skipped without notice.
     */
    fun changeUrl(data: UserBean) {
        runCatching {
            mPhone = data.phone
            UserDaoOpe.getInstance().insertOrReplace(data)
            UrlConstant.user.value = data
            UrlConstant.TOKEN_CLOUD = data.token
            setDeviceSpaceNas()
        }
    }

    /**
     * A given bean is looked up in the current user's userDevices by equality, and the list's own
     * entry is posted. A bean not in the list, or no bean at all, falls back to
     * setDeviceSpaceNasCommon. With no user, null is posted.
     */
    fun setDeviceSpaceNas(currentSpaceDevice: DeviceSpaceBean? = null) {
        runCatching {
            UrlConstant.user.value?.run user@{
                currentSpaceDevice?.run {
                    val index = this@user.userDevices.indexOf(this)
                    if (index >= 0) {
                        UrlConstant.deviceSpaceNas.postValue(this@user.userDevices[index])
                    } else {
                        setDeviceSpaceNasCommon(this@user)
                    }
                } ?: setDeviceSpaceNasCommon(this@user)
            } ?: UrlConstant.deviceSpaceNas.postValue(null)
        }
    }

    /**
     * Keeps the selection stable across user refreshes. A selected space still in the list stays
     * selected and only takes over session fields. A vanished selection, or no selection, falls
     * back to the saved index. Example: with 2 devices and mSpaceLastSelected 2, the check 2 < 2
     * fails, so entry 0 is posted. A null or empty list posts null.
     */
    private fun setDeviceSpaceNasCommon(data: UserBean) {
        //如果本地存在选中的设备,则更新数据
        if (UrlConstant.deviceSpaceNas.value != null) {
            UrlConstant.deviceSpaceNas.value?.run {
                //如果存在，看添加的里面是否包含这个设备
                if (data.userDevices != null && data.userDevices.isNotEmpty()) {
                    val index = data.userDevices.indexOf(this)
                    //遍历没有这个设备,刷新上次选中的或第一个
                    if (index < 0) {
                        if (mSpaceLastSelected < data.userDevices.size) {
                            UrlConstant.deviceSpaceNas.postValue(data.userDevices[mSpaceLastSelected])
                        } else {
                            UrlConstant.deviceSpaceNas.postValue(data.userDevices[0])
                        }
                        return
                    }
                    //更新这个设备
                    // The list entry takes the session of the selected space; it is not posted, since
                    // every post makes HomeFragment clear its lists and log in to the space again.
                    (data.userDevices[index]).apply {
                        space_token_login_status = this@run.space_token_login_status
                        space_token_expire = this@run.space_token_expire
                        current_url = this@run.current_url
                        connectWifiFlag = this@run.connectWifiFlag
                        space_token = this@run.space_token
                    }
                } else {//如果空个设备列表，则刷新为空
                    UrlConstant.deviceSpaceNas.postValue(null)
                }
            }
        } else {//本地不存在则更新上次选中的或第一个设备
            if (data.userDevices != null && data.userDevices.isNotEmpty()) {
                if (mSpaceLastSelected < data.userDevices.size) {
                    UrlConstant.deviceSpaceNas.postValue(data.userDevices[mSpaceLastSelected])
                } else {
                    UrlConstant.deviceSpaceNas.postValue(data.userDevices[0])
                }
            } else {//如果空个设备列表，则刷新为空
                UrlConstant.deviceSpaceNas.postValue(null)
            }
        }
    }

    /**
     * 改变存储的数据
     */
    fun changeDeviceSync(data: DeviceSpaceBean) {
        // Copies the six album, video and category sync flags onto the currently selected bean in
        // place. Nothing is posted, and with no selection the call does nothing.
        val spaceBeanValue = UrlConstant.deviceSpaceNas.value
        spaceBeanValue?.run {
            isAutoSyncAlbum = data.isAutoSyncAlbum
            isWifiSyncAlbum = data.isWifiSyncAlbum
            isAutoSyncVideo = data.isAutoSyncVideo
            isWifiSyncVideo = data.isWifiSyncVideo
            isAutoSyncCategory = data.isAutoSyncCategory
            isWifiSyncCategory = data.isWifiSyncCategory
        }
    }

    /**
     * Null when no space is selected or the selected one has no token.
     */
    fun getSpaceToken(): String? {
        return UrlConstant.deviceSpaceNas.value?.space_token
    }

    /**
     * Gives "" when no space is selected or its current_url is null, so getNasOperateUrl then
     * yields just "/operate".
     */
    fun getNasUrl(): String {
        return UrlConstant.deviceSpaceNas.value?.run {
            current_url ?: ""
        } ?: ""
    }

    fun getNasOperateUrl(): String {
        return "${getNasUrl()}/operate"
    }

    fun getNasWebdavUrl(uploadDir: String? = null): String {
        var url: String = "${getNasUrl()}/webdav"
        UrlConstant.deviceSpaceNas.value?.run {
            if (!TextUtils.isEmpty(space_path)) {
                url += "/${space_path}/"
            }
        }
        return if (TextUtils.isEmpty(uploadDir)) {
            url
        } else {
            "${url}${uploadDir}/"
        }
    }

    /**
     * Deletes the stored user from the database and memory, then resets the phone, the check flag,
     * the file manager space and the selected space, and opens the login choice screen as a new
     * task. A null context skips everything. An exception partway through stops the remaining
     * steps without any report.
     */
    fun logout(context: Context?) {
        runCatching {
            context?.run {
                UrlConstant.user.value?.let {
                    UserDaoOpe.getInstance().deleteData(it)
                }
                mPhone = ""
                UrlConstant.user.value = null
                UrlConstant.checkUserIsSuccess = false
                FileManagerHelper.changeSpace()
                UrlConstant.deviceSpaceNas.postValue(null)
                // Resetting the index makes the next login fall back to the first space.
                mSpaceLastSelected = 0
                Intent(this, LoginChoiceActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }.run {
                    startActivity(this)
                }
            }
        }
    }

    fun getShowUrl(data: FileBean?): String {
        return data?.run {
            if (TextUtils.isEmpty(fileSnapshot)) {
                return if (filePath.startsWith("http://")) {
                    data.filePath
                } else {
                    realByRoute(data.filePath)
                }
            } else {
                return if (fileSnapshot.startsWith("http://")) {
                    data.fileSnapshot
                } else {
                    realByRouteSnap(data.fileSnapshot)
                }
            }
        } ?: ""
    }

    /**
     * True only for a non-null bean with a non-empty fileSnapshot.
     */
    fun checkHasSnapShot(data: FileBean?): Boolean {
        data?.run {
            if (TextUtils.isEmpty(fileSnapshot)) {
                return false
            } else {
                return true
            }
        }
        return false
    }

    /**
     * Resolves the file path alone, the same way getShowUrl does, and gives "" for a null bean or
     * an empty path.
     */
    fun getFilePath(data: FileBean?): String {
        data?.run {
            if (TextUtils.isEmpty(filePath)) {
                return ""
            } else if (filePath.startsWith("http://")) {
                return data.filePath
            } else {
                return realByRoute(filePath)
            }
        }
        return ""
    }

    /**
     * Snapshot counterpart of getFilePath; it resolves through the space's _snapshot directory.
     */
    fun getSnapShot(data: FileBean?): String {
        data?.run {
            if (TextUtils.isEmpty(fileSnapshot)) {
                return ""
            } else if (fileSnapshot.startsWith("http://")) {
                return data.fileSnapshot
            } else {
                return realByRouteSnap(fileSnapshot)
            }
        }
        return ""
    }

    /**
     * Returns thumbPath only when it starts with "http". Empty or any other thumbnails give "",
     * since no resolution against the space happens here.
     */
    fun getSnapShot(data: TransferItemData?): String {
        data?.run {
            if (TextUtils.isEmpty(thumbPath)) {
                return ""
            } else if (thumbPath.startsWith("http")) {
                return data.thumbPath
            }
        }
        return ""
    }

    /**
     * For a "nas" space, joins current_url, "/webdav/", space_path and the fragment-escaped route.
     * For example, route "/dir/a b.jpg" with space_path "p" gives ".../webdav/p/dir/a%20b.jpg". No
     * "/" is inserted after space_path, so the route must supply it. A "cloud" route is returned
     * unchanged, any other space type yields a fixed message string, and no selection yields "".
     */
    private fun realByRoute(route: String): String {
        UrlConstant.deviceSpaceNas.value?.run {
            return if (is_cloud_space == "nas") {
                "${current_url}/webdav/${space_path}${
                    UrlEscapers.urlFragmentEscaper().escape(route)
                }"
            } else if (is_cloud_space == "cloud") {
                route
            } else {
                "\u4e0d\u77e5\u9053\u7a7a\u95f4\u662f\u8bbe\u5907\u8fd8\u662f\u4e91\u7aef"
            }
        }
        return ""

    }

    /**
     * Works like realByRoute but under the sibling directory named space_path plus "_snapshot",
     * for example ".../webdav/p_snapshot/dir/a%20b.jpg".
     */
    private fun realByRouteSnap(route: String): String {
        UrlConstant.deviceSpaceNas.value?.run {
            return if (is_cloud_space == "nas") {
                "${current_url}/webdav/${space_path}_snapshot${
                    UrlEscapers.urlFragmentEscaper().escape(route)
                }"
            } else if (is_cloud_space == "cloud") {
                route
            } else {
                "\u4e0d\u77e5\u9053\u7a7a\u95f4\u662f\u8bbe\u5907\u8fd8\u662f\u4e91\u7aef"
            }
        }
        return ""
    }

    /**
     * Public entry to snapshot resolution for a bare route.
     */
    fun documentSnap(route: String): String {
        return realByRouteSnap(route)
    }

    /**
     * Builds the link from nas_public_url when it is set, otherwise from nas_url, never from
     * current_url; spaceChangeUrl returns its argument unchanged. Cloud spaces, or a space_path
     * that already starts with "http", get the route back as is. No selection gives "".
     */
    fun getNasShareSnapshot(route: String): String {
        UrlConstant.deviceSpaceNas.value?.run {
            return if (is_cloud_space == "nas" && !space_path.startsWith("http")) {
                if (!TextUtils.isEmpty(nas_public_url)) {
                    "${spaceChangeUrl(nas_public_url)}/webdav/${space_path}_snapshot${
                        UrlEscapers.urlFragmentEscaper().escape(route)
                    }"
                } else {
                    "${spaceChangeUrl(nas_url)}/webdav/${space_path}_snapshot${
                        UrlEscapers.urlFragmentEscaper().escape(route)
                    }"
                }
            } else {
                route
            }
        }
        return ""
    }

    /**
     * File counterpart of getNasShareSnapshot, without the "_snapshot" suffix.
     */
    fun getNasShareFilePath(route: String): String {
        UrlConstant.deviceSpaceNas.value?.run {
            return if (is_cloud_space == "nas" && !space_path.startsWith("http")) {
                if (!TextUtils.isEmpty(nas_public_url)) {
                    "${spaceChangeUrl(nas_public_url)}/webdav/${space_path}${
                        UrlEscapers.urlFragmentEscaper().escape(route)
                    }"
                } else {
                    "${spaceChangeUrl(nas_url)}/webdav/${space_path}${
                        UrlEscapers.urlFragmentEscaper().escape(route)
                    }"
                }
            } else {
                route
            }
        }
        return ""
    }

    /**
     * Like getFilePath but without the empty check, so an empty filePath is still passed to
     * realByRoute.
     */
    fun getFilePathUrl(data: FileBean?): String {
        return data?.run {
            return if (filePath.startsWith("http://")) {
                data.filePath
            } else {
                realByRoute(filePath)
            }
        } ?: ""
    }

    fun getUrlValue(url: String): String? {
        var path: String? = null
        if (url.isNotEmpty()) {
            val index = url.indexOf("?")
            if (index >= 0) {
                path = url.substring(index)
            }
        }
        return path
    }

    /**
     * 空间path去除前缀
     */
    fun spacePathRemovePrefix(spacePath: String): String {
        // Drops everything up to and including the first "/"; for example, "abc/def/g" gives
        // "def/g". A path without "/" comes back unchanged.
        var spacePathNew: String = spacePath
        val channelIndex = spacePathNew.indexOf("/")
        if (spacePathNew.contains("/") && channelIndex < spacePathNew.length) {
            spacePathNew = spacePathNew.substring(channelIndex + 1, spacePathNew.length)
        }
        return spacePathNew
    }

    /**
     * Adds request parameters by space type. A "nas" space always gets space_id, and gets
     * parent_id whenever it is non-null, even if empty. A "cloud" space gets no space_id, and gets
     * parent_id only when it is non-empty. An unknown type puts a fixed marker string in space_id.
     * With no selected space, the map is left untouched.
     */
    fun addSpaceIdAndParentId(map: MutableMap<String, String>, parentid: String? = null) {
        runCatching {
            UrlConstant.deviceSpaceNas.value?.run {
                when (is_cloud_space) {
                    "nas" -> {
                        map["space_id"] = space_id.toString()
                        if (parentid != null) {
                            map["parent_id"] = parentid
                        }
                    }

                    "cloud" -> {
                        if (parentid != null && !TextUtils.isEmpty(parentid)) {
                            map["parent_id"] = parentid
                        }
                    }

                    else -> {
                        map["space_id"] = "\u7a7a\u95f4\u7c7b\u578b\u51fa\u9519"
                    }
                }
            }
        }
    }

    /**
     * 网络地址转换（当前原样返回）
     */
    fun spaceChangeUrl(url: String?): String? {
        return url
    }

    /**
     * Lists the addresses to try for a space, checking Wi-Fi before is4G. On Wi-Fi, nas_url comes
     * first and then nas_public_url; if neither is set, a toast is shown and null returned. On 4G,
     * a "cloud" space offers both addresses and may return an empty list without a toast, while
     * other spaces need nas_public_url or get a toast and null. With neither network, or on any
     * Throwable, the result is null.
     */
    fun deviceSpaceUrls(pingData: DeviceSpaceBean): List<String>? {
        try {

            if (NetworkUtils.isWifiConnected()) {
                val spaceUrls = mutableListOf<String>()
                if (!TextUtils.isEmpty(pingData.nas_url)) {
                    spaceUrls.add(pingData.nas_url)
                }
                if (!TextUtils.isEmpty(pingData.nas_public_url)) {
                    spaceUrls.add(pingData.nas_public_url)
                }
                if (spaceUrls.size == 0) {
                    ToastUtils.showShortToast("\u8bbe\u5907\u6ca1\u6709\u7f51\u7edc\u5730\u5740,\u8bf7\u68c0\u67e5\u7f51\u7edc")
                    //获取url错误
                    return null
                }
                return spaceUrls
            } else if (NetworkUtils.is4G()) {
                val spaceUrls = mutableListOf<String>()
                if (pingData.is_cloud_space == "cloud") {//公网也可以访问
                    if (!TextUtils.isEmpty(pingData.nas_url)) {
                        spaceUrls.add(pingData.nas_url)
                    }
                    if (!TextUtils.isEmpty(pingData.nas_public_url)) {
                        spaceUrls.add(pingData.nas_public_url)
                    }
                } else {
                    if (TextUtils.isEmpty(pingData.nas_public_url)) {
                        ToastUtils.showShortToast("\u8bf7\u786e\u5b9a\u8bbf\u95ee\u7a7a\u95f4\u662f\u5426\u652f\u6301\u5916\u7f51\u8bbf\u95ee")
                        return null
                    } else {
                        spaceUrls.add(pingData.nas_public_url)
                    }
                }
                return spaceUrls
            } else {
                ToastUtils.showShortToast("\u8bf7\u68c0\u67e5\u624b\u673a\u662f\u5426\u6709\u7f51\u7edc")
                return null
            }
        } catch (throwable: Throwable) {
            return null
        }

    }

    /**
     * Same selection for a DeviceBean, except that on 4G only nas_public_url is ever offered, with
     * no separate cloud case.
     */
    fun deviceSpaceUrls(pingData: DeviceBean): List<String>? {
        try {
            return if (NetworkUtils.isWifiConnected()) {
                val spaceUrls = mutableListOf<String>()
                if (!TextUtils.isEmpty(pingData.nas_url)) {
                    spaceUrls.add(pingData.nas_url)
                }
                if (!TextUtils.isEmpty(pingData.nas_public_url)) {
                    spaceUrls.add(pingData.nas_public_url)
                }
                if (spaceUrls.size == 0) {
                    ToastUtils.showShortToast("\u8bbe\u5907\u6ca1\u6709\u7f51\u7edc\u5730\u5740,\u8bf7\u68c0\u67e5\u7f51\u7edc")
                    null
                } else {
                    spaceUrls
                }
            } else if (NetworkUtils.is4G()) {

                if (TextUtils.isEmpty(pingData.nas_public_url)) {
                    ToastUtils.showShortToast("\u8bf7\u786e\u5b9a\u8bbf\u95ee\u7a7a\u95f4\u662f\u5426\u652f\u6301\u5916\u7f51\u8bbf\u95ee")
                    null
                } else {
                    val spaceUrls = mutableListOf<String>()

                    spaceUrls.add(pingData.nas_public_url)

                    spaceUrls
                }
            } else {
                ToastUtils.showShortToast("\u8bf7\u68c0\u67e5\u624b\u673a\u662f\u5426\u6709\u7f51\u7edc")
                null
            }

        } catch (throwable: Throwable) {
            return null
        }
    }
}
