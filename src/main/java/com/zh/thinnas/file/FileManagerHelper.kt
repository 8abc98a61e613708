/*
 * Coordinates file uploads, downloads and folder backups for a logged-in storage space. It holds
 * the shared queues, per-item call maps and UI handlers that the upload, download, backup and done
 * executors work on, and it controls when they start and stop. loginSpaceSuccess creates a
 * coroutine scope and three HandlerThreads, reloads saved records into the queues, and starts the
 * executors after a 3 second pause. changeSpace tells the executors to stop, cancels the scope and
 * tears down the threads so the next login builds new ones. In between, checkFile and
 * createCategory send an etag-based check to the server, and the two delError methods turn
 * exceptions into error texts before reporting the failure.
 */
package com.zh.thinnas.file

import android.os.HandlerThread
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.badoo.mobile.util.WeakHandler
import com.zh.thinnas.constant.TransferError
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.AutoBackupContainer
import com.zh.thinnas.db.bean.CategoryFileSyncBean
import com.zh.thinnas.db.bean.CategorySyncBean
import com.zh.thinnas.db.bean.SyncCategoryFileContainBean
import com.zh.thinnas.db.bean.TransferContainer
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.db.operation.CategorySyncDaoOpe
import com.zh.thinnas.db.operation.TransferItemDataOpe
import com.zh.thinnas.mvp.model.bean.CallContain
import com.zh.thinnas.mvvm.parseErrorString
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.utils.Base64Utils
import com.zh.thinnas.utils.CheckThreadUtils
import com.zh.thinnas.utils.DialogTipUtil
import com.zh.thinnas.utils.EtagUtils
import com.zh.thinnas.utils.LoggerUtils
import java.io.File
import java.io.FileNotFoundException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Every queue is a process-wide field of this singleton, so all callers see the same lists.
 * Collections.synchronizedList and ConcurrentHashMap lock each single call. Iterating a
 * synchronized list still needs the caller to hold the list's lock.
 */
object FileManagerHelper {
    const val TOKEN_STATUS_NORMAL = 0
    //上传缓存数量
    const val cachedataUploadSize = 3
    //下载缓存数量
    const val cachedataDownloadSize = 3
    //文件夹备份缓存数量
    const val cachedataSyncCategorySize = 1
    //文件备份缓存数量
    const val cachedataSyncCategoryFileSize = 1
    //上传进度监听列表(监听进度)
    val cachedatasUploadListener = Collections.synchronizedList(ArrayList<TransferContainer>())
    //上传缓存列表，进行中的数据
    val cachedatasUpload = Collections.synchronizedList(ArrayList<TransferItemData>())
    //上传缓存列表，等待中的数据
    val cachedatasUploadWait = Collections.synchronizedList(ArrayList<TransferItemData>())
    //上传中
    val cachedataUploading = ConcurrentHashMap<TransferItemData, CallContain>()
    //上传的UI刷新
    val handlerCachedataUploadUI = WeakHandler()
    /**
     * Starts as false, so an observer that subscribes gets false until something posts a new
     * value.
     */
    val cachedataUploadSuccess = MutableLiveData<Boolean>(false)
    //下载进度进度监听列表(监听进度)
    val cachedatasDownloadListener = Collections.synchronizedList(ArrayList<TransferContainer>())
    //下载缓存列表
    val cachedatasDownload = Collections.synchronizedList(ArrayList<TransferItemData>())
    //等待下载的列表
    val cachedatasDownloadWait = Collections.synchronizedList(ArrayList<TransferItemData>())
    //下载中
    val cachedataDownloading = ConcurrentHashMap<TransferItemData, CallContain>()
    //下载的UI刷新
    val handlerCachedataDownloadUI = WeakHandler()
    val cachedataDownloadSuccess = MutableLiveData<Boolean>(false)
    //操作完成进度监听列表(监听进度)
    val cachedatasDoneListener = Collections.synchronizedList(ArrayList<TransferContainer>())
    //已经下载、上传完成的缓存
    val cachedatasDone: MutableList<TransferItemData> = ArrayList()
    //操作完成的UI刷新
    val handlerCachedataDoneUI = WeakHandler()
    //文件夹备份进度监听列表(监听进度)
    val cachedatasSyncCategoryListener = Collections.synchronizedList(ArrayList<AutoBackupContainer>())
    //备份文件的缓存列表
    val cachedatasSyncCategory = Collections.synchronizedList(ArrayList<CategorySyncBean>())
    //备份等待的缓存列表
    val cachedatasSyncCategoryWait = Collections.synchronizedList(ArrayList<CategorySyncBean>())
    //备份中的缓存列表
    val cachedataSyncCategorying = Collections.synchronizedList(ArrayList<CategorySyncBean>())
    //文件夹备份的UI刷新
    val handlerCachedataCategoryUI = WeakHandler()
    //备份成功，需要刷新数据
    val cachedataSyncCategorySuccess = MutableLiveData<Boolean>(false)
    //备份等待的缓存文件列表
    val cachedatasSyncCategoryFileWait = ConcurrentHashMap<String,MutableList<File>>()
    //备份中的子文件列表
    val cachedataSyncCategoryFileing = ConcurrentHashMap<String,MutableList<SyncCategoryFileContainBean>>()
    //备份中的失败的文件列表
    val cachedataSyncCategoryFileError = ConcurrentHashMap<String,MutableList<CategoryFileSyncBean>>()

