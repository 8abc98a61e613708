/*
 * Declares the contract between one View and one Presenter of this app's MVP layer as two nested
 * interfaces with no code of their own. The Presenter side takes do-prefixed requests for devices,
 * spaces, disks, accounts, files, albums, media, sharing, circles, bookmarks and seed tasks. The
 * View side takes set-prefixed callbacks that receive the matching entity types, plus showError.
 * Presenter extends IPresenter<View>, so a presenter implementation is typed to this exact View.
 * Several set callbacks repeat arguments of their do counterpart, such as ip, parentId or flags,
 * so an implementation can pass those inputs back with the result.
 */
package com.zh.thinnas.mvp.contract

import android.view.Gravity
import com.zh.thinnas.base.IBaseView
import com.zh.thinnas.base.IPresenter
import com.zh.thinnas.db.bean.BookMarkBean
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.TripartiteInf
import com.zh.thinnas.db.bean.UserBean
import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceBeanQrcodeInfo
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.model.DeviceSpaceListBean
import com.zh.thinnas.model.DeviceSpaceShareListBean
import com.zh.thinnas.model.RaidProgressList
import com.zh.thinnas.model.VersionBean
import com.zh.thinnas.mvp.model.bean.AiListEntity
import com.zh.thinnas.mvp.model.bean.AlbumCustomPhotoListEntity
import com.zh.thinnas.mvp.model.bean.AlbumListEntity
import com.zh.thinnas.mvp.model.bean.AudioLibEntity
import com.zh.thinnas.mvp.model.bean.BindDeviceEntity
import com.zh.thinnas.mvp.model.bean.BookMarkEntity
import com.zh.thinnas.mvp.model.bean.BtEntity
import com.zh.thinnas.mvp.model.bean.BtListEntity
import com.zh.thinnas.mvp.model.bean.CheckCategoryListEntity
import com.zh.thinnas.mvp.model.bean.CircleNavigation
import com.zh.thinnas.mvp.model.bean.CollectionListEntity
import com.zh.thinnas.mvp.model.bean.DeviceConfigWifiEntity
import com.zh.thinnas.mvp.model.bean.DeviceEncryTion
import com.zh.thinnas.mvp.model.bean.DevicesListEntity
import com.zh.thinnas.mvp.model.bean.DiskEntity
import com.zh.thinnas.mvp.model.bean.FileCategoryListEntity
import com.zh.thinnas.mvp.model.bean.FileLatelyEntity
import com.zh.thinnas.mvp.model.bean.FileListEntity
import com.zh.thinnas.mvp.model.bean.FileSearchListEntity
import com.zh.thinnas.mvp.model.bean.InviteUserEntity
import com.zh.thinnas.mvp.model.bean.MoviesListEntity
import com.zh.thinnas.mvp.model.bean.PhotoListEntity
import com.zh.thinnas.mvp.model.bean.PromotionalListEntity
import com.zh.thinnas.mvp.model.bean.RecycleListEntity
import com.zh.thinnas.mvp.model.bean.ShareCardList
import com.zh.thinnas.mvp.model.bean.ShareEntity
import com.zh.thinnas.mvp.model.bean.ShareListEntity
import com.zh.thinnas.mvp.model.bean.SpaceManageBean
import com.zh.thinnas.mvp.model.bean.TunnelEntity
import com.zh.thinnas.mvp.model.bean.VideoListEntity
import com.zh.thinnas.net.ProgressRequestBodyListener
import com.zh.thinnas.utils.ScreenUtil

import java.util.ArrayList

/**
 * Groups both halves under one name, so a screen and its presenter refer to a single contract
 * type; it declares no members of its own.
 */
