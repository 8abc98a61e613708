/*
 * Drives download tasks on the NAS through the remote service: adding a file, continuing, pausing,
 * deleting and cancelling tasks, and listing them by status. Each action method launches a
 * coroutine in viewModelScope, posts Loading to its own LiveData, calls RetrofitManager.service,
 * and then posts Success or Error depending on whether the response status is 0. Single-item
 * methods hand back the caller's FileBean, sometimes with its status changed; list methods join
 * ctrl_id values with commas and post true. Every action first reads the current user from
 * UrlConstant.user, and add and list also need UrlConstant.deviceSpaceNas; if either is null the
 * method returns without posting anything.
 */
package com.zh.thinnas.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.db.bean.TransferItemData
import com.zh.thinnas.mvp.model.bean.NormalDownloadBeanList
import com.zh.thinnas.mvvm.AppException
import com.zh.thinnas.mvvm.BaseViewModel
import com.zh.thinnas.mvvm.VmState
import com.zh.thinnas.mvvm.vmLaunchRequest0
import com.zh.thinnas.mvvm.vmParseException
import com.zh.thinnas.net.RetrofitManager
import kotlinx.coroutines.launch

class FileNasDownloadViewModel: BaseViewModel() {

    /**
     * Gets only Loading, Success(true) or an Error; observers learn that the server accepted the
     * add, not which task it created.
     */
    val mDownloadNasAdd: MutableLiveData<VmState<Boolean>> = MutableLiveData()

    /**
     * Success carries the same FileBean instance the caller passed in, with status set to "1"
     * after the server accepted it.
     */
    val mDownloadNasContinue: MutableLiveData<VmState<FileBean>> = MutableLiveData()

    /**
     * Batch counterpart of mDownloadNasContinue; success is a plain true, so callers must update
     * their own beans.
     */
    val mDownloadNasContinueAll: MutableLiveData<VmState<Boolean>> = MutableLiveData()

    /**
     * Success carries the caller's FileBean with status set to "0".
     */
    val mDownloadNasPause: MutableLiveData<VmState<FileBean>> = MutableLiveData()

    val mDownloadNasPauseAll: MutableLiveData<VmState<Boolean>> = MutableLiveData()

    val mDownloadNasDelete: MutableLiveData<VmState<FileBean>> = MutableLiveData()

    val mDownloadNasDeleteAll: MutableLiveData<VmState<Boolean>> = MutableLiveData()

    /**
     * Success carries the caller's FileBean with status set to "4".
     */
    val mDownloadNasCancel: MutableLiveData<VmState<FileBean>> = MutableLiveData()

    val mDownloadNasCancelAll: MutableLiveData<VmState<Boolean>> = MutableLiveData()

    /**
     * Filled through vmLaunchRequest0 by doDownloadNasList rather than by a hand-written
     * runCatching block.
     */
    val mDownloadNasList: MutableLiveData<VmState<NormalDownloadBeanList>> = MutableLiveData()

    fun doDownloadNasAdd(data: TransferItemData){
        // Both guards run before the coroutine starts, so with no user or no NAS space the
        // LiveData keeps its previous state and no Loading is posted.
        val user = UrlConstant.user.value ?: return
        val space = UrlConstant.deviceSpaceNas.value ?: return
        viewModelScope.launch {
            runCatching {
                // viewModelScope runs on the main dispatcher, which is why plain value assignment
                // is used instead of postValue throughout.
                mDownloadNasAdd.value = VmState.Loading
                // is_dir is always "0" here, so this method only ever submits single files.
                val params = mutableMapOf(
                    "uid" to user.uid,
                    "url" to data.filePath.toString(),
                    "is_dir" to "0",
                    "space_id" to space.space_id.toString(),
                    "download_id" to data.fileId,
                    "file_name" to data.fileName.toString(),
                    "file_id" to data.fileId.toString(),
                    "file_type" to data.fileType.toString(),
                    "file_size" to data.fileSize.toString())
                // The response becomes the runCatching result; any exception thrown by the call
                // goes to onFailure and is turned into a state by vmParseException.
                RetrofitManager.service.doDownloadNasAdd(params)
            }.onSuccess { apiResponse ->
                if (apiResponse.status == 0){
                    mDownloadNasAdd.value = VmState.Success(true)
                }else{
                    mDownloadNasAdd.value = VmState.Error(AppException(apiResponse.msg))
                }
            }.onFailure { e ->
                vmParseException(mDownloadNasAdd, e)
            }
        }
    }