    /**
     * Null until loginSpaceSuccess and null again after coroutinCancel. Every scope?.launch below
     * does nothing while it is null, so checkFile, createCategory and main-thread calls to
     * coroutineHandDataIo drop their work instead of queueing it.
     */
    private var scope: CoroutineScope? = null
    //上传专用线程
    private var cachedatasUploadThread: HandlerThread? = null
    //上传线程的Handler
    var handlerCachedataUploadThread: WeakHandler? = null
    //下载专用线程
    private var cachedatasDownloadThread: HandlerThread? = null
    //下载线程的Handler
    var handlerCachedataDownloadThread: WeakHandler? = null
    //备份专用线程
    private var cachedatasCategoryThread: HandlerThread? = null
    //备份线程的Handler
    var handlerCachedataCategoryThread: WeakHandler? = null

    /**
     * Set to true only at the end of the delayed startup coroutine, after the three executors were
     * started, and back to false in coroutinCancel. It therefore stays false for the first 3
     * seconds after login, and it never becomes true if the space is changed during that pause.
     */
    var loginSuccess = false

    /*
    * 二次封装协程，处理异常 不阻塞后面的进程
    * */
    fun coroutineHandDataIo(listener: () -> Unit){
        // On the main thread the block moves to an IO coroutine so it does not block the UI. Off
        // the main thread it runs inline on the caller's thread, which keeps it in order with the
        // caller's other steps. In both cases a thrown Throwable is only logged and never reaches
        // the caller.
        if(CheckThreadUtils.checkIsMain()){
            scope?.launch(Dispatchers.IO) {
                try {
                    listener()
                }catch (e: Throwable) {
                    LoggerUtils.d("错误："+e.message+"  "+e.stackTrace)
                }
            }
        }else{//不在主线程时，直接调用内部方法，不开启新的协程
            try {
                listener()
            }catch (e: Throwable) {
                LoggerUtils.d("错误："+e.message+"  "+e.stackTrace)
            }
        }
    }

    /**
     * Cancelling the scope's Job cancels every coroutine launched on it, including the startup
     * coroutine while it waits in delay. A space change within 3 seconds of login therefore keeps
     * the executors from starting, and loginSuccess stays false.
     */
    private fun coroutinCancel(){
        scope?.let {
            it.cancel()
            scope = null
        }
        loginSuccess = false
    }