interface BaseContract {
    /**
     * Extends IBaseView, so an implementing class must also satisfy IBaseView; every method here
     * is abstract, so the implementer has to override all of them, even callbacks it never expects
     * to receive.
     */
    interface View : IBaseView {
        /**
         * Defaults declared in an interface apply to every override, and Kotlin forbids an
         * override from redeclaring them. Defaults are evaluated at each call, so
         * ScreenUtil.sTipTextYoffsetBottom is read when showError is called, and a later change to
         * it affects later calls; a call passing only message and code gets Gravity.BOTTOM.
         */
        fun showError(errorMsg: String, errorCode: Int,gravity: Int = Gravity.BOTTOM,yOffset: Int = ScreenUtil.sTipTextYoffsetBottom)
        fun setConfigDeviceWifi()
        fun setDeviceWifi(data: MutableMap<String, String>)
        fun setBindDevice(data: BindDeviceEntity,ip:String)
        /**
         * Receives the same device_id and ip parameters that doBindDeviceGoBack accepts, along
         * with a String result; the role and spaceId given to doBindDeviceGoBack have no slot
         * here.
         */
        fun setBindDeviceGoBack(data: String,device_id:String,ip:String)
        fun setDeviceListData(data: DevicesListEntity)
        fun setUserDeviceInformation(data: DeviceSpaceBean)
        fun setUpdateDeviceSpace(data: DeviceSpaceBean)
        fun setDeviceInfo(data: DeviceBeanQrcodeInfo)
        fun setAddSpace()
        fun setDisks(data: DiskEntity)
        fun setSpaceSplit()
        fun setFormDisk()
        fun setUserSpace(data: DeviceSpaceListBean)
        fun setSendSms(data: String)
        fun setCheckCategoryNoExit(fileName: String)
        fun setCheckNoUser()
        fun setAudioLib(data: AudioLibEntity)
        fun setAudioItems(data: VideoListEntity)
        fun setVideoLib(data: VideoListEntity)
        fun setVideoItems(data: VideoListEntity)
        fun setAlbumData(fileId: String, data: AlbumListEntity)
        fun setCustomCategoryFile(data: AlbumCustomPhotoListEntity)
        fun setAllPicture(data: PhotoListEntity)
        fun setFilesData(parentId: String, data: FileListEntity)
        fun setFilesDataByFileType(parentId: String, data: FileListEntity)
        fun setFilesDataByFileTypeRandom(data: FileListEntity)
        fun setFilesDataByFileTypeNoParentId(data: FileListEntity)
        fun setSpaceManagerData(data: SpaceManageBean)
        fun setCollectionData(data: CollectionListEntity)
        fun setUserUpdatePassword(status: Int)
        fun setRegisterUser(data: UserBean)
        fun setCheckUser(data: UserBean)
        fun setCheckVcode()
        fun setPassword(data: UserBean)
        fun setLoginByPassword(data: UserBean)
        fun setChangePassword(data: UserBean)
        fun setUserPasswordHasCode(data: UserBean)
        fun setUserHeader(data: UserBean)
        fun setUserInformation(data: UserBean)
        fun setUserPassword(data: UserBean)

        fun setCheckApkVersion(data: VersionBean)
        fun setDeleteFile(fileBeans: List<FileBean>)
        /**
         * The parentId matches the destination parameter of doMoveFileOrCategory, giving the view
         * the folder the moved files now belong to.
         */
        fun setRemoveFile(fileBeans: List<FileBean>,parentId: String)
        /**
         * deleteAllContentFlag is a String rather than a Boolean, the same type doDeleteCategory
         * takes for it.
         */
        fun setDeleteCategory(fileBeans: List<FileBean>,deleteAllContentFlag: String)
        fun setCreateCategory(fileBean: FileBean)
        fun setCheckCategoryExit(data: CheckCategoryListEntity)
        fun setDevice(data: DeviceEncryTion,ip:String)
        fun setHtmlQrCode()

