/*
 * Declares the Retrofit endpoints the app uses to talk to two kinds of server: relative "jqkj/..."
 * paths resolve against the Retrofit base URL, while NAS calls default their @Url to
 * URLUtils.getNasUrl() plus a "/majordom/api/..." path, and an absolute @Url replaces the base
 * URL. Kotlin evaluates these defaults on every call, so a changed NAS address applies to the next
 * request without rebuilding the client. Form posts use @FieldMap, GET queries use @QueryMap, and
 * some deletes send a body through @HTTP. Some NAS calls take an explicit Authorization header,
 * the suspend calls return BaseResponse wrappers, and the two streaming downloads return a raw
 * Call.
 */
package com.zh.thinnas.api

import com.zh.thinnas.db.bean.DeviceLoginBeanContain
import com.zh.thinnas.db.bean.DeviceSpaceListBean
import com.zh.thinnas.db.bean.DeviceSpaceShareListBean
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.model.bean.FileListEntity
import com.zh.thinnas.db.bean.FirmwareVersionBean
import com.zh.thinnas.db.bean.RaidProgressList
import com.zh.thinnas.db.bean.ScanDeviceEntity
import com.zh.thinnas.db.bean.ShareFileDownBeanList
import com.zh.thinnas.model.VersionBeanList
import com.zh.thinnas.model.DeviceDiskInfo
import com.zh.thinnas.model.ParttionInfo
import com.zh.thinnas.mvp.model.bean.AdBeanList
import com.zh.thinnas.mvp.model.bean.BindDeviceBean
import com.zh.thinnas.mvp.model.bean.BookMarkEntity
import com.zh.thinnas.mvp.model.bean.BtEntityBean
import com.zh.thinnas.mvp.model.bean.CircleNavigation
import com.zh.thinnas.mvp.model.bean.CollectionListEntity
import com.zh.thinnas.mvp.model.bean.DayPriceBean
import com.zh.thinnas.mvp.model.bean.DeviceBeanListDetail
import com.zh.thinnas.mvp.model.bean.DeviceDiskInfoList
import com.zh.thinnas.mvp.model.bean.DeviceListEncryTion
import com.zh.thinnas.mvp.model.bean.DevicesListEntity
import com.zh.thinnas.mvp.model.bean.DiskListEntity
import com.zh.thinnas.mvp.model.bean.FileBeanEntity
import com.zh.thinnas.mvp.model.bean.FileMarkEntity
import com.zh.thinnas.mvp.model.bean.FileSearchListEntity
import com.zh.thinnas.mvp.model.bean.InviteUserEntity
import com.zh.thinnas.mvp.model.bean.NormalDownloadBeanList
import com.zh.thinnas.mvp.model.bean.PromotionalListEntityList
import com.zh.thinnas.mvp.model.bean.QiNiuDownloadToken
import com.zh.thinnas.mvp.model.bean.QiNiuSpaceUsed
import com.zh.thinnas.mvp.model.bean.QiNiuUploadToken
import com.zh.thinnas.mvp.model.bean.RankBeanList
import com.zh.thinnas.mvp.model.bean.RecycleListEntity
import com.zh.thinnas.mvp.model.bean.ShareBeanEntity
import com.zh.thinnas.mvp.model.bean.ShareCardList
import com.zh.thinnas.mvp.model.bean.ShareInfoList
import com.zh.thinnas.mvp.model.bean.ShareListEntity
import com.zh.thinnas.mvp.model.bean.SpaceDiskInfo
import com.zh.thinnas.mvp.model.bean.SpaceManageEntity
import com.zh.thinnas.mvp.model.bean.User
import com.zh.thinnas.mvp.model.bean.UserTimeStatistics
import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.URLUtils

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Api接口
 */
interface ApiService {

    /**
     * 用户注册
     */
    @FormUrlEncoded
    @POST("jqkj/user/regist")
    suspend fun doRegisterUser(@FieldMap params: Map<String, String>): BaseResponse<User>

    /**
     * 用户密码登陆
     */
    @FormUrlEncoded
    @POST("jqkj/user/login")
    suspend fun doLoginByPassword(@FieldMap params: Map<String, String>): BaseResponse<User>