    /*
    * 手动退出登录空间
    * */
    fun changeSpace(){
        // The executors are told first, then the coroutines are cancelled, then each thread is
        // shut down. A throw from any step skips all later steps and is only logged.
        runCatching {
            FileUploadManagerExecutor.changeSpace()
            FileDownloadManagerExecutor.changeSpace()
            SyncCategoryManagerExecutor.changeSpace()
            FileDoneManagerExecutor.changeSpace()
            //取消协程
            coroutinCancel()
            //取消线程，清空数据
            cachedatasUploadThread?.quit()
            // After quit stops the upload looper, removeCallbacksAndMessages(null) drops every
            // pending runnable on the UI handler and the thread handler. The fields are then
            // nulled because a Java Thread can be started only once, which forces
            // loginSpaceSuccess to build a fresh HandlerThread.
            handlerCachedataUploadUI.removeCallbacksAndMessages(null)
            handlerCachedataUploadThread?.removeCallbacksAndMessages(null)
            cachedatasUploadThread?.interrupt()
            cachedatasUploadThread = null
            handlerCachedataUploadThread = null

            // The download thread and then the backup thread go through the same quit, clear,
            // interrupt and null sequence.
            cachedatasDownloadThread?.quit()
            handlerCachedataDownloadUI.removeCallbacksAndMessages(null)
            handlerCachedataDownloadThread?.removeCallbacksAndMessages(null)
            cachedatasDownloadThread?.interrupt()
            cachedatasDownloadThread = null
            handlerCachedataDownloadThread = null

            cachedatasCategoryThread?.quit()
            handlerCachedataCategoryUI.removeCallbacksAndMessages(null)
            handlerCachedataCategoryThread?.removeCallbacksAndMessages(null)
            cachedatasCategoryThread?.interrupt()
            cachedatasCategoryThread = null
            handlerCachedataCategoryThread = null
            LoggerUtils.d("结束管理线程")
        }.onFailure { e ->
            LoggerUtils.d("错误："+e.message+"  "+e.stackTrace)
        }
    }

    /*
    * 登录成功后，开启
    * */
    fun loginSpaceSuccess() {
        // The whole setup runs inside runCatching, so a failure while creating or starting a
        // thread is logged and printed instead of escaping to the login flow.
        runCatching {
            // An existing scope is reused. Job() gives it its own parent, which is the Job that
            // coroutinCancel cancels.
            if(scope == null){
                scope = CoroutineScope(Job() + Dispatchers.IO)
            }
            // The coroutine shows the clipboard prompt, reloads the database records and waits 3
            // seconds before starting the executors. The thread setup below runs right after
            // launch returns, so it has normally finished long before any executor starts.
            scope?.launch(Dispatchers.IO) {
                try {
                    //提示剪切板
                    DialogTipUtil.showClipboardShare()
                    //读取本地数据
                    getLocalDatas()
                    //延迟3秒，再开始执行
                    delay(3 * 1000L)
                    FileUploadManagerExecutor.loginSpaceSuccess()
                    FileDownloadManagerExecutor.loginSpaceSuccess()
                    SyncCategoryManagerExecutor.loginSpaceSuccess()
                    loginSuccess = true
                }catch (e:Throwable){
                    LoggerUtils.d("错误："+e.message+"  "+e.stackTrace)
                }
            }
            // Each HandlerThread is created only when its field is null. It is started before its
            // looper is read, because getLooper returns null on a thread that has not started. The
            // WeakHandler built on that looper makes posted work run on the dedicated thread.
            if(cachedatasUploadThread == null){
                cachedatasUploadThread = HandlerThread("上传线程")
            }
            cachedatasUploadThread?.run {
                start()
                if(handlerCachedataUploadThread == null){
                    handlerCachedataUploadThread = WeakHandler(looper)
                }
            }
            if(cachedatasDownloadThread == null){
                cachedatasDownloadThread = HandlerThread("下载线程")
            }
            cachedatasDownloadThread?.run {
                start()
                if(handlerCachedataDownloadThread == null){
                    handlerCachedataDownloadThread = WeakHandler(looper)
                }
            }
            if(cachedatasCategoryThread == null){
                cachedatasCategoryThread = HandlerThread("备份线程")
            }
            cachedatasCategoryThread?.run {
                start()
                if(handlerCachedataCategoryThread == null){
                    handlerCachedataCategoryThread = WeakHandler(looper)
                }
            }
        }.onFailure { e ->
            LoggerUtils.d("错误："+e.message+"  "+e.stackTrace)
            e.printStackTrace()
        }
    }
    /*
    * 上传、下载操作，全部暂停
    * */
    fun pauseAll(transferType:String) {
        // "1" selects uploads and "2" selects downloads; any other value does nothing.
        // continueAll, cancelAll, clearAllFail and repeatAllFail below use the same mapping.
        if(transferType == "1"){
            FileUploadManagerExecutor.pauseAll()
        }else if(transferType == "2"){
            FileDownloadManagerExecutor.pauseAll()
        }
    }
    /*
    * 上传、下载操作，全部继续
    * */
    fun continueAll(transferType:String) {
        if(transferType == "1"){
            FileUploadManagerExecutor.continueAll()
        }else if(transferType == "2"){
            FileDownloadManagerExecutor.continueAll()
        }
    }
    /*
   * 上传、下载操作，全部取消
   * */
    fun cancelAll(transferType:String) {
        if(transferType == "1"){
            FileUploadManagerExecutor.cancelAll()
        }else if(transferType == "2"){
            FileDownloadManagerExecutor.cancelAll()
        }
    }