        fun setUploadCategoryData(parentFile: FileBean,parentPosition:Int,data: FileCategoryListEntity)
        fun setCircleMine(status: Int)
        fun setCircleShare()
        fun setAddCircle(status: Int)
        fun setForwardCircle()
        /**
         * status and msg are non-null but deviceBean is nullable, so an implementation must handle
         * a call that carries no device.
         */
        fun setLoginDevice(status: Int, msg: String, deviceBean: DeviceBean?)
        /**
         * isChangeSpace has the same name as the flag of doLoginDeviceSpace, where it defaults to
         * false; deviceSpaceBean may be null here, as in setLoginDevice.
         */
        fun setLoginDeviceSpace(status: Int, msg: String, deviceSpaceBean: DeviceSpaceBean?,isChangeSpace:Boolean)
        fun setRenameDevice(name: String, deviceBean: DeviceBean)
        fun setRenameDeviceSpace(name: String, deviceSpace: DeviceSpaceBean)
        fun setUnBindDevice(data: DeviceBean)
        fun setUnBindSpace(data: DeviceSpaceBean, deleteData: Boolean)

        fun setUserBindPlatform()
        fun setUserPlatformLogin(data: UserBean)

        fun setInviteRecord(data: InviteUserEntity)
        fun setAddUserCircle()
        fun setHotWordData(data: MutableList<String>?)

        /**
         * Default true matches doSearch's isAddHistory default; an overriding view cannot choose a
         * different default for it.
         */
        fun setSearch(data: FileSearchListEntity, isAddHistory: Boolean = true)
        fun setSendUseToTV()
        fun setUserShareSpace(data: DeviceSpaceShareListBean?)
        fun setFileLately(data: FileLatelyEntity?)
        /**
         * isLogin and isChangeSpace match doFreeSpace's parameters, whose defaults are true and
         * false; data is nullable alongside the Int status.
         */
        fun setFreeSpace(status: Int, data: UserBean?,isLogin:Boolean,isChangeSpace:Boolean)


        fun setShare(data: ShareEntity,fileBean: FileBean,flag:String,isShowBottom:Boolean)

        fun setShareCard(data: ShareCardList)

        fun setShareData(data: ShareListEntity)

        fun setCollected(fileBeans: List<FileBean>)

        fun setRemoveCollected(fileBeans: List<FileBean>)

        fun setRecycleBin(data: RecycleListEntity)

        fun setRecycleBinDelete(fileBeans: List<FileBean>)

        fun setRecycleBinRestore(fileBeans: List<FileBean>)

        fun setRename(fileBean: FileBean)


        fun setMovies(data: MoviesListEntity)

        fun setAddUserCircleNavigation(data: CircleNavigation?)

        fun setStartBtSeed(data: MutableList<BtEntity>)

        fun setStopBtSeed(data: MutableList<BtEntity>)

        fun setDeleteBtSeed(data: MutableList<BtEntity>)

        fun setQueryBtSeed(data: BtListEntity?)

        fun setAddBtSeed(data: BtEntity?)

        fun setPromotional(data: PromotionalListEntity)

        fun setRaidProgress(data: RaidProgressList?)
        fun setTunnelNet(data: TunnelEntity)

        /**
         * Overloaded by arity with the one-argument setPing below: this form pairs the Boolean
         * with a DeviceBean, while doPing takes only a url string.
         */
        fun setPing(data:DeviceBean, result:Boolean)

        /**
         * Carries only the Boolean, with no device attached; a call with one argument resolves
         * here.
         */
        fun setPing(result:Boolean)

        fun setAI(data: AiListEntity)

        fun setClearUserMark(fileBeans: List<FileBean>,mark:String)

        fun setUserMark(fileBeans: List<FileBean>,mark:String)

        fun setDiscoverBookmark(data: BookMarkEntity)

        fun setCollectionBookmark(data: BookMarkBean)

        fun setAddBookmark(data: BookMarkBean?)

        fun setQueryBookmark(data: BookMarkEntity)

        fun setReportBookmark()

        fun setDeleteBookmark(data: BookMarkBean?)

        fun setSpaceAddUser()