    fun doDownloadNasContinue(fileBean: FileBean){
        val user = UrlConstant.user.value ?: return
        viewModelScope.launch {
            runCatching {
                mDownloadNasContinue.value = VmState.Loading
                val params = mutableMapOf(
                    "uid" to user.uid,
                    "ctrl_id" to fileBean.ctrl_id.toString(),
                    "status" to "1")
                // Continue and pause share this control endpoint and differ only in the status
                // value sent: "1" here, "0" for pause.
                RetrofitManager.service.doDownloadNasControl(params)
            }.onSuccess { apiResponse ->
                if (apiResponse.status == 0){
                    // The bean is changed only after the server accepts, so a failed request
                    // leaves its status as it was.
                    fileBean.status = "1"
                    mDownloadNasContinue.value = VmState.Success(fileBean)
                }else{
                    mDownloadNasContinue.value = VmState.Error(AppException(apiResponse.msg))
                }
            }.onFailure { e ->
                vmParseException(mDownloadNasContinue, e)
            }
        }
    }

    fun doDownloadNasContinue(fileBeans: List<FileBean>){
        val user = UrlConstant.user.value ?: return
        viewModelScope.launch {
            runCatching {
                mDownloadNasContinueAll.value = VmState.Loading
                // Each id is preceded by a comma and the first character is dropped later; for
                // ctrl_ids 3 and 7 the builder holds ",3,7" and the request sends "3,7".
                val fileIds = StringBuilder()
                fileBeans.forEach { bean ->
                    fileIds.append(",")
                    fileIds.append(bean.ctrl_id)
                }
                val params = mutableMapOf(
                    "uid" to user.uid,
                    "ctrl_id" to fileIds.substring(1),
                    "status" to "1")
                RetrofitManager.service.doDownloadNasControl(params)
            }.onSuccess { apiResponse ->
                if (apiResponse.status == 0){
                    mDownloadNasContinueAll.value = VmState.Success(true)
                }else{
                    mDownloadNasContinueAll.value = VmState.Error(AppException(apiResponse.msg))
                }
            }.onFailure { e ->
                vmParseException(mDownloadNasContinueAll, e)
            }
        }
    }

    /**
     * Same comma-joining as the batch continue, including the exception on an empty list, but it
     * sends status "0".
     */
    fun doDownloadNasPause(fileBeans: List<FileBean>){
        val user = UrlConstant.user.value ?: return
        viewModelScope.launch {
            runCatching {
                mDownloadNasPauseAll.value = VmState.Loading
                val fileIds = StringBuilder()
                fileBeans.forEach { bean ->
                    fileIds.append(",")
                    fileIds.append(bean.ctrl_id)
                }
                val params = mutableMapOf(
                    "uid" to user.uid,
                    "ctrl_id" to fileIds.substring(1),
                    "status" to "0")
                RetrofitManager.service.doDownloadNasControl(params)
            }.onSuccess { apiResponse ->
                if (apiResponse.status == 0){
                    mDownloadNasPauseAll.value = VmState.Success(true)
                }else{
                    mDownloadNasPauseAll.value = VmState.Error(AppException(apiResponse.msg))
                }
            }.onFailure { e ->
                vmParseException(mDownloadNasPauseAll, e)
            }
        }
    }

    /**
     * Single-item pause; unlike the batch form, it updates the bean's status so the caller can
     * redraw that one row.
     */
    fun doDownloadNasPause(fileBean: FileBean){
        val user = UrlConstant.user.value ?: return
        viewModelScope.launch {
            runCatching {
                mDownloadNasPause.value = VmState.Loading
                val params = mutableMapOf(
                    "uid" to user.uid,
                    "ctrl_id" to fileBean.ctrl_id.toString(),
                    "status" to "0")
                RetrofitManager.service.doDownloadNasControl(params)
            }.onSuccess { apiResponse ->
                if (apiResponse.status == 0){
                    fileBean.status = "0"
                    mDownloadNasPause.value = VmState.Success(fileBean)
                }else{
                    mDownloadNasPause.value = VmState.Error(AppException(apiResponse.msg))
                }
            }.onFailure { e ->
                vmParseException(mDownloadNasPause, e)
            }
        }
    }

    fun doDownloadNasDelete(fileBean: FileBean){
        val user = UrlConstant.user.value ?: return
        viewModelScope.launch {
            runCatching {
                mDownloadNasDelete.value = VmState.Loading
                // delete_file is always "1", and the bean's fileId travels as id next to its
                // ctrl_id.
                val params = mutableMapOf(
                    "uid" to user.uid,
                    "ctrl_id" to fileBean.ctrl_id.toString(),
                    "id" to fileBean.fileId.toString(),
                    "delete_file" to "1")
                RetrofitManager.service.doDownloadNasDelete(params)
            }.onSuccess { apiResponse ->
                if (apiResponse.status == 0){
                    // The deleted bean is handed back with status "0", the same value pause
                    // assigns.
                    fileBean.status = "0"
                    mDownloadNasDelete.value = VmState.Success(fileBean)
                }else{
                    mDownloadNasDelete.value = VmState.Error(AppException(apiResponse.msg))
                }
            }.onFailure { e ->
                vmParseException(mDownloadNasDelete, e)
            }
        }
    }