    /*
   * 上传、下载操作，全部失败的清除
   * */
    fun clearAllFail(transferType:String) {
        if(transferType == "1"){
            FileUploadManagerExecutor.clearAllFail()
        }else if(transferType == "2"){
            FileDownloadManagerExecutor.clearAllFail()
        }
    }

    /*
   * 上传、下载操作，全部失败的重试
   * */
    fun repeatAllFail(transferType:String) {
        if(transferType == "1"){
            FileUploadManagerExecutor.repeatAllFail()
        }else if(transferType == "2"){
            FileDownloadManagerExecutor.repeatAllFail()
        }
    }

    /*
    * 读取本地数据库中的传输和备份记录
    * */
    private fun getLocalDatas() {
        // Either DAO result may be null, which the ?.run guards skip. The shared lists are only
        // appended to, so entries already in them stay next to the reloaded ones.
        val fileDatas = TransferItemDataOpe.getInstance().queryAll()
        val categoryDatas = CategorySyncDaoOpe.getInstance().queryAll()
        val uploadsWait = Collections.synchronizedList(ArrayList<TransferItemData>())
        val downloadsWait = Collections.synchronizedList(ArrayList<TransferItemData>())
        val filesDone = Collections.synchronizedList(ArrayList<TransferItemData>())
        val categoryDatasWait = Collections.synchronizedList(ArrayList<CategorySyncBean>())
        // Records with status 2 go to the done list. Any other upload goes to the full upload
        // list, and only a status of 0 or 1 is reset to 0, cleared of its error text and also
        // queued to wait. Downloads follow the same rule. For example, an upload stored with
        // status 1 lands in both upload lists with status 0, while one stored with status 3 stays
        // only in cachedatasUpload and keeps its error text.
        fileDatas?.run {
            for(data in fileDatas){
                if(data.status == 2){
                    filesDone.add(data)
                }else{
                    if(data.isUpload){
                        uploadsWait.add(data)
                        if(data.status == 1||data.status == 0){
                            //重置为等待状态
                            data.status = 0
                            //等待下次上传，重置错误显示
                            data.errorStr = ""
                            // The wait queue and the full list hold the same object, so later
                            // status changes show in both.
                            cachedatasUploadWait.add(data)
                        }
                    }else{
                        if(!data.isUpload){
                            downloadsWait.add(data)
                            if(data.status == 1||data.status == 0){
                                //重置为等待状态
                                data.status = 0
                                //等待下次下载，重置错误显示
                                data.errorStr = ""
                                cachedatasDownloadWait.add(data)
                            }
                        }else{
                            LoggerUtils.d("状态不对")
                        }
                    }
                }
            }
        }
        //按照时间倒序排列
        filesDone.sortWith(Comparator { data, other -> (other.createTime - data.createTime).toInt() })
        // Every backup record is kept in cachedatasSyncCategory. Records with status 0 to 3 are
        // reset to 0, cleared of their error text and queued to wait, so a folder that failed (3)
        // or was interrupted mid-run (1) is retried after login. A record with any other status is
        // kept but not queued.
        categoryDatas?.run {
            for(data in  categoryDatas){
                //所有的都是等待重新操作
                categoryDatasWait.add(data)
                if(data.status == 2||data.status == 3||data.status == 1||data.status == 0){
                    data.status = 0
                    //等待下次备份，重置错误显示
                    data.errorStr = ""
                    cachedatasSyncCategoryWait.add(data)
                }
            }
        }
        // The full lists are filled only after both loops, while the wait lists were appended
        // record by record above. The done list was already sorted newest first: for createTime
        // values 100 and 200, the comparator gets (100, 200) and returns 200 - 100 = 100, which
        // puts the 200 record ahead.
        cachedatasUpload.addAll(uploadsWait)
        cachedatasDownload.addAll(downloadsWait)
        cachedatasDone.addAll(filesDone)
        cachedatasSyncCategory.addAll(categoryDatasWait)
    }