        /**
         * Takes java.util.ArrayList, explicitly imported, rather than List, so a caller holding a
         * read-only List must copy it into an ArrayList first.
         */
        fun setAllTags(data: ArrayList<String>)
    }

    /**
     * Binds IPresenter's type parameter to this contract's View. Several requests take
     * isShowLoading, isShowToast or showDialog flags that default to true, so a caller that omits
     * them gets true.
     */
    interface Presenter : IPresenter<View> {

        fun doDeviceWifi()


        fun doConfigDeviceWifi(deviceConfig: DeviceConfigWifiEntity)

        fun doBindDevice(data: String,ip:String)

        fun doBindDeviceGoBack(device_id: String,ip:String,role:String,spaceId:String?)

        fun doDevice(device_id: String,ip:String)

        /**
         * showDialog defaults to true, so doDeviceListData(1) is the same as doDeviceListData(1,
         * true).
         */
        fun doDeviceListData(currentPage: Int,showDialog:Boolean = true)

        fun doDeviceInfo(url:String)

        fun doDisks(route:String,deviceBean: DeviceBean?)


        fun doFormDisk(devices: String, type: String, name: String,url:String,deviceBean: DeviceBean?)

        fun doAddUserCircleNavigation()


        fun doSpaceSplit(spsize: String,name:String)
        fun doSendSms(phone: String)
        fun doCheckVcode(phone: String, vcode: String)
        fun doPassword(phone: String, passWord: String)
        fun doRegisterUser(phone: String, vcode: String, passWord: String)
        fun doCheckUser(uid: String,isShowToast:Boolean=true)

        //BookMark
        fun doQueryBookmark(currentPage: Int)

        fun doDiscoverBookmark()

        fun doCollectionBookmark(id: String)

        /**
         * With only url and name, isCollection is false and collection_id is null; the types do
         * not tie the two together, so isCollection can be true while collection_id stays null.
         */
        fun doAddBookmark(url: String, name: String,isCollection:Boolean = false,collection_id : String?= null)

        fun doReportBookmark(id: String, reasion: String, custom_resion: String)

        fun doDeleteBookmark(bookMarkBean: BookMarkBean)

        //file
        fun doCheckCategory(fileName: String)
        fun doCollectionData(updatetimestamp: Long,currentPage: Int, fileId: String,isShowLoading:Boolean = true)
        fun doShareData(updatetimestamp: Long,currentPage: Int, fileId: String,isShowLoading:Boolean = true)
        fun doCustomCategoryFile(updateTimestamp: Long, fileId: String, currentPage: Int)
        fun doUploadCategoryData(parentFile: FileBean, parentPosition: Int,fileId: String, currentPage: Int,type: String,isShowLoading:Boolean = true)
        fun doCreateCategory(parentid: String, filename: String, filetype: String)
        fun doRenameFileOrCategory(fileBean: FileBean, fileName: String,isCloudSpace:Boolean)
        fun doMoveFileOrCategory(fileBean: FileBean, parentId: String)
        /**
         * Overload of the single-FileBean form; a call with a List resolves here, a call with one
         * FileBean resolves to the form above.
         */
        fun doMoveFileOrCategory(fileBeans: List<FileBean>, parentId: String)
        /**
         * On the JVM the vararg becomes a FileBean array, a different type from the List overload
         * below, so both can coexist. doDeleteFile(a, b) resolves here, as does doDeleteFile()
         * with no arguments, which passes an empty array; doDeleteFile(listOf(a)) resolves to the
         * List form. setDeleteFile reports back with a List.
         */
        fun doDeleteFile(vararg fileBeans: FileBean)
        fun doDeleteFile(fileBeans: List<FileBean>)
        /**
         * Array<out FileBean> accepts a vararg parameter passed straight through, without a spread
         * operator, as well as an Array<FileBean>.
         */
        fun doDeleteCategory(fileBeans: Array<out FileBean>, deleteAllContentFlag: String)
        fun doFileLately()