    fun doDownloadNasDelete(fileBeans: List<FileBean>){
        val user = UrlConstant.user.value ?: return
        viewModelScope.launch {
            runCatching {
                mDownloadNasDeleteAll.value = VmState.Loading
                // Two builders are filled in the same loop, so the n-th ctrl_id and the n-th id in
                // the request belong to the same bean; for beans (ctrl 3, id 10) and (ctrl 7, id
                // 12) it sends "3,7" and "10,12".
                val ctrlIds = StringBuilder()
                val fileIds = StringBuilder()
                fileBeans.forEach { bean ->
                    ctrlIds.append(",")
                    ctrlIds.append(bean.ctrl_id)
                    fileIds.append(",")
                    fileIds.append(bean.fileId)
                }
                // An empty list makes the first substring(1) throw, so neither id list is sent.
                val params = mutableMapOf(
                    "uid" to user.uid,
                    "ctrl_id" to ctrlIds.substring(1),
                    "id" to fileIds.substring(1),
                    "delete_file" to "1")
                RetrofitManager.service.doDownloadNasDelete(params)
            }.onSuccess { apiResponse ->
                if (apiResponse.status == 0){
                    mDownloadNasDeleteAll.value = VmState.Success(true)
                }else{
                    mDownloadNasDeleteAll.value = VmState.Error(AppException(apiResponse.msg))
                }
            }.onFailure { e ->
                vmParseException(mDownloadNasDeleteAll, e)
            }
        }
    }

    fun doDownloadNasCancel(fileBean: FileBean){
        val user = UrlConstant.user.value ?: return
        viewModelScope.launch {
            runCatching {
                mDownloadNasCancel.value = VmState.Loading
                // Cancel sends only uid and ctrl_id, with no status or delete flag.
                val params = mutableMapOf(
                    "uid" to user.uid,
                    "ctrl_id" to fileBean.ctrl_id.toString())
                RetrofitManager.service.doDownloadNasCancel(params)
            }.onSuccess { apiResponse ->
                if (apiResponse.status == 0){
                    // Cancel marks the bean "4", a value distinct from the "0" and "1" used by
                    // pause and continue.
                    fileBean.status = "4"
                    mDownloadNasCancel.value = VmState.Success(fileBean)
                }else{
                    mDownloadNasCancel.value = VmState.Error(AppException(apiResponse.msg))
                }
            }.onFailure { e ->
                vmParseException(mDownloadNasCancel, e)
            }
        }
    }

    fun doDownloadNasCancel(fileBeans: List<FileBean>){
        val user = UrlConstant.user.value ?: return
        viewModelScope.launch {
            runCatching {
                mDownloadNasCancelAll.value = VmState.Loading
                // Same comma-joined ctrl_id list as the other batch methods; an empty list fails
                // before the request.
                val fileIds = StringBuilder()
                fileBeans.forEach { bean ->
                    fileIds.append(",")
                    fileIds.append(bean.ctrl_id)
                }
                val params = mutableMapOf(
                    "uid" to user.uid,
                    "ctrl_id" to fileIds.substring(1))
                RetrofitManager.service.doDownloadNasCancel(params)
            }.onSuccess { apiResponse ->
                if (apiResponse.status == 0){
                    mDownloadNasCancelAll.value = VmState.Success(true)
                }else{
                    mDownloadNasCancelAll.value = VmState.Error(AppException(apiResponse.msg))
                }
            }.onFailure { e ->
                vmParseException(mDownloadNasCancelAll, e)
            }
        }
    }

    /**
     * The status argument is passed through unchanged as download_status, so the caller chooses
     * which group of tasks is listed.
     */
    fun doDownloadNasList(status: String){
        val user = UrlConstant.user.value ?: return
        // Like add, listing needs the NAS space; the space id is sent under the key spaceId,
        // whereas add uses space_id.
        val space = UrlConstant.deviceSpaceNas.value ?: return
        // the first parameter of the request keeps its default
        vmLaunchRequest0({ RetrofitManager.service.doDownloadNasList(map = mapOf(
            "uid" to user.uid,
            "spaceId" to space.space_id.toString(),
            "download_status" to status)) }, mDownloadNasList)
    }

}