    /*
* 检查上传文件合法性
* */
    fun checkFile(data: TransferItemData,file: File, listener: (data: TransferItemData,uploadHappy: Boolean) -> Unit) {
        // Runs on the scope's IO dispatcher. When the scope is null, nothing happens and neither
        // listener nor updateFail is called.
        scope?.launch(Dispatchers.IO){
            val deviceSpaceBean =  UrlConstant.deviceSpaceNas.value
            // With no current space the coroutine ends quietly and leaves data's status and error
            // text unchanged.
            if(deviceSpaceBean == null){
                return@launch
            }
            // Only the "cloud" and "nas" space types reach the server check; any other type fails
            // at once without a request.
            if(deviceSpaceBean.is_cloud_space == "cloud"||deviceSpaceBean.is_cloud_space == "nas"){
                runCatching {
                    //计算文件的md5
                    data.md5 = EtagUtils.file(
                        file
                    )
                    // For a 10-byte file with no parent on a nas space, the map holds etag,
                    // file_name, size "10" and space_id. parent_id is added only when it is
                    // non-empty.
                    val mapCheck = mutableMapOf("etag" to data.md5.toString(), "file_name" to data.fileName, "size" to data.fileSize.toString())
                    if (!TextUtils.isEmpty(data.parentId)) {//有父目录时传入
                        mapCheck["parent_id"] = data.parentId
                    }
                    if(deviceSpaceBean.is_cloud_space == "nas"){//需要动态设置,网盘使用
                        mapCheck["space_id"] = deviceSpaceBean.space_id.toString()
                    }
                    RetrofitManager.service.doQiNiuUploadToken(
                        mapCheck
                    )
                }.onSuccess { response ->
                    when (response.status) {
                        // 200001 and 200002 both finish the item at once through updateSuccess,
                        // and listener is not called.
                        200001 -> {//直接保存成功
                            data.errorStr = TransferError.TRANSFER_EROOR_SUCCESS
                            FileUploadManagerExecutor.updateSuccess(data)
                        }
                        200002 -> {
                            data.errorStr = TransferError.TRANSFER_EROOR_SUCCESS
                            FileUploadManagerExecutor.updateSuccess(data)
                        }
                        // 200003 and 0 mean the bytes still have to be sent. A cloud space stores
                        // the returned token and a nas space stores the returned path. Only then
                        // is listener called, always with true and on this IO coroutine.
                        200003 -> {
                            if (deviceSpaceBean.is_cloud_space == "cloud") {//需要动态设置
                                data.qiNiuToken =
                                    response.data.item.token
                            } else {
                                data.uploadDir =
                                    response.data.item.path_name
                            }
                            listener(data,true)
                        }
                        0 -> {
                            if (deviceSpaceBean.is_cloud_space == "cloud") {//需要动态设置
                                data.qiNiuToken =
                                    response.data.item.token
                            } else {//网盘需要
                                data.uploadDir =
                                    response.data.item.path_name
                            }
                            listener(data,true)
                        }
                        // These known codes map to fixed TransferError texts and are reported
                        // whatever data's current status is, unlike the else branch below.
                        400005 -> {//容量不足
                            data.errorStr = TransferError.TRANSFER_EROOR_ERROR_NO_ENOUGH_SPACE
                            FileUploadManagerExecutor.updateFail(data)
                        }
                        500001 -> {//数据库
                            data.errorStr = TransferError.TRANSFER_EROOR_DATEBASE
                            FileUploadManagerExecutor.updateFail(data)
                        }
                        401000 -> {//登录超时
                            data.errorStr = TransferError.TRANSFER_EROOR_ERROR_SPACE_LOGIN_TIMEOUT
                            FileUploadManagerExecutor.updateFail(data)
                        }
                        else -> {//其他错误
                            // For statuses other than 0 and 1 this branch changes nothing and
                            // calls nothing, so the item gets no callback.
                            if(data.status == 0 || data.status == 1){//只有未完成的才标记失败
                                data.errorStr = response.msg
                                FileUploadManagerExecutor.updateFail(data)
                            }
                        }
                    }
                }.onFailure { throwable ->
                    if((data.status == 0 || data.status == 1)){//只有未完成的才标记失败
                        data.errorStr = parseErrorString(throwable)
                        FileUploadManagerExecutor.updateFail(data)
                    }
                }
            }else{//空间类型不对，出错了
                data.errorStr = TransferError.TRANSFER_EROOR_ERROR_SPACE
                FileUploadManagerExecutor.updateFail(data)
            }
        }
    }