        /**
         * The three trailing Booleans default to false, true and true. To change only
         * isShowLoading, a caller must name it, since a third positional argument fills
         * isChangeSpace first.
         */
        fun doLoginDeviceSpace(hash: String, deviceSpace: DeviceSpaceBean?,isChangeSpace:Boolean = false,isShowToast:Boolean = true,isShowLoading:Boolean = true)


        fun doLoginDevice(hash: String, deviceBean: DeviceBean?)

        fun doRecycleBin(currentPage: Int)

        fun doRecycleBinDelete(fileBeans: List<FileBean>)

        fun doFreeSpace(isLogin: Boolean = true,isChangeSpace:Boolean = false, isShowLoading: Boolean = true)

        /**
         * Takes the same Array<out FileBean> as doDeleteCategory, while setClearUserMark reports
         * back with a List together with the same mark string.
         */
        fun doClearUserMark(fileBeans: Array<out FileBean>, mark: String)

        fun doUserMark(fileBeans: Array<out FileBean>, mark: String)

        fun doRecycleBinRestore(fileBeans: List<FileBean>)

        /**
         * Resolves the same way as doDeleteFile: separate FileBean arguments land here, a List
         * lands on the form above. doCollected and doRemoveCollected have only the vararg form, so
         * a List must be spread, as in doCollected(*list.toTypedArray()).
         */
        fun doRecycleBinRestore(vararg fileBeans: FileBean)
        fun doCollected(vararg fileBeans: FileBean)

        fun doRemoveCollected(vararg fileBeans: FileBean)

        fun doUserSpace(isLogin: Boolean= true )


        fun doUserHeader(filePath: String)

        fun doUserInformation(map: MutableMap<String,String>,isShowToast:Boolean = true,isShowLoading: Boolean= true)

        fun doUserPassword(phone: String, passWord: String)

        fun doUserPasswordHasCode(phone: String, vcode: String, passWord: String)

        fun doChangePassword(phone: String, vcode: String, nPassWord: String)

        fun doUserUpdatePassword(phone: String, oPassWord: String, nPassWord: String)

        fun doCheckApkVersion(currentVersion: String)


        fun doHtmlQrCode(uuid: String, url: String)

        //circle
        fun doCircleShare(circleId: String)

        fun doCircleMine()

        fun doAddCircle(invitationCode: String)

        fun doForwardCircle(title: String, circleId: String, mineUid: String)

        fun doLoginByPassword(phone: String, password: String)



        fun doRenameDeviceSpace(url: String,name: String, deviceSpace: DeviceSpaceBean)

        fun doUnBindSpace(deviceSpace: DeviceSpaceBean, deleteData: Boolean,isUseSpaceId: Boolean,isAdmin: Boolean)
        fun doRenameDevice(url: String,name: String, deviceBean: DeviceBean)

        fun doUnBindDevice(deviceBean: DeviceBean,deleteData:Boolean)
        fun doRefreshTokenNasDevice(header:String,deviceBean: DeviceBean)
        fun doRefreshTokenNasDeviceSpace(header:String,deviceSpace : DeviceSpaceBean)

        fun doUserBindPlatform(triInf: TripartiteInf,isShowToast: Boolean = true,isShowLoading: Boolean=true)

        fun doUserPlatformLogin(map: MutableMap<String, String>)

        fun doInviteRecord(currentPage: Int)

        /**
         * Every String argument and the listener are nullable, while uploadType and downloadPirce
         * are non-null Ints; a null ProgressRequestBodyListener is allowed by the type.
         */
        fun doAddUserCircle(
            filePath: String?,
            mine_uid: String?,
            title: String?,
            uploadType: Int,
            downloadPirce: Int,
            videoSize: String?,
            videoType: String?,
            listener: ProgressRequestBodyListener?
        )

        fun doHotWordData()

        fun doSearch(words: String, currentPage: Int,isAddHistory: Boolean = true)


