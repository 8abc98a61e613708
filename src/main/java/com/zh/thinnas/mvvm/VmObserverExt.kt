package com.zh.thinnas.mvvm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zh.thinnas.base.BaseActivity
import com.zh.thinnas.base.BaseFragment
import com.zh.thinnas.base.BaseOperationActivity
import com.zh.thinnas.base.BaseOperationActivityMoveFileObserver
import com.zh.thinnas.base.BaseOperationActivityUserMarkObserver
import com.zh.thinnas.base.BaseOperationActivityUploadLatelyObserver
import com.zh.thinnas.base.BaseOperationActivityDownloadLatelyObserver
import com.zh.thinnas.base.BaseOperationActivityShareListNoStyleObserver
import com.zh.thinnas.base.BaseOperationActivityFilesByTypeObserver
import com.zh.thinnas.base.BaseOperationActivityShareListObserver
import com.zh.thinnas.base.BaseOperationActivityFilesByTypeNoParentObserver
import com.zh.thinnas.base.BaseOperationActivityRandomListObserver
import com.zh.thinnas.base.BaseOperationActivityClearUserMarkObserver
import com.zh.thinnas.base.BaseOperationActivityRenameCategoryObserver
import com.zh.thinnas.base.BaseOperationActivityRenameFileObserver
import com.zh.thinnas.base.BaseOperationActivityDeleteFileObserver
import com.zh.thinnas.base.BaseOperationActivityShareUrlObserver
import com.zh.thinnas.base.BaseOperationActivityShareTimeObserver
import com.zh.thinnas.base.BaseOperationActivityCircleShareObserver
import com.zh.thinnas.base.BaseOperationActivityCollectionListObserver
import com.zh.thinnas.base.BaseOperationFragment
import com.zh.thinnas.base.BaseOperationFragmentShareListNoStyleObserver
import com.zh.thinnas.base.BaseOperationFragmentFilesByTypeObserver
import com.zh.thinnas.base.BaseOperationFragmentShareListObserver
import com.zh.thinnas.base.BaseOperationFragmentFilesByTypeNoParentObserver
import com.zh.thinnas.base.BaseOperationFragmentRandomListObserver
import com.zh.thinnas.base.BaseOperationFragmentClearUserMarkObserver
import com.zh.thinnas.base.BaseOperationFragmentMoveFileObserver
import com.zh.thinnas.base.BaseOperationFragmentUserMarkObserver
import com.zh.thinnas.base.BaseOperationFragmentCreateCategoryObserver
import com.zh.thinnas.base.BaseOperationFragmentCollectFileObserver
import com.zh.thinnas.base.BaseOperationFragmentRemoveCollectFileObserver
import com.zh.thinnas.base.BaseOperationFragmentDeleteCategoryObserver
import com.zh.thinnas.base.BaseOperationFragmentCopyFileObserver
import com.zh.thinnas.base.BaseOperationFragmentRenameCategoryObserver
import com.zh.thinnas.base.BaseOperationFragmentRenameFileObserver
import com.zh.thinnas.base.CollectionListObserver
import com.zh.thinnas.base.FileListEntityObserver
import com.zh.thinnas.base.FileListEntityPageObserver
import com.zh.thinnas.base.ShareUrlObserver
import com.zh.thinnas.base.BaseOperationActivityCollectFileObserver
import com.zh.thinnas.base.BaseOperationActivityRemoveCollectFileObserver
import com.zh.thinnas.base.BaseOperationActivityDeleteCategoryObserver
import com.zh.thinnas.base.BaseOperationActivityCopyFileObserver
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.extension.coroutineHandData
import com.zh.thinnas.extension.showToast
import com.zh.thinnas.mvp.model.bean.CopyFileList
import com.zh.thinnas.mvp.model.bean.DeleteCategory
import com.zh.thinnas.mvp.model.bean.FileList
import com.zh.thinnas.mvp.model.bean.LoadingStyle
import com.zh.thinnas.ui.activity.DeleteFileObserver
import com.zh.thinnas.ui.activity.FileDetailObserver
import com.zh.thinnas.ui.activity.PreviewNetworkActivity
import com.zh.thinnas.ui.activity.PreviewNetworkFileListObserver
import com.zh.thinnas.ui.activity.PreviewNetworkFileListRefreshObserver
import com.zh.thinnas.ui.activity.PreviewNetworkLogIdObserver
import com.zh.thinnas.ui.activity.PreviewNetworkUserMarkObserver
import com.zh.thinnas.ui.activity.PreviewNetworkUserMarkRefreshObserver
import com.zh.thinnas.ui.activity.ScanActivity
import com.zh.thinnas.ui.activity.ScanActivitySpaceAddUserObserver
import com.zh.thinnas.ui.activity.ScanActivityScannedDeviceObserver
import com.zh.thinnas.ui.activity.ScanActivityBindDeviceObserver
import com.zh.thinnas.ui.activity.ScanActivitySendToTvObserver
import com.zh.thinnas.ui.activity.ScanActivityHtmlQrCodeObserver
import com.zh.thinnas.ui.activity.ScanActivityDeviceDetailObserver
import com.zh.thinnas.ui.activity.ShareObserver
import com.zh.thinnas.ui.activity.second.AVVideoDetailActivity
import com.zh.thinnas.ui.activity.second.AVVideoDetailActivityDeleteFileObserver
import com.zh.thinnas.ui.activity.second.MarkCollected
import com.zh.thinnas.ui.activity.second.MarkUncollected
import com.zh.thinnas.ui.activity.second.RemoveCollectedTask
import com.zh.thinnas.ui.activity.second.RenameTask
import com.zh.thinnas.ui.activity.second.SetCollectedTask
import com.zh.thinnas.ui.activity.second.UpdateHeaderTask
import com.zh.thinnas.ui.activity.second.AVVideoDetailActivityShareUrlObserver
import com.zh.thinnas.ui.activity.second.AVVideoDetailActivityShareTimeObserver
import com.zh.thinnas.ui.fragment.CoroutineHandObserver
import com.zh.thinnas.ui.fragment.DeviceSpaceListObserver
import com.zh.thinnas.ui.fragment.DiskSpaceObserver
import com.zh.thinnas.ui.fragment.FreeSpaceApplyObserver
import com.zh.thinnas.ui.fragment.HomeFragment
import com.zh.thinnas.ui.fragment.HomeFragmentShareListObserver
import com.zh.thinnas.ui.fragment.HomeFragmentShareInfoListObserver
import com.zh.thinnas.ui.fragment.HomeFragmentShareDownInfoListObserver
import com.zh.thinnas.ui.fragment.HomeFragmentDeviceAdObserver
import com.zh.thinnas.ui.fragment.HomeFragmentSpaceIsActiveObserver
import com.zh.thinnas.ui.fragment.HomeFragmentQiniuSpaceUsedObserver
import com.zh.thinnas.ui.fragment.LoginDeviceSpaceObserver
import com.zh.thinnas.ui.fragment.ViewModelObserver
import com.zh.thinnas.ui.viewmodel.AdViewModel
import com.zh.thinnas.ui.viewmodel.CollectionViewModel
import com.zh.thinnas.ui.viewmodel.DeviceSpaceViewModel
import com.zh.thinnas.ui.viewmodel.DeviceViewModel
import com.zh.thinnas.ui.viewmodel.DiskViewModel
import com.zh.thinnas.ui.viewmodel.FileOperateViewModel
import com.zh.thinnas.ui.viewmodel.FileViewModel
import com.zh.thinnas.ui.viewmodel.HtmlViewModel
import com.zh.thinnas.ui.viewmodel.LogViewModel
import com.zh.thinnas.ui.viewmodel.ShareInfoViewModel
import com.zh.thinnas.ui.viewmodel.ShareViewModel
import com.zh.thinnas.ui.viewmodel.TvViewModel
import com.zh.thinnas.base.FileListObserver as OperationFileListObserver
import com.zh.thinnas.base.ShareTimeObserver as OperationShareTimeObserver
import com.zh.thinnas.base.BaseOperationActivityCreateCategoryObserver
import com.zh.thinnas.ui.activity.ShareTimeObserver as PreviewShareTimeObserver
import com.zh.thinnas.ui.activity.second.AVVideoDetailActivityUserMarkObserver
import com.zh.thinnas.ui.activity.second.AVVideoDetailActivityClearUserMarkObserver
import com.zh.thinnas.ui.fragment.FileListObserver as HomeUploadListObserver