    /*
* 创建文件夹
* */
    fun createCategory(category:CategorySyncBean,data: CategoryFileSyncBean, file: File){
        // Runs only while the backup is active. If the category's status is not 1, or isContinue
        // is false, the file is reported as failed without its status or error text being changed.
        scope?.launch(Dispatchers.IO) {
            if(category.status != 1||!category.isContinue){
                //当前操作被取消了，进行抛弃本次操作，不再进行
                SyncCategoryManagerExecutor.updateFailSyncCategoryFile(data,category)
                return@launch
            }
            val deviceSpaceBean =  UrlConstant.deviceSpaceNas.value
            if(deviceSpaceBean == null){
                return@launch
            }
            if(deviceSpaceBean.is_cloud_space == "cloud"||deviceSpaceBean.is_cloud_space == "nas"){
                runCatching {
                    // The folder is created by name at an empty file_path, with the Base64Utils
                    // value passed in the map as Authorization. space_id is sent for both space
                    // types.
                    val map = mutableMapOf("Authorization" to Base64Utils.transferBase64(),"file_type" to category.fileType,"file_path" to "","name" to file.name,"space_id" to deviceSpaceBean.space_id.toString())
                    RetrofitManager.service.doCreateCategoryByPath(
                        map
                    )
                }.onSuccess { response ->
                    when (response.status) {
                        // 0 and 400006 both count as success for the folder entry. Any other
                        // status sets data to 3 and copies the message to the category, whose
                        // status is left as it is.
                        0,400006 -> {
                            data.errorStr = TransferError.TRANSFER_EROOR_SUCCESS
                            SyncCategoryManagerExecutor.updateSuccessSyncCategoryFile(data,category)
                        }
                        else -> {//其他错误
                            data.errorStr = response.msg
                            category.errorStr = response.msg
                            data.status = 3
                            SyncCategoryManagerExecutor.updateFailSyncCategoryFile(data,category)
                        }
                    }
                }.onFailure { throwable ->
                    LoggerUtils.d("错误："+throwable.message+"  "+throwable.stackTrace)
                    // A thrown failure ends the same way as a rejected status, but with the parsed
                    // exception text.
                    data.errorStr = parseErrorString(throwable)
                    category.errorStr = data.errorStr
                    data.status = 3
                    SyncCategoryManagerExecutor.updateFailSyncCategoryFile(data,category)
                }
            }else{//空间类型不对，出错了
                // Here the category itself is also set to status 3, not just the file.
                category.errorStr = TransferError.TRANSFER_EROOR_ERROR_SPACE
                data.errorStr = TransferError.TRANSFER_EROOR_ERROR_SPACE
                data.status = 3
                category.status = 3
                SyncCategoryManagerExecutor.updateFailSyncCategoryFile(data,category)
            }
        }
    }