        fun doSendUseToTV(route: String)

        /**
         * isShowBottom defaults to true; fileBean, flag and isShowBottom reappear in setShare, so
         * the view receives them next to the ShareEntity.
         */
        fun doShare(
            fileId: String,
            fileBean: FileBean,
            flag: String,
            isShowBottom: Boolean = true
        )

        fun doShareCard()

        fun doUserShareSpace(currentPage: Int)

        fun doLoggerUpload()

        fun doLoggerDownload()

        fun doLoggerPreview()

        fun doLoggerLogout()



        fun doRaidProgress(url: String)

        fun doTunnelNet(is_client: Boolean, is_server: Boolean, ports: String?)

        fun doDeleteBtSeed(ids: String, btEntitys: MutableList<BtEntity>)

        fun doStartBtSeed(ids: String, btEntitys: MutableList<BtEntity>)

        fun doStopBtSeed(ids: String, btEntitys: MutableList<BtEntity>)

        /**
         * status is nullable with no default, so callers must pass it explicitly, even as null;
         * isShowLoading defaults to true.
         */
        fun doQueryBtSeed(currentPage: Int,status : String?,isShowLoading:Boolean = true)

        /**
         * Only type is required; url, parent_id and filePath each default to null, so
         * doAddBtSeed(type, url = u) leaves the other two null.
         */
        fun doAddBtSeed(type: String, url: String? = null, parent_id: String? = null,filePath:String? = null)

        fun doAddSpace(spaceSize: String, name: String, raid_id: String,url: String,deviceBean: DeviceBean?)

        fun doSpaceManagerData(currentPage: Int, raid_id: String, url: String, deviceBean: DeviceBean?)

        fun doUserDeviceInformation(map: MutableMap<String, String>)

        fun doUpdateDeviceSpace(map: MutableMap<String, String>)

        fun doPing(url: String)

        fun doPromotional()

        /**
         * updateTime defaults to 0L, so doMovies(flag, page) passes zero as the time.
         */
        fun doMovies(flag: String, currentPage: Int, updateTime: Long = 0L)

        fun doFilesData(updatetimestamp: Long, fileId: String,currentPage: Int, type: String)

        fun doFilesDataByFileType(updatetimestamp:  Long, fileId: String,currentPage: Int,type: String,isShowLoading: Boolean = true)

        /**
         * Unlike doFilesDataByFileType it takes no fileId but adds an Int key; its result arrives
         * through setFilesDataByFileTypeRandom, which carries no parentId.
         */
        fun doFilesDataByFileTypeRandom(updatetimestamp: Long, currentPage: Int,type: String,key:Int,isShowLoading: Boolean = true)

        fun doFilesDataByFileTypeNoParentId(updatetimestamp: Long,currentPage: Int,type: String,isShowLoading: Boolean = true)

        fun doAlbumData(addDataTimestamp: Long,customAlbumsTimestamp: Long,fileId: String,currentPage: Int)

        fun doAllPicture(currentPage: Int)

        fun doAllTags(currentPage: Int)

        fun doAudioItems(currentPage: Int,fileId:String)

        fun doAudioDatas(addDataTimestamp: Long,customAlbumsTimestamp: Long,fileId: String,currentPage: Int)

        fun doVideoLib(fileId: String,currentPage: Int,type:String)

        /**
         * tag and fileId are nullable and default to null, so doVideoItems(page, type) sends
         * neither.
         */
        fun doVideoItems(currentPage: Int, fileType: String,tag:String?=null,fileId:String?=null)

        fun doAI(aiFlag:String,currentPage: Int)
        /**
         * isShowToast defaults to true; deviceSpaceBean is non-null, unlike the nullable space
         * accepted by doLoginDeviceSpace.
         */
        fun doChangeNet(deviceSpaceBean: DeviceSpaceBean,isShowToast:Boolean = true)
        fun doSpaceAddUser(device_id: String, spaceId: String, url: String)


    }
}