    /**
     * 发送短信
     */
    @FormUrlEncoded
    @POST("jqkj/user/sendsms")
    suspend fun doSendSms(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 添加圈子
     */
    @FormUrlEncoded
    @POST("jqkj/circleMine/addCircleOnly")
    suspend fun doAddCircle(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 修改密码（如果知道用户户原密码）
     */
    @FormUrlEncoded
    @POST("jqkj/user/updatePassWord")
    suspend fun doUserUpdatePassword(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 校验验证码
     */
    @FormUrlEncoded
    @POST("jqkj/user/checkPhoneSms")
    suspend fun doCheckVcode(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 忘记密码（输入验证码，设置密码）
     */
    @FormUrlEncoded
    @POST("jqkj/user/updatePassWordP")
    suspend fun doUserPasswordHasCode(@FieldMap params: Map<String, String>): BaseResponse<User>

    /**
     * 找回默认密码（输入验证码）
     */
    @FormUrlEncoded
    @POST("jqkj/user/settingPassWord")
    suspend fun doUserPassword(@FieldMap params: Map<String, String>): BaseResponse<User>

    /**
     * 自动登录
     */
    @FormUrlEncoded
    @POST("jqkj/user/check")
    suspend fun doCheckUser(@FieldMap params: Map<String, String>): BaseResponse<User>

    /**
     * 更新个人信息
     */
    @FormUrlEncoded
    @POST("jqkj/user/updateUserInfo")
    suspend fun doUserInformation(@FieldMap params: Map<String, String>): BaseResponse<User>

    /**
     * 更新个人头像
     */
    @POST("jqkj/user/uploadHeadImage")
    suspend fun doUserHeader(@Body body: RequestBody): BaseResponse<User>

    /**
     * 获取文件列表
     */
    @FormUrlEncoded
    @POST("jqkj/file/userfiles")
    suspend fun getFileList(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 获取推广图片
     */
    @FormUrlEncoded
    @POST("jqkj/file/newfiles")
    suspend fun doPromotional(@FieldMap params: Map<String, String>): BaseResponse<PromotionalListEntityList>

    /**
     * 设备广告
     */
    @POST("jqkj/file/getAD")
    suspend fun doDeviceAd(): BaseResponse<AdBeanList>

    /**
     * 绑定设备
     */
    @FormUrlEncoded
    @POST("jqkj/user/bindingdevice")
    suspend fun doDevice(@FieldMap params: Map<String, String>): BaseResponse<DeviceListEncryTion>

    /**
     * 绑定设备
     */
    @FormUrlEncoded
    @POST("jqkj/user/bindingdevicegoback")
    suspend fun doBindDeviceGoBack(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 收藏书签
     */
    @FormUrlEncoded
    @POST("jqkj/user/bindingdevicegoback")
    suspend fun doCollectionBookmark(@FieldMap params: Map<String, String>): BaseResponse<BookMarkEntity>

    /**
     * 解绑设备
     */
    @FormUrlEncoded
    @POST("jqkj/deviceId/unboundDevice")
    suspend fun doUnBindDevice(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 获取圈子导航
     */
    @GET("jqkj/circleMine/getNavigation")
    suspend fun doAddUserCircleNavigation(@QueryMap params: Map<String, String>): BaseResponse<CircleNavigation>

    /**
     * 添加用户圈子
     */
    @POST("jqkj/cricle/addUserCircle")
    @Streaming
    suspend fun doAddUserCircle(@Body body: RequestBody): BaseResponse<Any>


    /**
     * 个人作品状态
     */
    @FormUrlEncoded
    @POST("jqkj/circleMine/isCircleInfo")
    suspend fun doCircleMine(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 添加到圈子
     */
    @FormUrlEncoded
    @POST("jqkj/cricle/share")
    suspend fun doCircleShare(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 转发
     */
    @FormUrlEncoded
    @POST("jqkj/cricle/forwardPublish")
    suspend fun doForwardCircle(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 邀请名片
     */
    @FormUrlEncoded
    @POST("jqkj/file/inviteCard")
    suspend fun doShareCard(@FieldMap params: Map<String, String>): BaseResponse<ShareCardList>

    /**
     * 生成二维码图片
     */
    @FormUrlEncoded
    @POST
    suspend fun doHtmlQrCode(@FieldMap params: Map<String, String>, @Url Url: String): BaseResponse<Any>


    /**
     * 获取设备
     */
    @POST("jqkj/user/devicels")
    suspend fun doDeviceListDataNoChangeDevice(@QueryMap params: Map<String, String>): BaseResponse<DevicesListEntity>

    /**
     * 获取设备
     */
    @GET("jqkj/deviceId/getDevicesByUid")
    suspend fun doDeviceListData(@QueryMap params: Map<String, String>): BaseResponse<DevicesListEntity>

    /**
     * 获取设备详情
     */
    @FormUrlEncoded
    @POST("jqkj/deviceId/findDeviceByid2")
    suspend fun doDeviceDetail(@FieldMap params: Map<String, String>): BaseResponse<DeviceBeanListDetail>

    /**
     * 设备重启(LAN)
     */
    @GET
    suspend fun doDeviceRestart(@Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/reboot"): BaseResponse<Any>

    /**
     * 设备关机(LAN)
     */
    @GET
    suspend fun doDeviceTurnOff(@Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/poweroff"): BaseResponse<Any>

    /**
     * 重命名设备
     */
    @FormUrlEncoded
    @POST("jqkj/deviceId/updateDeviceName")
    suspend fun doRenameDevice(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 重命名设备
     */
    @FormUrlEncoded
    @POST
    suspend fun doRenameDeviceNoChangeDevice(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/rename_dev"
    ): BaseResponse<Any>

    /**
     * 校验是否可以操作当前设备
     */
    @FormUrlEncoded
    @POST("jqkj/user/authenticationUser")
    suspend fun doCheckOperateDevice(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 设备-硬件验证(LAN)
     */
    @FormUrlEncoded
    @POST
    suspend fun doCheckOperateDeviceNas(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/confirm"
    ): BaseResponse<Any>

    /**
     * 获取空间列表
     */
    @GET
    suspend fun doSpaceManager(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/list_space",
        @QueryMap params: Map<String, String>,
        @Header("Authorization") token:String): BaseResponse<SpaceManageEntity>

    /**
     * 创建空间
     */
    @FormUrlEncoded
    @POST
    suspend fun doAddSpace(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/create_space",
        @Header("Authorization") token: String
    ): BaseResponse<Any>

    /**
     * 绑定设备-硬件(LAN)
     */
    @FormUrlEncoded
    @POST
    suspend fun doBindDevice(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/bind"
    ): BaseResponse<BindDeviceBean>

    /**
     * 解绑设备-硬件
     */
    @FormUrlEncoded
    @POST
    suspend fun doUnBindDeviceNoChangeDevice(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/unbind_device",
        @Header("Authorization") token: String
    ): BaseResponse<Any>

    /**
     * 修改raid名称
     */
    @FormUrlEncoded
    @POST
    suspend fun doRenameDeviceRaid(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/rename_raid",
        @Header("Authorization") token: String
    ): BaseResponse<Any>

    /**
     * 修改空间名称
     */
    @FormUrlEncoded
    @POST
    suspend fun doRenameDeviceSpace(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/rename_space",
        @Header("Authorization") token: String
    ): BaseResponse<Any>

    /**
     * 添加云空间
     */
    @FormUrlEncoded
    @POST("jqkj/deviceId/addCloudSpace")
    suspend fun doFreeSpace(@FieldMap params: Map<String, String>): BaseResponse<User>

    /**
     * 解除绑定-分享的空间
     */
    @FormUrlEncoded
    @POST("jqkj/deviceId/unboundShareSpace")
    suspend fun doUnSharaBindSpace(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 打印日志
     */
    @FormUrlEncoded
    @POST("jqkj/logger/layout")
    suspend fun doLoggerLogout(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 预览日志
     */
    @FormUrlEncoded
    @POST("jqkj/logger/selectLogger")
    suspend fun doLoggerPreview(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 上传日志
     */
    @FormUrlEncoded
    @POST("jqkj/logger/uploadLogger")
    suspend fun doLoggerUpload(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 下载日志
     */
    @FormUrlEncoded
    @POST("jqkj/logger/downloadLogger")
    suspend fun doLoggerDownload(@FieldMap params: Map<String, String>): BaseResponse<Any>


    /**
     * 解绑空间
     */
    @FormUrlEncoded
    @POST("jqkj/deviceId/unboundSpace")
    suspend fun doUnBindSpace(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 解绑空间
     */
    @FormUrlEncoded
    @POST
    suspend fun doUnBindSpaceNoChangeDevice(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/unbind_space",
        @Header("Authorization") token: String
    ): BaseResponse<Any>

    /**
     * 解绑多个设备，包含分享者自己绑定和分享给别人绑定
     */
    @FormUrlEncoded
    @POST("/jqkj/deviceId/unboundDevices")
    suspend fun doUnboundDevices(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 更新设备空间
     */
    @FormUrlEncoded
    @POST("jqkj/deviceId/updateUserSpace")
    suspend fun doUpdateDeviceSpace(@FieldMap map: Map<String, String>): BaseResponse<DeviceSpaceListBean>

    /**
     * 设备空间列表
     */
    @FormUrlEncoded
    @POST("jqkj/deviceId/getUserSpaceList")
    suspend fun doUserSpace(@FieldMap params: Map<String, String>): BaseResponse<DeviceSpaceListBean>

    /**
     * 设备空间列表
     */
    @FormUrlEncoded
    @POST("jqkj/deviceId/getSpaceListOrOwner")
    suspend fun doUserShareSpace(@FieldMap map: Map<String, String>): BaseResponse<DeviceSpaceShareListBean>

    /**
     * 建立隧道
     */
    @FormUrlEncoded
    @POST
    suspend fun doTunnelNet(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/tunne/set_tunnel"
    ): BaseResponse<Any>

    /**
     * 获取最近上传文件文件夹
     */
    @GET
    suspend fun doFileUploadLately(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v3/dir",
        @QueryMap params: Map<String, String>
    ): BaseResponse<FileListEntity>

    /**
     * 获取最近下载文件
     */
    @GET
    suspend fun doFileDownloadLately(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v3/file/download",
        @QueryMap params: Map<String, String>
    ): BaseResponse<FileListEntity>

    /**
     * 获取相册
     */
    @FormUrlEncoded
    suspend fun getAlbumList(): BaseResponse<Any>

    /**
     * 相册
     */
    @GET
    suspend fun doAlbumData(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/dir/picture",
        @QueryMap params: Map<String, String>
    ): BaseResponse<Any>

    /**
     * 音乐库
     */
    @GET
    suspend fun doAudioDatas(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/dir/audio",
        @QueryMap params: Map<String, String>
    ): BaseResponse<Any>

    /**
     * 视频库
     */
    @GET
    suspend fun doVideoLib(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/dir/movie",
        @QueryMap params: Map<String, String>
    ): BaseResponse<Any>

    /**
     * 视频库2
     */
    @GET
    suspend fun doMovies(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/file/movie",
        @QueryMap params: Map<String, String>
    ): BaseResponse<Any>

    /**
     * 获取文件和文件夹
     */
    @GET
    suspend fun doFilesData(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/dir/all",
        @QueryMap params: Map<String, String>
    ): BaseResponse<Any>

    /**
     * 获取文件和文件夹
     */
    @GET
    suspend fun doFilesDataByFileType(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v3/dir",
        @QueryMap params: Map<String, String>
    ): BaseResponse<FileListEntity>

    /**
     * 获取文件
     */
    @GET
    suspend fun doFilesDataByFileTypeNoParentId(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v2/file/all",
        @QueryMap params: Map<String, String>
    ): BaseResponse<FileListEntity>

    /**
     * 获取随机广告的url
     */
    @GET
    suspend fun doFilesDataByFileTypeRandom(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v2/banner/water",
        @QueryMap params: Map<String, String>
    ): BaseResponse<FileListEntity>

    /**
     * 刷新NAS token
     */
    @GET
    suspend fun refreshTokenNas(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/refresh_token",
        @Header("token") token:String
    ): BaseResponse<Any>


    /**
     * 删除文件或者文件夹
     */
    @HTTP(method = "DELETE", hasBody = true)
    suspend fun doDeleteCategory(
        @Body params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/dir"
    ): BaseResponse<Any>

    /**
     * 取消收藏
     */
    @HTTP(method = "DELETE", hasBody = true)
    suspend fun doRemoveCollected(
        @Body params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/collect"
    ): BaseResponse<Any>

    /**
     * 重命名文件夹
     */
    @FormUrlEncoded
    @PUT
    suspend fun doRenameCategory(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/dir"
    ): BaseResponse<Any>

    /**
     * 重命名文件
     */
    @FormUrlEncoded
    @PUT
    suspend fun doRenameFile(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/file"
    ): BaseResponse<Any>

    /**
     * 删除某个文件夹下的文件或者文件夹
     */
    @FormUrlEncoded
    @POST
    suspend fun doDeleteFile(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v3/file/batch/delete"
    ): BaseResponse<Any>

    /**
     * 创建文件夹
     */
    @FormUrlEncoded
    @POST
    suspend fun doCreateCategory(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/dir"
    ): BaseResponse<FileBeanEntity>

    /**
     * 按路径创建文件夹
     */
    @FormUrlEncoded
    @POST
    suspend fun doCreateCategoryByPath(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/dir/by_path"
    ): BaseResponse<Any>

    /**
     * 移动文件
     */
    @FormUrlEncoded
    @POST
    suspend fun doMoveFile(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/file/move"
    ): BaseResponse<Any>

    /**
     * 批量移动文件
     */
    @FormUrlEncoded
    @POST
    suspend fun doMoveFileBatch(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v3/file/batch/move"
    ): BaseResponse<Any>

    /**
     * 批量复制文件
     */
    @FormUrlEncoded
    @POST
    suspend fun doCopyFileOrCategory(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v3/file/batch/copy"
    ): BaseResponse<Any>

    /**
     * 移动文件夹
     */
    @FormUrlEncoded
    @POST
    suspend fun doMoveCategory(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/dir/move"
    ): BaseResponse<Any>

    /**
     * 搜索文件
     */
    @GET
    suspend fun doSearch(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/file/query",
        @QueryMap map: Map<String, String>
    ): BaseResponse<FileSearchListEntity>

    /**
     * 加入收藏
     */
    @FormUrlEncoded
    @POST
    suspend fun doCollected(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/collect"
    ): BaseResponse<Any>

    /**
     * 获取收藏列表
     */
    @GET
    suspend fun doCollectionData(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v2/collect",
        @QueryMap map: Map<String, String>
    ): BaseResponse<CollectionListEntity>

    /**
     * 获取bt列表
     */
    @GET
    suspend fun doQueryBtSeed(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/bt",
        @QueryMap map: Map<String, String>
    ): BaseResponse<Any>

    /**
     * 删除BT
     */
    @FormUrlEncoded
    @POST
    suspend fun doDeleteBtSeed(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/bt/control/delete",
        @FieldMap params: Map<String, String>
    ): BaseResponse<Any>

    /**
     * 开始BT
     */
    @FormUrlEncoded
    @POST
    suspend fun doStartBtSeed(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/bt/control/start",
        @FieldMap params: Map<String, String>
    ): BaseResponse<Any>

    /**
     * 暂停BT
     */
    @FormUrlEncoded
    @POST
    suspend fun doStopBtSeed(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/bt/control/stop",
        @FieldMap map: Map<String, String>
    ): BaseResponse<Any>

    /**
     * 添加离线下载
     */
    @FormUrlEncoded
    @POST
    suspend fun doDownloadNasAdd(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/download/add"
    ): BaseResponse<Any>

    /**
     * 离线下载列表
     */
    @GET
    suspend fun doDownloadNasList(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/download",
        @QueryMap map: Map<String, String>
    ): BaseResponse<NormalDownloadBeanList>

    /**
     * 控制离线下载
     */
    @FormUrlEncoded
    @POST
    suspend fun doDownloadNasControl(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/download/control"
    ): BaseResponse<FileBean>

    /**
     * 删除离线下载
     */
    @FormUrlEncoded
    @POST
    suspend fun doDownloadNasDelete(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/download/delete"
    ): BaseResponse<FileBean>

    /**
     * 取消离线下载
     */
    @FormUrlEncoded
    @POST
    suspend fun doDownloadNasCancel(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/download/cancel"
    ): BaseResponse<FileBean>

    /**
     * QINIU
     */
    @GET
    suspend fun doQINIUSpaceUsed(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/qiniu/used_space",
        @QueryMap map: Map<String, String>
    ): BaseResponse<QiNiuSpaceUsed>

    /**
     * QINIU
     */
    @FormUrlEncoded
    @POST
    suspend fun doQiNiuUploadToken(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/qiniu/token/upload"
    ): BaseResponse<QiNiuUploadToken>

    /**
     * QINIU
     */
    @GET
    suspend fun doQNiuDownloadToken(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/qiniu/token/download",
        @QueryMap params: Map<String, String>
    ): BaseResponse<QiNiuDownloadToken>

    /**
     * BT种子信息，磁力链接
     */
    @HTTP(method = "POST",
        hasBody = true)
    suspend fun addBtSeed(@Body body: RequestBody, @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/bt"): BaseResponse<BtEntityBean>

    /**
     * 回收站
     */
    @GET
    suspend fun doRecycleBin(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/recycle",
        @QueryMap map: Map<String, String>
    ): BaseResponse<RecycleListEntity>

    /**
     * 回收站需要删除
     */
    @HTTP(method = "DELETE", hasBody = true)
    suspend fun doRecycleBinDelete(
        @Body params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/recycle"
    ): BaseResponse<Any>

    /**
     * 回收站需要恢复
     */
    @FormUrlEncoded
    @POST
    suspend fun doRecycleBinRestore(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/recycle/restore"
    ): BaseResponse<Any>

    /**
     * 获取书签
     */
    @GET("jqkj/bookMark/getRandomBookMarkFind")
    suspend fun doDiscoverBookmark(@QueryMap params: Map<String, String>): BaseResponse<BookMarkEntity>

    /**
     * 获取书签
     */
    @GET("jqkj/bookMark/getUserBookMark")
    suspend fun doQueryBookmark(@QueryMap params: Map<String, String>): BaseResponse<BookMarkEntity>

    /**
     * 添加书签
     */
    @FormUrlEncoded
    @POST("jqkj/bookMark/addBookMark")
    suspend fun doAddBookmark(@FieldMap params: Map<String, String>): BaseResponse<BookMarkEntity>

    /**
     * 删除书签
     */
    @FormUrlEncoded
    @POST("jqkj/bookMark/deleteBookMark")
    suspend fun doDeleteBookmark(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 上报书签
     */
    @FormUrlEncoded
    @POST("jqkj/bookMark/markReport")
    suspend fun doReportBookmark(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 校验更新
     */
    @FormUrlEncoded
    @POST("jqkj/user/appVersionCheck")
    suspend fun doCheckApkVersion(@FieldMap params: Map<String, String>): BaseResponse<VersionBeanList>

    /**
     * 获取标记
     */
    @POST
    @FormUrlEncoded
    suspend fun doUserMark(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/mark"
    ): BaseResponse<FileMarkEntity>

    /**
     * 清除标记
     */
    @HTTP(method = "DELETE", hasBody = true)
    suspend fun doClearUserMark(
        @Body params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/mark"
    ): BaseResponse<FileMarkEntity>

    /**
     * 新增下载分享
     */
    @POST("jqkj/nasShare/addShareDownloadInfo")
    @FormUrlEncoded
    suspend fun doAddDownlaodUrl(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 新增文件编辑操作分享
     */
    @POST("jqkj/nasShare/addShareInfo")
    @FormUrlEncoded
    suspend fun doAddShareUrl(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 拿到分享下载地址详情
     */
    @POST("jqkj/nasShare/getDelIdentification")
    @FormUrlEncoded
    suspend fun doShareInfo(@FieldMap params: Map<String, String>): BaseResponse<ShareFileDownBeanList>

    /**
     * 拿到分享下载地址列表详情
     */
    @POST("jqkj/nasShare/getNowShareDownload2")
    @FormUrlEncoded
    suspend fun doShareInfoList(@FieldMap params: Map<String, String>): BaseResponse<ShareInfoList>

    /**
     * 增加文件下载分享次数
     */
    @POST("jqkj/nasShare/addDownloadNum")
    @FormUrlEncoded
    suspend fun doAddShareNum(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 获取当前用户有播放器特权的用户列表
     */
    @POST("jqkj/nasShare/getUserToDayPirces")
    @FormUrlEncoded
    suspend fun doUserDayPrices(@FieldMap params: Map<String, String>): BaseResponse<DayPriceBean>

    /**
     * 获取磁盘详情
     */
    @FormUrlEncoded
    @POST
    suspend fun doDeviceDiskInfo(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/device_info",
        @Header("Authorization") Authorization:String
    ): BaseResponse<DeviceDiskInfo>

    /**
     * 获取磁盘详情-不需要token
     */
    @POST
    @FormUrlEncoded
    suspend fun doDeviceDiskInfoNoChangeDevice(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/device_info"
    ): BaseResponse<DeviceDiskInfo>

    /**
     * 磁盘挂载
     */
    @POST
    @FormUrlEncoded
    suspend fun doDeviceDiskMount(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/mount_disk"
    ): BaseResponse<ParttionInfo>

    /**
     * 磁盘卸载
     */
    @POST
    @FormUrlEncoded
    suspend fun doDeviceDiskUnmount(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/umount_disk"
    ): BaseResponse<Any>

    /**
     * 磁盘格式化
     */
    @POST
    @FormUrlEncoded
    suspend fun doDeviceDiskFormat(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/format_disk"
    ): BaseResponse<Any>

    /**
     * 磁盘分区
     */
    @POST
    @FormUrlEncoded
    suspend fun doDeviceDiskPartition(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/partition_disk"
    ): BaseResponse<DeviceDiskInfoList>

    /**
     * 空间是否激活
     */
    @POST
    @FormUrlEncoded
    suspend fun doSpaceIsActive(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/device_info"
    ): BaseResponse<DeviceDiskInfo>

    /**
     * 空间添加用户
     */
    @POST
    @FormUrlEncoded
    suspend fun doSpaceAddUser(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/bind_space"
    ): BaseResponse<Any>

    /**
     * 空间磁盘详情
     */
    @POST
    @FormUrlEncoded
    suspend fun doSpaceDiskInfo(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/space_info"
    ): BaseResponse<SpaceDiskInfo>

    /**
     * 获取可以raid的磁盘列表
     */
    @GET
    suspend fun doDisks(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/raid/candidates",
        @Header("Authorization") Authorization:String
    ): BaseResponse<DiskListEntity>

    /**
     * raid状态
     */
    @GET
    suspend fun doRaidProgress(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/raid/progress"
    ): BaseResponse<RaidProgressList>

    /**
     * raid格式化
     */
    @FormUrlEncoded
    @POST
    suspend fun doFormDisk(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/raid",
        @Header("Authorization") token: String
    ): BaseResponse<Any>

    /**
     * raid格式化
     */
    @FormUrlEncoded
    @POST
    suspend fun doFormDiskNoChangeDevice(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/raid",
        @Header("Authorization") token: String
    ): BaseResponse<Any>

    /**
     * raid删除
     */
    @FormUrlEncoded
    @POST
    suspend fun doRaidDelete(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/reboot",
        @Header("Authorization") token: String
    ): BaseResponse<Any>

    /**
     * Raid格式化
     */
    @FormUrlEncoded
    @POST
    suspend fun doRaidFormat(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/format_raid",
        @Header("Authorization") token: String
    ): BaseResponse<Any>

    /**
     * Raid重置
     */
    @FormUrlEncoded
    @POST
    suspend fun doRaidReset(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/raid/reset"
    ): BaseResponse<Any>

    /**
     * 检测设备连通(LAN)
     */
    @GET()
    suspend fun doPing(@Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/ping"): BaseResponse<Any>

    /**
     * 邀请记录
     */
    @FormUrlEncoded
    @POST("jqkj/extend/getInviteList")
    suspend fun doInviteRecord(@FieldMap params: Map<String, String>): BaseResponse<InviteUserEntity>

    /**
     * 热度榜
     */
    @GET("jqkj/pirce/getTop50List")
    suspend fun doUserTopPrices(): BaseResponse<RankBeanList>

    /**
     * 添加会员热度榜
     */
    @FormUrlEncoded
    @POST("jqkj/pirce/addPirce")
    suspend fun doAddPrice(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 绑定第三方app与账号
     */
    @FormUrlEncoded
    @POST("jqkj/user/bindPlatform")
    suspend fun doUserBindPlatform(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 第三方应用登入接口
     */
    @FormUrlEncoded
    @POST("jqkj/login/platformLogin")
    suspend fun doUserPlatformLogin(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 拿到当前分享的链接地址
     */
    @POST
    @FormUrlEncoded
    suspend fun doShare(
        @FieldMap params: Map<String, String>,
        @Url Url: String = URLUtils.getNasUrl() + "/majordom/api/v1/file/share"
    ): BaseResponse<ShareBeanEntity>

    /**
     * 获取分享列表
     */
    @GET
    suspend fun doShareData(
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/file/share",
        @QueryMap map: Map<String, String>
    ): BaseResponse<ShareListEntity>

    /**
     * 发送给电视
     */
    @FormUrlEncoded
    @POST
    suspend fun doSendUseToTV(
        @FieldMap params: Map<String, String>,
        @Url url: String
    ): BaseResponse<Any>

    /**
     * 添加使用时长统计
     */
    @FormUrlEncoded
    @POST("jqkj/user/addTimeStatistics")
    suspend fun doUserTimeStatics(@FieldMap params: Map<String, String>): BaseResponse<Any>

    /**
     * 添加分类使用时长统计
     */
    @FormUrlEncoded
    @POST("jqkj/user/addTypeTimeStatistics")
    suspend fun doUserTypeTimeStatics(@FieldMap params: Map<String, String>): BaseResponse<UserTimeStatistics>

    /**
     * 获取设备固件最新版本
     */
    @POST
    @FormUrlEncoded
    suspend fun doFirmWareVersion(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/get_version"
    ): BaseResponse<FirmwareVersionBean>

    /**
     * 升级固件
     */
    @POST
    @FormUrlEncoded
    suspend fun doFirmWareUpgrade(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/upgrade"
    ): BaseResponse<Any>

    /**
     * 获取固件升级进度
     */
    @POST
    @FormUrlEncoded
    suspend fun doFirmWareUpgradeProgress(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/device/get_upgrade"
    ): BaseResponse<Any>


    /**
     * 登录设备
     */
    @POST
    @FormUrlEncoded
    suspend fun doLoginDevice(
        @FieldMap params: Map<String, String>,
        @Url url: String = URLUtils.getNasUrl() + "/majordom/api/v1/login"
    ): BaseResponse<DeviceLoginBeanContain>

    /**
     * 配置设备wifi
     */
    @POST
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun doConfigDeviceWifi(
        @Body info: RequestBody,
        @Url url: String = com.zh.thinnas.constant.UrlConstant.INTERFACE2_DEVICE_WIFI_CONFIG
    ): BaseResponse<Any>

    /**
     * 扫描到的设备列表
     */
    @GET
    suspend fun doDeviceInfo(@Url url: String): BaseResponse<ScanDeviceEntity>

    /**
     * 扫描到的设备列表Wifi
     */
    @GET
    suspend fun doDeviceWifi(@Url url: String = com.zh.thinnas.constant.UrlConstant.INTERFACE2_DEVICE_WIFI_LIST): BaseResponse<Map<String, String>>

    /**
     * 流式下载
     */
    @GET
    @Streaming
    fun downloadByWebView(@Url url: String): Call<ResponseBody>

    @GET
    @Streaming
    fun downloadByWebViewAuthorization(@Url url: String, @Header("Authorization") headerAuthorization: String): Call<ResponseBody>
}