    /*
* 检查备份文件合法性
* */
    fun checkFile(category:CategorySyncBean,data: CategoryFileSyncBean, file: File, listener: (data: CategoryFileSyncBean,uploadState: Int ) -> Unit) {
        scope?.launch(Dispatchers.IO){
            // Same guard as createCategory: a stopped or paused category discards this file's
            // check.
            if(category.status != 1||!category.isContinue){
                //当前操作被取消了，进行抛弃本次操作，不再进行
                SyncCategoryManagerExecutor.updateFailSyncCategoryFile(data,category)
                return@launch
            }
            val deviceSpaceBean =  UrlConstant.deviceSpaceNas.value
            if(deviceSpaceBean == null){
                return@launch
            }
            // The etag is computed inside runCatching, so an unreadable file ends up in onFailure
            // and marks the file failed.
            if(deviceSpaceBean.is_cloud_space == "cloud"||deviceSpaceBean.is_cloud_space == "nas"){
                //计算文件的md5
                runCatching {
                    data.md5 = EtagUtils.file(
                        file
                    )
                    // The path is the category name wrapped in slashes, so fileName "Camera" gives
                    // "/Camera/" and every file of one backup is checked against the same path.
                    // Unlike the upload variant, space_id is always sent and parent_id is never
                    // sent.
                    val mapCheck = mutableMapOf("etag" to data.md5.toString(), "file_name" to data.fileName, "file_type" to category.fileType,"file_path" to "/"+category.fileName+"/", "space_id" to deviceSpaceBean.space_id.toString(), "size" to data.fileSize.toString())
                    RetrofitManager.service.doQiNiuUploadToken(
                        mapCheck
                    )
                }.onSuccess { response ->
                    when (response.status) {
                        200001 -> {//直接保存成功
                            data.errorStr = TransferError.TRANSFER_EROOR_SUCCESS
                            SyncCategoryManagerExecutor.updateSuccessSyncCategoryFile(data,category)
                        }
                        200002 -> {
                            data.errorStr = TransferError.TRANSFER_EROOR_SUCCESS
                            SyncCategoryManagerExecutor.updateSuccessSyncCategoryFile(data,category)
                        }
                        // Only a cloud space stores a token; for nas nothing is copied from the
                        // response. listener is always called with 0 from here.
                        200003 -> {
                            if (deviceSpaceBean.is_cloud_space == "cloud") {//需要动态设置
                                data.qiNiuToken =
                                    response.data.item.token
                            }
                            listener(data,0)
                        }
                        0 -> {
                            if (deviceSpaceBean.is_cloud_space == "cloud") {//需要动态设置
                                data.qiNiuToken =
                                    response.data.item.token
                            }
                            listener(data,0)
                        }
                        // Lack of space and database errors fail the file with status 3 but leave
                        // the category's status alone. The 401000 login timeout below sets the
                        // category to 3 as well.
                        400005 -> {//容量不足
                            data.errorStr = TransferError.TRANSFER_EROOR_ERROR_NO_ENOUGH_SPACE
                            category.errorStr = data.errorStr
                            data.status = 3
                            SyncCategoryManagerExecutor.updateFailSyncCategoryFile(data,category)
                        }
                        500001 -> {//数据库
                            data.errorStr = TransferError.TRANSFER_EROOR_DATEBASE
                            category.errorStr = TransferError.TRANSFER_EROOR_DATEBASE
                            data.status = 3
                            SyncCategoryManagerExecutor.updateFailSyncCategoryFile(data,category)
                        }
                        401000 -> {//登录超时
                            data.errorStr = TransferError.TRANSFER_EROOR_ERROR_SPACE_LOGIN_TIMEOUT
                            category.errorStr = data.errorStr
                            data.status = 3
                            category.status = 3
                            SyncCategoryManagerExecutor.updateFailSyncCategoryFile(data,category)
                        }
                        else -> {//其他错误
                            if((data.status == 0 || data.status == 1)){//只有未完成的才标记失败
                                data.errorStr = response.msg
                                category.errorStr = data.errorStr
                                data.status = 3
                                SyncCategoryManagerExecutor.updateFailSyncCategoryFile(data,category)
                            }
                        }
                    }
                }.onFailure { throwable ->
                    LoggerUtils.d("错误："+throwable.message+"  "+throwable.stackTrace)
                    if((data.status == 0 || data.status == 1)){//只有未完成的才标记失败
                        data.errorStr = parseErrorString(throwable)
                        category.errorStr = data.errorStr
                        data.status = 3
                        SyncCategoryManagerExecutor.updateFailSyncCategoryFile(data,category)
                    }
                }
            }else{//空间类型不对，出错了
                category.errorStr = TransferError.TRANSFER_EROOR_ERROR_SPACE
                data.errorStr = TransferError.TRANSFER_EROOR_ERROR_SPACE
                data.status = 3
                category.status = 3
                SyncCategoryManagerExecutor.updateFailSyncCategoryFile(data,category)
            }
        }
    }