/*
 * The observer forms of vmObserver. Each screen's per-LiveData observer body lives in its own
 * helper class; these functions hand each LiveData the helper written for it. The view models
 * are the screen's own (ViewModelProvider returns the instance the screen holds), so a LiveData is
 * told apart by identity. A LiveData with no helper is a programming error.
 */

private fun noObserverFor(owner: Any): Nothing =
    throw IllegalArgumentException("vmObserver: no observer for this LiveData in ${owner.javaClass.simpleName}")

/**
 * BaseOperationActivity: vmObserver(liveData, this, style).
 * @param dialogDismiss close the loading view on success
 * @param tips toast the error message
 */
@Suppress("UNCHECKED_CAST")
fun <T> vmObserver(
    liveData: MutableLiveData<VmState<T>>,
    activity: BaseOperationActivity,
    loadingStyle: LoadingStyle,
    dialogDismiss: Boolean = true,
    tips: Boolean = true
): Observer<in VmState<T>> {
    val provider = ViewModelProvider(activity)
    val fileOperate = provider[FileOperateViewModel::class.java]
    val file = provider[FileViewModel::class.java]
    val share = provider[ShareViewModel::class.java]
    val collection = provider[CollectionViewModel::class.java]
    val a = activity
    val observer: Observer<*> = when {
        liveData === fileOperate.mCreateCategory -> BaseOperationActivityCreateCategoryObserver<FileBean>(fileOperate.mCreateCategory as MutableLiveData<VmState<out FileBean>>, a, loadingStyle, dialogDismiss, tips, a)
        liveData === collection.mCollectionList -> BaseOperationActivityCollectionListObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === file.mFilesDataByFileType -> BaseOperationActivityFilesByTypeObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === share.mShareList && loadingStyle != LoadingStyle.NoStyle -> BaseOperationActivityShareListObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === file.mFilesDataByFileTypeNoParentId -> BaseOperationActivityFilesByTypeNoParentObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === file.mFileRandomList -> BaseOperationActivityRandomListObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mClearUserMark -> BaseOperationActivityClearUserMarkObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mMoveBatchFile -> BaseOperationActivityMoveFileObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mUserMark -> BaseOperationActivityUserMarkObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mCollected -> BaseOperationActivityCollectFileObserver<FileList>(fileOperate.mCollected as MutableLiveData<VmState<out FileList>>, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mRemoveCollected -> BaseOperationActivityRemoveCollectFileObserver<FileList>(fileOperate.mRemoveCollected as MutableLiveData<VmState<out FileList>>, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mDeleteCategory -> BaseOperationActivityDeleteCategoryObserver<DeleteCategory>(fileOperate.mDeleteCategory as MutableLiveData<VmState<out DeleteCategory>>, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mCopyBatchFile -> BaseOperationActivityCopyFileObserver<CopyFileList>(fileOperate.mCopyBatchFile as MutableLiveData<VmState<out CopyFileList>>, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mRenameCategory -> BaseOperationActivityRenameCategoryObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mRenameFile -> BaseOperationActivityRenameFileObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mDeleteFileList -> BaseOperationActivityDeleteFileObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mAddShareUrl -> BaseOperationActivityShareUrlObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mShare -> BaseOperationActivityShareTimeObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mCircleShare -> BaseOperationActivityCircleShareObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips)
        liveData === file.mFileUploadLately -> BaseOperationActivityUploadLatelyObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === file.mFileDownloadLately -> BaseOperationActivityDownloadLatelyObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === share.mShareList -> BaseOperationActivityShareListNoStyleObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        else -> noObserverFor(activity)
    }
    return observer as Observer<in VmState<T>>
}

/**
 * BaseOperationFragment: liveData.vmObserver(this, style, dialogDismiss, tips, this) registers the
 * fragment's helper observer for that LiveData.
 */
fun <T> MutableLiveData<VmState<T>>.vmObserver(
    fragment: BaseFragment,
    loadingStyle: LoadingStyle,
    dialogDismiss: Boolean,
    tips: Boolean,
    operationFragment: BaseOperationFragment
) {
    val liveData = this
    val provider = ViewModelProvider(operationFragment)
    val fileOperate = provider[FileOperateViewModel::class.java]
    val file = provider[FileViewModel::class.java]
    val share = provider[ShareViewModel::class.java]
    val collection = provider[CollectionViewModel::class.java]
    val f = fragment
    val o = operationFragment
    val observer: Observer<VmState<T>> = when {
        liveData === fileOperate.mCreateCategory -> BaseOperationFragmentCreateCategoryObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === collection.mCollectionList -> CollectionListObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === file.mFilesDataByFileType -> BaseOperationFragmentFilesByTypeObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === share.mShareList && loadingStyle != LoadingStyle.NoStyle -> BaseOperationFragmentShareListObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === file.mFilesDataByFileTypeNoParentId -> BaseOperationFragmentFilesByTypeNoParentObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === file.mFileRandomList -> BaseOperationFragmentRandomListObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === fileOperate.mClearUserMark -> BaseOperationFragmentClearUserMarkObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === fileOperate.mMoveBatchFile -> BaseOperationFragmentMoveFileObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === fileOperate.mUserMark -> BaseOperationFragmentUserMarkObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === fileOperate.mCollected -> BaseOperationFragmentCollectFileObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === fileOperate.mRemoveCollected -> BaseOperationFragmentRemoveCollectFileObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === fileOperate.mDeleteCategory -> BaseOperationFragmentDeleteCategoryObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === fileOperate.mCopyBatchFile -> BaseOperationFragmentCopyFileObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === fileOperate.mRenameCategory -> BaseOperationFragmentRenameCategoryObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === fileOperate.mRenameFile -> BaseOperationFragmentRenameFileObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === fileOperate.mDeleteFileList -> OperationFileListObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === fileOperate.mAddShareUrl -> ShareUrlObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === fileOperate.mShare -> OperationShareTimeObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === file.mFileUploadLately -> FileListEntityObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === file.mFileDownloadLately -> FileListEntityPageObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        liveData === share.mShareList -> BaseOperationFragmentShareListNoStyleObserver(liveData, f, loadingStyle, dialogDismiss, tips, o)
        else -> noObserverFor(operationFragment)
    }
    observe(fragment, observer)
}

/**
 * HomeFragment: vmObserver(liveData, this); the dashboard loads without a loading dialog.
 */
@Suppress("UNCHECKED_CAST")
fun <T> vmObserver(
    liveData: MutableLiveData<VmState<T>>,
    fragment: HomeFragment,
    loadingStyle: LoadingStyle = LoadingStyle.NoStyle,
    dialogDismiss: Boolean = true,
    tips: Boolean = true
): Observer<in VmState<T>> {
    val provider = ViewModelProvider(fragment)
    val disk = provider[DiskViewModel::class.java]
    val space = provider[DeviceSpaceViewModel::class.java]
    val file = provider[FileViewModel::class.java]
    val share = provider[ShareViewModel::class.java]
    val shareInfo = provider[ShareInfoViewModel::class.java]
    val ad = provider[AdViewModel::class.java]
    val f = fragment
    val observer: Observer<VmState<T>> = when {
        liveData === disk.mDeviceDiskInfo -> ViewModelObserver(liveData, f, loadingStyle, dialogDismiss, tips, f)
        liveData === space.mQINIUSpaceUsed -> HomeFragmentQiniuSpaceUsedObserver(liveData, f, loadingStyle, dialogDismiss, tips, f)
        liveData === space.mSpaceDiskInfo -> DiskSpaceObserver(liveData, f, loadingStyle, dialogDismiss, tips, f)
        liveData === space.mSpaceIsActive -> HomeFragmentSpaceIsActiveObserver(liveData, f, loadingStyle, dialogDismiss, tips, f)
        liveData === space.mLoginDeviceSpace -> LoginDeviceSpaceObserver(liveData, f, loadingStyle, dialogDismiss, tips, f)
        liveData === space.mUserSpaces -> DeviceSpaceListObserver(liveData, f, loadingStyle, dialogDismiss, tips, f)
        liveData === space.mLoginAndApplyCloudSpace -> FreeSpaceApplyObserver(liveData, f, loadingStyle, dialogDismiss, tips, f)
        liveData === file.mFileUploadLately -> HomeUploadListObserver(liveData, f, loadingStyle, dialogDismiss, tips, f)
        liveData === file.mFileDownloadLately -> CoroutineHandObserver(liveData, f, loadingStyle, dialogDismiss, tips, f)
        liveData === share.mShareList -> HomeFragmentShareListObserver(liveData, f, loadingStyle, dialogDismiss, tips, f)
        liveData === shareInfo.mShareInfoList -> HomeFragmentShareInfoListObserver(liveData, f, loadingStyle, dialogDismiss, tips, f)
        liveData === shareInfo.mShareDownInfoList -> HomeFragmentShareDownInfoListObserver(liveData, f, loadingStyle, dialogDismiss, tips, f)
        liveData === ad.mDeviceAd -> HomeFragmentDeviceAdObserver(liveData, f, loadingStyle, dialogDismiss, tips, f)
        else -> noObserverFor(fragment)
    }
    return observer
}

/**
 * PreviewNetworkActivity: vmObserver(liveData, this, style).
 */
@Suppress("UNCHECKED_CAST")
fun <T> vmObserver(
    liveData: MutableLiveData<VmState<T>>,
    activity: PreviewNetworkActivity,
    loadingStyle: LoadingStyle,
    dialogDismiss: Boolean = true,
    tips: Boolean = true
): Observer<in VmState<T>> {
    val provider = ViewModelProvider(activity)
    val fileOperate = provider[FileOperateViewModel::class.java]
    val log = provider[LogViewModel::class.java]
    val a = activity
    val observer: Observer<*> = when {
        liveData === fileOperate.mClearUserMark -> PreviewNetworkUserMarkObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mUserMark -> PreviewNetworkUserMarkRefreshObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mCollected -> PreviewNetworkFileListObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mRemoveCollected -> PreviewNetworkFileListRefreshObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === log.mUserTypeTimeStaticsParentId -> PreviewNetworkLogIdObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mDeleteFileList -> DeleteFileObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mRenameFile -> FileDetailObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mAddShareUrl -> ShareObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === fileOperate.mShare -> PreviewShareTimeObserver<T>(liveData, a, loadingStyle, dialogDismiss, tips, a)
        else -> noObserverFor(activity)
    }
    return observer as Observer<in VmState<T>>
}

/**
 * ScanActivity: vmObserver(liveData, this, style, dialogDismiss, tips).
 */
fun <T> vmObserver(
    liveData: MutableLiveData<VmState<T>>,
    activity: ScanActivity,
    loadingStyle: LoadingStyle,
    dialogDismiss: Boolean,
    tips: Boolean
): Observer<in VmState<T>> {
    val provider = ViewModelProvider(activity)
    val space = provider[DeviceSpaceViewModel::class.java]
    val device = provider[DeviceViewModel::class.java]
    val a = activity
    val observer: Observer<VmState<T>> = when {
        liveData === space.mSpaceAddUser -> ScanActivitySpaceAddUserObserver(liveData, a, loadingStyle, dialogDismiss, tips, a, a)
        liveData === device.mDevice -> ScanActivityScannedDeviceObserver(liveData, a, loadingStyle, dialogDismiss, tips, a, a)
        liveData === device.mBindDevice -> ScanActivityBindDeviceObserver(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === provider[TvViewModel::class.java].mSendUseToTV -> ScanActivitySendToTvObserver(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === provider[HtmlViewModel::class.java].mHtmlQrCode -> ScanActivityHtmlQrCodeObserver(liveData, a, loadingStyle, dialogDismiss, tips, a)
        liveData === device.mDeviceBeanDetail -> ScanActivityDeviceDetailObserver(liveData, a, loadingStyle, dialogDismiss, tips, a)
        else -> noObserverFor(activity)
    }
    return observer
}

/**
 * Runs the video screen's task pair for a success (the data change off the main thread, then the view update).
 */
private class VideoTaskObserver<T>(
    private val activity: AVVideoDetailActivity,
    private val style: LoadingStyle,
    private val dialogDismiss: Boolean,
    private val tips: Boolean,
    private val tasks: (Any?) -> Pair<() -> Unit, () -> Unit>?
) : Observer<VmState<T>> {
    override fun onChanged(state: VmState<T>) {
        runCatching {
            when (state) {
                is VmState.Loading -> activity.showLoading(loadingStyle = style)
                is VmState.Success -> {
                    tasks(state.data)?.let { (work, show) -> coroutineHandData(activity, activity, work, show) }
                    if (dialogDismiss) activity.dismissLoading()
                }
                is VmState.Error -> {
                    if (tips) activity.showToast(state.error.errorMsg)
                    activity.dismissLoading()
                }
            }
        }
    }
}

/**
 * AVVideoDetailActivity: vmObserver(data = …, activity = …, isShowToast = …, activityLifeSync = …,
 * loadingStyle = …). isShowToast toasts errors; activityLifeSync closes the loading view with the
 * request's success.
 */
@Suppress("UNCHECKED_CAST")
fun <T> vmObserver(
    data: MutableLiveData<VmState<T>>,
    activity: AVVideoDetailActivity,
    isShowToast: Boolean = true,
    activityLifeSync: Boolean = true,
    loadingStyle: LoadingStyle = LoadingStyle.DialogStyle
): Observer<in VmState<T>> {
    val fileOperate = activity.getMFileOperateViewModel()
    val a = activity
    val observer: Observer<*> = when {
        data === fileOperate.mUserMark -> AVVideoDetailActivityUserMarkObserver<T>(data, a, loadingStyle, activityLifeSync, isShowToast, a)
        data === fileOperate.mClearUserMark -> AVVideoDetailActivityClearUserMarkObserver<T>(data, a, loadingStyle, activityLifeSync, isShowToast, a)
        data === fileOperate.mCollected -> VideoTaskObserver<T>(a, loadingStyle, activityLifeSync, isShowToast) {
            val results = it as FileList
            a.mDatas?.let { list -> SetCollectedTask(list[a.mPosition], results) to MarkCollected(a, results) }
        }
        data === fileOperate.mRemoveCollected -> VideoTaskObserver<T>(a, loadingStyle, activityLifeSync, isShowToast) {
            val results = it as FileList
            a.mDatas?.let { list -> RemoveCollectedTask(list[a.mPosition], results) to MarkUncollected(a, results) }
        }
        data === fileOperate.mDeleteFileList -> AVVideoDetailActivityDeleteFileObserver<T>(data, a, loadingStyle, activityLifeSync, isShowToast, a)
        data === fileOperate.mRenameFile -> VideoTaskObserver<T>(a, loadingStyle, activityLifeSync, isShowToast) {
            val fileBean = it as FileBean
            RenameTask(fileBean) to UpdateHeaderTask(fileBean, a)
        }
        data === fileOperate.mAddShareUrl -> AVVideoDetailActivityShareUrlObserver<T>(data, a, loadingStyle, activityLifeSync, isShowToast, a)
        data === fileOperate.mShare -> AVVideoDetailActivityShareTimeObserver<T>(data, a, loadingStyle, activityLifeSync, isShowToast, a)
        else -> noObserverFor(activity)
    }
    return observer as Observer<in VmState<T>>
}

/**
 * Screens that give the success handler at the call: vmObserver(liveData, style, dialogDismiss,
 * tips) { … } inside an activity. The frame is the activity form of LiveData.vmObserver.
 */
fun <T> BaseActivity.vmObserver(
    liveData: MutableLiveData<VmState<T>>,
    loadingStyle: LoadingStyle,
    dialogDismiss: Boolean,
    tips: Boolean,
    onSuccess: (data: T) -> Unit
) {
    liveData.vmObserver(this, loadingStyle, tips = tips, dialogDismiss = dialogDismiss, onSuccess = onSuccess)
}
