/*
 * Wraps remote calls in one stateless class. Each method takes request parameters from its caller
 * and hands them unchanged to an endpoint on RetrofitManager.service or
 * RetrofitManager.fileService. It then returns that endpoint's Observable after composing it with
 * the transformer from SchedulerUtils.ioToMain(). No method here subscribes, retries, maps or
 * checks its input, so subscribing, error handling and disposal all fall to the caller. Most
 * results are typed BaseResponse<Any>, so the caller must read and cast the payload itself. The
 * class has no fields, so instances are interchangeable and the calls can be made in any order.
 */
package com.zh.thinnas.mvp.model

import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.scheduler.SchedulerUtils
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Url

/**
 * Every member is a single-expression function that builds the call and composes ioToMain() onto
 * it. Maps and strings pass through exactly as given, so a missing or misspelled key goes out
 * unchanged rather than failing here.
 */
class BaseModel {
    /**
     * Calls fileService.operaNasPost with only the map. doUploadCategoryData, doCheckCategory,
     * doSpaceSplit, doCustomCategoryFile, doAllPicture and doAI make this identical call, so the
     * entries the caller puts in the map are the only thing that tells these operations apart.
     */
    fun doHotWordData(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.fileService.operaNasPost(map).compose(SchedulerUtils.ioToMain())
    /**
     * Passing the map by name (map = map) lets the service method declare other, defaulted
     * parameters around it. The same holds for every call below written with map = map.
     */
    fun doSearch(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doSearch(map = map).compose(SchedulerUtils.ioToMain())
    /**
     * No map is sent, so the only input to doPing is the URL string the caller supplies.
     */
    fun doPing(url: String): Observable<BaseResponse<Any>> = RetrofitManager.service.doPing(url).compose(SchedulerUtils.ioToMain())
    fun doUploadCategoryData(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.fileService.operaNasPost(map).compose(SchedulerUtils.ioToMain())
    fun doDevice(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.getDevice(map).compose(SchedulerUtils.ioToMain())
    fun doInviteRecord(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doInviteRecord(map).compose(SchedulerUtils.ioToMain())
    /**
     * Forwards the caller's url string to bindingDevice along with the map, which lets the caller
     * choose the address per call. doLoginDevice on the next line does the same with loginDevice.
     */
    fun doBindDevice(map: Map<String, String>, @Url url: String): Observable<BaseResponse<Any>> = RetrofitManager.service.bindingDevice(map, url).compose(SchedulerUtils.ioToMain())
    fun doLoginDevice(map: Map<String, String>, @Url url: String): Observable<BaseResponse<Any>> = RetrofitManager.service.loginDevice(map, url).compose(SchedulerUtils.ioToMain())
    /**
     * Takes no map. The header string, passed by name to refreshTokenNas's header parameter, is
     * the only input.
     */
    fun doRefreshTokenNas(header: String): Observable<BaseResponse<Any>> = RetrofitManager.service.refreshTokenNas(header = header).compose(SchedulerUtils.ioToMain())
    /**
     * Goes to the service method spelled bindingDevicegoback. Renaming either side means updating
     * this call.
     */
    fun doBindDeviceGoBack(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.bindingDevicegoback(map).compose(SchedulerUtils.ioToMain())
    fun doAddBookmark(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doAddBookmark(map).compose(SchedulerUtils.ioToMain())
    fun doDeleteBookmark(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doDeleteBookmark(map).compose(SchedulerUtils.ioToMain())
    fun doCollectionBookmark(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doCollectionBookmark(map).compose(SchedulerUtils.ioToMain())
    fun doQueryBookmark(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doQueryBookmark(map).compose(SchedulerUtils.ioToMain())
    fun doReportBookmark(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doReportBookmark(map).compose(SchedulerUtils.ioToMain())
    fun doDiscoverBookmark(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doDiscoverBookmark(map).compose(SchedulerUtils.ioToMain())
    fun doUpdateDeviceSpace(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doUpdateDeviceSpace(map).compose(SchedulerUtils.ioToMain())
    /**
     * doSendSms, doRegisterUser and doLoginByPassword all go to service with a plain map. Which
     * fields they need is decided by the service, not here.
     */
    fun doSendSms(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.sendSms(map).compose(SchedulerUtils.ioToMain())
    fun doRegisterUser(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.registerUser(map).compose(SchedulerUtils.ioToMain())
    fun doLoginByPassword(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doLoginByPassword(map).compose(SchedulerUtils.ioToMain())
    fun doCreateCategory(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doCreateCategory(map).compose(SchedulerUtils.ioToMain())
    /**
     * Despite its own name, this sends the same single-map operaNasPost call as doHotWordData.
     */
    fun doCheckCategory(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.fileService.operaNasPost(map).compose(SchedulerUtils.ioToMain())
    /**
     * Three listing variants follow: with a parent id, without one
     * (doFilesDataByFileTypeNoParentId) and random. Each one passes the map by name to its own
     * service method.
     */
    fun doFilesDataByFileType(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doFilesDataByFileType(map = map).compose(SchedulerUtils.ioToMain())
    fun doFilesDataByFileTypeNoParentId(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doFilesDataByFileTypeNoParentId(map = map).compose(SchedulerUtils.ioToMain())
    fun doFilesDataByFileTypeRandom(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doFilesDataByFileTypeRandom(map = map).compose(SchedulerUtils.ioToMain())
    fun doTunnelNet(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doTunnelNet(map).compose(SchedulerUtils.ioToMain())
    fun doUserMark(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doUserMark(map).compose(SchedulerUtils.ioToMain())
    fun doFilesData(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doFilesData(map = map).compose(SchedulerUtils.ioToMain())
    fun doFreeSpace(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doFreeSpace(map).compose(SchedulerUtils.ioToMain())
    fun doSpaceSplit(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.fileService.operaNasPost(map).compose(SchedulerUtils.ioToMain())
    /**
     * doUnBindSpace and doUnBindDevice take the arguments in the order map, url, header and pass
     * them on in that same order.
     */
    fun doUnBindSpace(map: Map<String, String>, url: String, header: String): Observable<BaseResponse<Any>> = RetrofitManager.service.doUnBindSpace(map, url, header).compose(SchedulerUtils.ioToMain())
    fun doUnBindDevice(map: Map<String, String>, url: String, header: String): Observable<BaseResponse<Any>> = RetrofitManager.service.doUnBindDevice(map, url, header).compose(SchedulerUtils.ioToMain())
    fun doRenameCategory(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doRenameCategory(map).compose(SchedulerUtils.ioToMain())
    fun doRenameFile(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doRenameFile(map).compose(SchedulerUtils.ioToMain())
    /**
     * Maps to the service method doPassword, while doUserPasswordHasCode and doUpdatePassword
     * below call service methods with their own names.
     */
    fun doUserPassword(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doPassword(map).compose(SchedulerUtils.ioToMain())
    fun doUserPasswordHasCode(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doUserPasswordHasCode(map).compose(SchedulerUtils.ioToMain())
    fun doUpdatePassword(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doUpdatePassword(map).compose(SchedulerUtils.ioToMain())

    /**
     * The method is named doDeviceListData but calls getDeviceList, just as doDevice calls
     * getDevice.
     */
    fun doDeviceListData(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.getDeviceList(map).compose(SchedulerUtils.ioToMain())
    fun doAlbumData(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doAlbumData(map = map).compose(SchedulerUtils.ioToMain())
    fun doFileLately(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doFileLately(map = map).compose(SchedulerUtils.ioToMain())
    /**
     * Another operaNasPost call carrying only the map. The custom-category request is defined by
     * the map's contents alone.
     */
    fun doCustomCategoryFile(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.fileService.operaNasPost(map).compose(SchedulerUtils.ioToMain())
    fun doDeleteFile(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doDeleteFile(map).compose(SchedulerUtils.ioToMain())
    fun doMoveCategory(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doMoveCategory(map).compose(SchedulerUtils.ioToMain())
    fun doMoveFile(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doMoveFile(map).compose(SchedulerUtils.ioToMain())
    /**
     * doMoveFileBatch has its own service method. A batch move does not loop over doMoveFile here.
     */
    fun doMoveFileBatch(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doMoveFileBatch(map).compose(SchedulerUtils.ioToMain())
    fun doDeleteCategory(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doDeleteCategory(map).compose(SchedulerUtils.ioToMain())

    /**
     * doAllPicture and doAI below share the generic operaNasPost call, so which of the two runs
     * depends only on the map the caller fills.
     */
    fun doAllPicture(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.fileService.operaNasPost(map).compose(SchedulerUtils.ioToMain())
    fun doClearUserMark(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doClearUserMark(map).compose(SchedulerUtils.ioToMain())
    fun doAI(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.fileService.operaNasPost(map).compose(SchedulerUtils.ioToMain())
    /**
     * doRecycleBin passes its map by name, while restore and delete below pass it by position.
     */
    fun doRecycleBin(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doRecycleBin(map = map).compose(SchedulerUtils.ioToMain())
    fun doRecycleBinRestore(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doRecycleBinRestore(map).compose(SchedulerUtils.ioToMain())
    fun doRecycleBinDelete(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doRecycleBinDelete(map).compose(SchedulerUtils.ioToMain())

    /**
     * listSpace takes its arguments as url, map, header, unlike addSpace and the other
     * three-argument calls here, which take map first. This wrapper keeps map first for callers
     * and reorders the arguments on the way in, so changing either signature means checking this
     * line.
     */
    fun doSpaceManager(map: Map<String, String>, url: String, header: String): Observable<BaseResponse<Any>> = RetrofitManager.service.listSpace(url, map, header).compose(SchedulerUtils.ioToMain())
    fun doAddSpace(map: Map<String, String>, url: String, header: String): Observable<BaseResponse<Any>> = RetrofitManager.service.addSpace(map, url, header).compose(SchedulerUtils.ioToMain())
    /**
     * Takes a MutableMap and hands the same object to bindSpace without copying it here, along
     * with the caller's url.
     */
    fun doSpaceAddUser(map: MutableMap<String, String>, url: String): Observable<BaseResponse<Any>> = RetrofitManager.service.bindSpace(map, url).compose(SchedulerUtils.ioToMain())
    /**
     * doDeviceInfo sends no map or header. The url string alone selects what is queried.
     */
    fun doDeviceInfo(url: String): Observable<BaseResponse<Any>> = RetrofitManager.service.doDeviceInfo(url).compose(SchedulerUtils.ioToMain())
    fun doUserInformation(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doUserInformation(map).compose(SchedulerUtils.ioToMain())
    fun doUserPlatformLogin(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doUserPlatformLogin(map).compose(SchedulerUtils.ioToMain())
    fun doUserBindPlatform(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doUserBindPlatform(map).compose(SchedulerUtils.ioToMain())
    /**
     * doDeviceWifi and doConfigDeviceWifi return Observable<Any> with no BaseResponse wrapper, so
     * their subscribers get the body typed as Any rather than as a BaseResponse.
     */
    fun doDeviceWifi(): Observable<Any> = RetrofitManager.service.doDeviceWifi().compose(SchedulerUtils.ioToMain())
    /**
     * info is a RequestBody built beforehand, so its content and media type are fixed by the
     * caller before this method runs.
     */
    fun doConfigDeviceWifi(info: RequestBody): Observable<Any> = RetrofitManager.service.doConfigDeviceWifi(info).compose(SchedulerUtils.ioToMain())
    fun doMovies(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doMovies(map = map).compose(SchedulerUtils.ioToMain())

    /**
     * Sends the caller's map to doCheckApkVersion. Any comparison with the installed version
     * happens outside this class.
     */
    fun doCheckApkVersion(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doCheckApkVersion(map).compose(SchedulerUtils.ioToMain())
    /**
     * The method is named doCheckUser but calls the service method reviewUser.
     */
    fun doCheckUser(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.reviewUser(map).compose(SchedulerUtils.ioToMain())

    /**
     * doDisks sends only a url and a header. doFormDisk on the next line adds a map in front of
     * them in the same order.
     */
    fun doDisks(@Url url: String, header: String): Observable<BaseResponse<Any>> = RetrofitManager.service.doDisks(url, header).compose(SchedulerUtils.ioToMain())
    fun doFormDisk(map: Map<String, String>, @Url url: String, header: String): Observable<BaseResponse<Any>> = RetrofitManager.service.doFormDisk(map, url, header).compose(SchedulerUtils.ioToMain())
    /**
     * doCheckVcode is a plain map call on service, separate from doSendSms, which requests the
     * code.
     */
    fun doCheckVcode(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doCheckVcode(map).compose(SchedulerUtils.ioToMain())

    /**
     * Like the device bind and login calls, the caller supplies the url string that doSendUseToTV
     * forwards with the map.
     */
    fun doSendUseToTV(map: Map<String, String>, @Url url: String): Observable<BaseResponse<Any>> = RetrofitManager.service.doSendUseToTV(map, url).compose(SchedulerUtils.ioToMain())

    /**
     * doRemoveCollected and doCollected both call service with a plain map, and their results are
     * not read here.
     */
    fun doRemoveCollected(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doRemoveCollected(map).compose(SchedulerUtils.ioToMain())
    fun doCollected(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doCollected(map).compose(SchedulerUtils.ioToMain())
    /**
     * Uses the two-argument operaNasPost(map, ip). Unlike the single-map operaNasPost callers
     * above, it also hands over the caller's ip string.
     */
    fun doNOEncBindDevice(map: Map<String, String>, @Url ip: String): Observable<BaseResponse<Any>> = RetrofitManager.fileService.operaNasPost(map, ip).compose(SchedulerUtils.ioToMain())
    /**
     * Calls the same doFilesDataByFileType method as doFilesDataByFileType and doAudioItems, so
     * the choice between video and audio can only come from the map the caller builds.
     */
    fun doVideoItems(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doFilesDataByFileType(map = map).compose(SchedulerUtils.ioToMain())
    /**
     * doVideoLib has its own service method, separate from the file-type listing that doVideoItems
     * uses.
     */
    fun doVideoLib(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doVideoLib(map = map).compose(SchedulerUtils.ioToMain())
    fun doUserSpace(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doUserSpace(map).compose(SchedulerUtils.ioToMain())
    fun doUserShareSpace(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doUserShareSpace(map).compose(SchedulerUtils.ioToMain())

    /**
     * Sends only a url string to raidProgress. Repeated polling, if any, is up to the caller,
     * since nothing here repeats the request.
     */
    fun doRaidProgress(@Url url: String): Observable<BaseResponse<Any>> = RetrofitManager.service.raidProgress(url).compose(SchedulerUtils.ioToMain())
    /**
     * doRenameDevice and doRenameDeviceSpace pass map, url and header in the same order their
     * service methods take them.
     */
    fun doRenameDevice(map: Map<String, String>, @Url url: String, header: String): Observable<BaseResponse<Any>> = RetrofitManager.service.renameDevice(map, url, header).compose(SchedulerUtils.ioToMain())
    fun doRenameDeviceSpace(map: Map<String, String>, @Url url: String, header: String): Observable<BaseResponse<Any>> = RetrofitManager.service.renameDeviceSpace(map, url, header).compose(SchedulerUtils.ioToMain())
    /**
     * Identical to doVideoItems except for the caller's map.
     */
    fun doAudioItems(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doFilesDataByFileType(map = map).compose(SchedulerUtils.ioToMain())
    fun doAudioDatas(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doAudioDatas(map = map).compose(SchedulerUtils.ioToMain())
    /**
     * The url passed to doHtmlQrCode comes second, after the map, as in the device bind calls.
     */
    fun doHtmlQrCode(map: Map<String, String>, url: String): Observable<BaseResponse<Any>> = RetrofitManager.service.doHtmlQrCode(map, url).compose(SchedulerUtils.ioToMain())
    /**
     * doShare, doPromotional and doShareCard each go to their own service method with a plain map.
     */
    fun doShare(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doShare(map).compose(SchedulerUtils.ioToMain())
    fun doPromotional(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doPromotional(map).compose(SchedulerUtils.ioToMain())
    fun doShareCard(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doShareCard(map).compose(SchedulerUtils.ioToMain())

    /**
     * Uploads a caller-built RequestBody through fileService, as doAddUserCircle does, whereas
     * addBtSeed below sends its RequestBody through service.
     */
    fun doUserHeader(body: RequestBody): Observable<BaseResponse<Any>> = RetrofitManager.fileService.uploadUserHeader(body).compose(SchedulerUtils.ioToMain())


    /**
     * addBtSeed takes a RequestBody, while the query, stop, delete and start calls after it take a
     * map passed by name.
     */
    fun addBtSeed(body: RequestBody): Observable<BaseResponse<Any>> = RetrofitManager.service.addBtSeed(body).compose(SchedulerUtils.ioToMain())
    fun doQueryBtSeed(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doQueryBtSeed(map = map).compose(SchedulerUtils.ioToMain())
    fun doStopBtSeed(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doStopBtSeed(map = map).compose(SchedulerUtils.ioToMain())
    fun doDeleteBtSeed(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doDeleteBtSeed(map = map).compose(SchedulerUtils.ioToMain())
    fun doStartBtSeed(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doStartBtSeed(map = map).compose(SchedulerUtils.ioToMain())

    /**
     * The circle calls all go through fileService. The methods taking maps expect a MutableMap and
     * pass that same object on.
     */
    fun doAddUserCircle(body: RequestBody): Observable<BaseResponse<Any>> = RetrofitManager.fileService.addUserCircle(body).compose(SchedulerUtils.ioToMain())
    fun doCircleShare(map: MutableMap<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.fileService.circleShare(map).compose(SchedulerUtils.ioToMain())
    /**
     * The method is named doAddUserCircleNavigation but calls getMineNavigation.
     */
    fun doAddUserCircleNavigation(map: MutableMap<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.fileService.getMineNavigation(map).compose(SchedulerUtils.ioToMain())
    fun doAddCircle(map: MutableMap<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.fileService.addCircle(map).compose(SchedulerUtils.ioToMain())
    /**
     * Calls the fileService method spelled forwardCricle, so the call must match that spelling.
     */
    fun doForwardCircle(map: MutableMap<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.fileService.forwardCricle(map).compose(SchedulerUtils.ioToMain())
    /**
     * The method is named doCircleMine but calls getCircleInfo.
     */
    fun doCircleMine(map: MutableMap<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.fileService.getCircleInfo(map).compose(SchedulerUtils.ioToMain())

    /**
     * The four logger calls (logout, download, upload, preview) each send a plain map to their own
     * service method.
     */
    fun doLoggerLogout(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doLoggerLogout(map).compose(SchedulerUtils.ioToMain())
    fun doLoggerDownload(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doLoggerDownload(map).compose(SchedulerUtils.ioToMain())
    fun doLoggerUpload(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doLoggerUpload(map).compose(SchedulerUtils.ioToMain())
    fun doLoggerPreview(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doLoggerPreview(map).compose(SchedulerUtils.ioToMain())
    /**
     * doCollectionData and doShareData pass their maps by name, like the other listing calls
     * above.
     */
    fun doCollectionData(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doCollectionData(map = map).compose(SchedulerUtils.ioToMain())
    fun doShareData(map: Map<String, String>): Observable<BaseResponse<Any>> = RetrofitManager.service.doShareData(map = map).compose(SchedulerUtils.ioToMain())
}