    /*
    * 上传、下载失败后的处理
    * */
    fun delError(t: Throwable, data: TransferItemData, call: Call<ResponseBody>? = null) {
        //取消网络请求
        call?.cancel()
        // The call is cancelled first, so an active transfer stops before the item is marked
        // failed. The exception type picks the message: missing file, refused connection, or the
        // timeout text, which unknown host shares. Anything else gets a generic upload or download
        // text chosen by isUpload.
        when (t) {
            is FileNotFoundException -> {
                data.errorStr = TransferError.TRANSFER_EROOR_NO_FILE
            }
            is ConnectException -> {
                data.errorStr = TransferError.TRANSFER_EROOR_NETWORK
            }
            is SocketTimeoutException -> {
                data.errorStr = TransferError.TRANSFER_EROOR_NETWORK_TIMEOUT
            }

            is UnknownHostException -> {
                data.errorStr = TransferError.TRANSFER_EROOR_NETWORK_TIMEOUT
            }
            else -> {
                data.errorStr = if (data.isUpload)
                    TransferError.TRANSFER_EROOR_UPLOAD
                else
                    TransferError.TRANSFER_EROOR_DOWNLOAD
            }
        }
        // The failure goes to the executor for that direction. For example, a ConnectException on
        // a download sets the network text and calls FileDownloadManagerExecutor.updateFail.
        if (data.isUpload)
            FileUploadManagerExecutor.updateFail(data)
        else
            FileDownloadManagerExecutor.updateFail(data)
    }

    /*
* 备份失败后的处理
* */
    fun delError(t: Throwable, data: CategoryFileSyncBean,category:CategorySyncBean, call: Call<ResponseBody>? = null) {
        //取消网络请求
        call?.cancel()
        // Known exception types overwrite both error texts. Other exceptions overwrite them only
        // while the category is running (status 1), so a category that already stopped keeps its
        // earlier reason.
        when (t) {
            is FileNotFoundException -> {
                data.errorStr = TransferError.TRANSFER_EROOR_NO_FILE
                category.errorStr = TransferError.TRANSFER_EROOR_NO_FILE
            }
            is ConnectException -> {
                data.errorStr = TransferError.TRANSFER_EROOR_NETWORK
                category.errorStr = TransferError.TRANSFER_EROOR_NETWORK
            }
            is SocketTimeoutException -> {
                data.errorStr = TransferError.TRANSFER_EROOR_NETWORK_TIMEOUT
                category.errorStr = TransferError.TRANSFER_EROOR_NETWORK_TIMEOUT
            }

            is UnknownHostException -> {
                data.errorStr = TransferError.TRANSFER_EROOR_NETWORK_TIMEOUT
                category.errorStr = TransferError.TRANSFER_EROOR_NETWORK_TIMEOUT
            }
            else -> {
                if(category.status == 1){//此时文件夹和文件都改变
                    data.errorStr = TransferError.TRANSFER_EROOR_ERROR
                    category.errorStr = TransferError.TRANSFER_EROOR_ERROR
                }else{
                    LoggerUtils.d("不设置传输失败原因")
                }
            }
        }
        // Whatever the cause, the file and the category both end at status 3 before the executor
        // is told, so one failed file marks the whole category failed.
        data.status = 3
        category.status = 3
        SyncCategoryManagerExecutor.updateFailSyncCategoryFile(data,category)
    }

    /**
     * 检查是否可以进行操作
     */
    fun checkCanOperation():Boolean{
        //检查空间登录状态
        val space = UrlConstant.deviceSpaceNas.value
        // Operations are allowed only while a space is selected and its space_token_login_status
        // is 1; a null space gives false.
        return space!=null&&space.space_token_login_status == 1
    }
}
