/*
 * Every public form follows the same path. It asks a ViewModelProvider bound to the screen for
 * that screen's view models, then walks a when from top to bottom, comparing the given LiveData by
 * reference against each view-model field, and builds the first matching helper with the loading
 * style and the dismiss and toast flags. When nothing matches, it ends in noObserverFor. The
 * activity, HomeFragment, preview, scan and video forms only return the observer, so the caller
 * still has to register it. The BaseOperationFragment extension registers the observer itself,
 * while the BaseActivity extension passes its own success lambda on instead. Branch order matters
 * where one LiveData appears twice.
 */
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
import com.zh.thinnas.ui.fragment.HomeDownloadListObserver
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
import com.zh.thinnas.ui.fragment.HomeFragmentDeviceDiskInfoObserver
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
    // ViewModelProvider on the activity returns the view models held in that activity's
    // ViewModelStore, creating one on first request. A LiveData taken from a view model scoped to
    // some other owner is a different object, matches no branch, and ends in the exception.
    val provider = ViewModelProvider(activity)
    val fileOperate = provider[FileOperateViewModel::class.java]
    val file = provider[FileViewModel::class.java]
    val share = provider[ShareViewModel::class.java]
    val collection = provider[CollectionViewModel::class.java]
    // The when takes the first condition that holds, testing with ===. The result is typed
    // Observer<*> because the branches build helpers with different type arguments, such as
    // FileBean, FileList or T.
    val observer: Observer<*> = when {
        // The cast only changes the static type. Generics are erased, so nothing checks at runtime
        // that mCreateCategory carries FileBean values; a mismatch would only surface when the
        // helper reads the data.
        liveData === fileOperate.mCreateCategory -> BaseOperationActivityCreateCategoryObserver<FileBean>(fileOperate.mCreateCategory as MutableLiveData<VmState<out FileBean>>, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === collection.mCollectionList -> BaseOperationActivityCollectionListObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === file.mFilesDataByFileType -> BaseOperationActivityFilesByTypeObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        // mShareList matches here and again in the last branch. With any style other than NoStyle
        // this branch wins. With LoadingStyle.NoStyle the second test fails, and the call falls
        // through to the no-style helper below.
        liveData === share.mShareList && loadingStyle != LoadingStyle.NoStyle -> BaseOperationActivityShareListObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === file.mFilesDataByFileTypeNoParentId -> BaseOperationActivityFilesByTypeNoParentObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === file.mFileRandomList -> BaseOperationActivityRandomListObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === fileOperate.mClearUserMark -> BaseOperationActivityClearUserMarkObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === fileOperate.mMoveBatchFile -> BaseOperationActivityMoveFileObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === fileOperate.mUserMark -> BaseOperationActivityUserMarkObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        // Like the mCreateCategory branch, this and the next three branches cast the view-model
        // field to a fixed element type, FileList, DeleteCategory or CopyFileList, instead of
        // passing liveData with T.
        liveData === fileOperate.mCollected -> BaseOperationActivityCollectFileObserver<FileList>(fileOperate.mCollected as MutableLiveData<VmState<out FileList>>, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === fileOperate.mRemoveCollected -> BaseOperationActivityRemoveCollectFileObserver<FileList>(fileOperate.mRemoveCollected as MutableLiveData<VmState<out FileList>>, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === fileOperate.mDeleteCategory -> BaseOperationActivityDeleteCategoryObserver<DeleteCategory>(fileOperate.mDeleteCategory as MutableLiveData<VmState<out DeleteCategory>>, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === fileOperate.mCopyBatchFile -> BaseOperationActivityCopyFileObserver<CopyFileList>(fileOperate.mCopyBatchFile as MutableLiveData<VmState<out CopyFileList>>, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === fileOperate.mRenameCategory -> BaseOperationActivityRenameCategoryObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === fileOperate.mRenameFile -> BaseOperationActivityRenameFileObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === fileOperate.mDeleteFileList -> BaseOperationActivityDeleteFileObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === fileOperate.mAddShareUrl -> BaseOperationActivityShareUrlObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === fileOperate.mShare -> BaseOperationActivityShareTimeObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        // This helper is built with the four settings only and receives no trailing activity
        // argument, unlike its neighbours.
        liveData === fileOperate.mCircleShare -> BaseOperationActivityCircleShareObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips)
        liveData === file.mFileUploadLately -> BaseOperationActivityUploadLatelyObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === file.mFileDownloadLately -> BaseOperationActivityDownloadLatelyObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        // Reached only when loadingStyle is NoStyle, because the earlier mShareList branch takes
        // every other style.
        liveData === share.mShareList -> BaseOperationActivityShareListNoStyleObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        else -> noObserverFor(activity)
    }
    // An unchecked cast back to the caller's type. The === test guarantees the helper wraps this
    // very LiveData, but the element type is not checked at runtime. The caller must still observe
    // the returned object; nothing is registered here.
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
    // The view models come from operationFragment's store, while the observer is later registered
    // with fragment as the lifecycle owner. The documented call passes the same fragment for both.
    val provider = ViewModelProvider(operationFragment)
    val fileOperate = provider[FileOperateViewModel::class.java]
    val file = provider[FileViewModel::class.java]
    val share = provider[ShareViewModel::class.java]
    val collection = provider[CollectionViewModel::class.java]
    // Typed Observer<VmState<T>> directly, because each helper takes its type from this. No cast
    // is needed at the end, unlike the activity form.
    val observer: Observer<VmState<T>> = when {
        this === fileOperate.mCreateCategory -> BaseOperationFragmentCreateCategoryObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        this === collection.mCollectionList -> CollectionListObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        this === file.mFilesDataByFileType -> BaseOperationFragmentFilesByTypeObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        // The same ordering rule as the activity form applies. mShareList with a loading style is
        // handled here, and with NoStyle it reaches the last branch.
        this === share.mShareList && loadingStyle != LoadingStyle.NoStyle -> BaseOperationFragmentShareListObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        this === file.mFilesDataByFileTypeNoParentId -> BaseOperationFragmentFilesByTypeNoParentObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        this === file.mFileRandomList -> BaseOperationFragmentRandomListObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        this === fileOperate.mClearUserMark -> BaseOperationFragmentClearUserMarkObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        this === fileOperate.mMoveBatchFile -> BaseOperationFragmentMoveFileObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        this === fileOperate.mUserMark -> BaseOperationFragmentUserMarkObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        this === fileOperate.mCollected -> BaseOperationFragmentCollectFileObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        this === fileOperate.mRemoveCollected -> BaseOperationFragmentRemoveCollectFileObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        this === fileOperate.mDeleteCategory -> BaseOperationFragmentDeleteCategoryObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        this === fileOperate.mCopyBatchFile -> BaseOperationFragmentCopyFileObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        this === fileOperate.mRenameCategory -> BaseOperationFragmentRenameCategoryObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        this === fileOperate.mRenameFile -> BaseOperationFragmentRenameFileObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        // OperationFileListObserver is the import alias of the base package's FileListObserver.
        // The alias keeps it apart from the ui.fragment FileListObserver, which HomeFragment uses
        // under the name HomeUploadListObserver.
        this === fileOperate.mDeleteFileList -> OperationFileListObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        this === fileOperate.mAddShareUrl -> ShareUrlObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        this === fileOperate.mShare -> OperationShareTimeObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        this === file.mFileUploadLately -> FileListEntityObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        this === file.mFileDownloadLately -> FileListEntityPageObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        this === share.mShareList -> BaseOperationFragmentShareListNoStyleObserver(this, fragment, loadingStyle, dialogDismiss, tips, operationFragment)
        else -> noObserverFor(operationFragment)
    }
    // LiveData delivers values only while fragment is at least started, and drops the observer
    // when the fragment is destroyed. Each call adds a new observer, so calling this twice for one
    // LiveData makes two helpers react to every value.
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
    // All six view models come from HomeFragment's own store. The default style is NoStyle, so
    // unless the caller passes another style no loading view is requested.
    val provider = ViewModelProvider(fragment)
    val disk = provider[DiskViewModel::class.java]
    val space = provider[DeviceSpaceViewModel::class.java]
    val file = provider[FileViewModel::class.java]
    val share = provider[ShareViewModel::class.java]
    val shareInfo = provider[ShareInfoViewModel::class.java]
    val ad = provider[AdViewModel::class.java]
    // Each field here has a single branch, so unlike the operation forms the loading style never
    // changes which helper is chosen.
    val observer: Observer<VmState<T>> = when {
        liveData === disk.mDeviceDiskInfo -> HomeFragmentDeviceDiskInfoObserver(liveData, fragment, loadingStyle, dialogDismiss, tips, fragment)
        liveData === space.mQINIUSpaceUsed -> HomeFragmentQiniuSpaceUsedObserver(liveData, fragment, loadingStyle, dialogDismiss, tips, fragment)
        liveData === space.mSpaceDiskInfo -> DiskSpaceObserver(liveData, fragment, loadingStyle, dialogDismiss, tips, fragment)
        liveData === space.mSpaceIsActive -> HomeFragmentSpaceIsActiveObserver(liveData, fragment, loadingStyle, dialogDismiss, tips, fragment)
        liveData === space.mLoginDeviceSpace -> LoginDeviceSpaceObserver(liveData, fragment, loadingStyle, dialogDismiss, tips, fragment)
        liveData === space.mUserSpaces -> DeviceSpaceListObserver(liveData, fragment, loadingStyle, dialogDismiss, tips, fragment)
        liveData === space.mLoginAndApplyCloudSpace -> FreeSpaceApplyObserver(liveData, fragment, loadingStyle, dialogDismiss, tips, fragment)
        // HomeUploadListObserver is the alias for the ui.fragment FileListObserver. Upload and
        // download lists get separate helpers.
        liveData === file.mFileUploadLately -> HomeUploadListObserver(liveData, fragment, loadingStyle, dialogDismiss, tips, fragment)
        liveData === file.mFileDownloadLately -> HomeDownloadListObserver(liveData, fragment, loadingStyle, dialogDismiss, tips, fragment)
        liveData === share.mShareList -> HomeFragmentShareListObserver(liveData, fragment, loadingStyle, dialogDismiss, tips, fragment)
        liveData === shareInfo.mShareInfoList -> HomeFragmentShareInfoListObserver(liveData, fragment, loadingStyle, dialogDismiss, tips, fragment)
        liveData === shareInfo.mShareDownInfoList -> HomeFragmentShareDownInfoListObserver(liveData, fragment, loadingStyle, dialogDismiss, tips, fragment)
        liveData === ad.mDeviceAd -> HomeFragmentDeviceAdObserver(liveData, fragment, loadingStyle, dialogDismiss, tips, fragment)
        else -> noObserverFor(fragment)
    }
    // Returned without a cast and without being registered. The caller passes it to observe.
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
    // Only the file-operation and log view models are consulted. Any other LiveData from this
    // screen ends in the exception.
    val provider = ViewModelProvider(activity)
    val fileOperate = provider[FileOperateViewModel::class.java]
    val log = provider[LogViewModel::class.java]
    val observer: Observer<*> = when {
        // This list alone decides which helper serves which LiveData. The helper names do not, so
        // a change here means checking what each helper class actually does with the value.
        liveData === fileOperate.mClearUserMark -> PreviewNetworkUserMarkObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === fileOperate.mUserMark -> PreviewNetworkUserMarkRefreshObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === fileOperate.mCollected -> PreviewNetworkFileListObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === fileOperate.mRemoveCollected -> PreviewNetworkFileListRefreshObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === log.mUserTypeTimeStaticsParentId -> PreviewNetworkLogIdObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === fileOperate.mDeleteFileList -> DeleteFileObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === fileOperate.mRenameFile -> FileDetailObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === fileOperate.mAddShareUrl -> ShareObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        // PreviewShareTimeObserver is the alias of the ui.activity ShareTimeObserver, distinct
        // from the base package's ShareTimeObserver used by the fragment form.
        liveData === fileOperate.mShare -> PreviewShareTimeObserver<T>(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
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
    val observer: Observer<VmState<T>> = when {
        // These first two helpers receive the activity twice as trailing arguments. The later scan
        // helpers receive it once.
        liveData === space.mSpaceAddUser -> ScanActivitySpaceAddUserObserver(liveData, activity, loadingStyle, dialogDismiss, tips, activity, activity)
        liveData === device.mDevice -> ScanActivityScannedDeviceObserver(liveData, activity, loadingStyle, dialogDismiss, tips, activity, activity)
        liveData === device.mBindDevice -> ScanActivityBindDeviceObserver(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        // The TV and HTML view models are fetched inside the conditions, so they are requested
        // only when the earlier tests fail. ViewModelProvider creates one on that first request if
        // the activity's store does not hold it yet.
        liveData === provider[TvViewModel::class.java].mSendUseToTV -> ScanActivitySendToTvObserver(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === provider[HtmlViewModel::class.java].mHtmlQrCode -> ScanActivityHtmlQrCodeObserver(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        liveData === device.mDeviceBeanDetail -> ScanActivityDeviceDetailObserver(liveData, activity, loadingStyle, dialogDismiss, tips, activity)
        else -> noObserverFor(activity)
    }
    // Returned without a cast; the caller registers it.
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
    /**
     * runCatching catches every exception thrown inside: a bad cast, an index out of range, or a
     * failure in showLoading or coroutineHandData. The observer then just returns, without toast,
     * crash or log from this code.
     */
    override fun onChanged(state: VmState<T>) {
        runCatching {
            when (state) {
                is VmState.Loading -> activity.showLoading(loadingStyle = style)
                is VmState.Success -> {
                    // tasks maps the success data to a pair of work and view update, which
                    // coroutineHandData receives in that order. When tasks returns null, for
                    // example because the screen's list is null, both are skipped, but the dismiss
                    // check below still runs.
                    tasks(state.data)?.let { (work, show) -> coroutineHandData(activity, activity, work, show) }
                    // With dialogDismiss false the loading view stays up after a success. The
                    // error branch below dismisses it whatever the flag says.
                    if (dialogDismiss) activity.dismissLoading()
                }
                is VmState.Error -> {
                    // tips only decides whether the error message is toasted. Loading is dismissed
                    // on every error.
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
    // Compares against the view model the activity exposes through its getter rather than one
    // fetched from a provider, so identity depends on that getter returning the instance whose
    // LiveData the caller passes.
    val fileOperate = activity.getMFileOperateViewModel()
    val observer: Observer<*> = when {
        // The helpers take their arguments as LiveData, screen, style, dismiss flag, toast flag
        // and owner. activityLifeSync therefore fills the dismiss slot and isShowToast fills the
        // toast slot.
        data === fileOperate.mUserMark -> AVVideoDetailActivityUserMarkObserver<T>(data, activity, loadingStyle, activityLifeSync, isShowToast, activity)
        data === fileOperate.mClearUserMark -> AVVideoDetailActivityClearUserMarkObserver<T>(data, activity, loadingStyle, activityLifeSync, isShowToast, activity)
        // The success data must be a FileList. The pair targets list[activity.mPosition], the
        // entry at the screen's current position; mPosition 2, for example, marks the third entry
        // as collected. An index outside the list throws, and runCatching catches it.
        data === fileOperate.mCollected -> VideoTaskObserver<T>(activity, loadingStyle, activityLifeSync, isShowToast) {
            val results = it as FileList
            activity.mDatas?.let { list -> SetCollectedTask(list[activity.mPosition], results) to MarkCollected(activity, results) }
        }
        // Mirrors the collect branch with the remove tasks. The same FileList cast and the same
        // mPosition lookup apply.
        data === fileOperate.mRemoveCollected -> VideoTaskObserver<T>(activity, loadingStyle, activityLifeSync, isShowToast) {
            val results = it as FileList
            activity.mDatas?.let { list -> RemoveCollectedTask(list[activity.mPosition], results) to MarkUncollected(activity, results) }
        }
        data === fileOperate.mDeleteFileList -> AVVideoDetailActivityDeleteFileObserver<T>(data, activity, loadingStyle, activityLifeSync, isShowToast, activity)
        // The success data must be a FileBean. This branch does not read mDatas, so it yields a
        // task pair even when the screen's list is null.
        data === fileOperate.mRenameFile -> VideoTaskObserver<T>(activity, loadingStyle, activityLifeSync, isShowToast) {
            val fileBean = it as FileBean
            RenameTask(fileBean) to UpdateHeaderTask(fileBean, activity)
        }
        data === fileOperate.mAddShareUrl -> AVVideoDetailActivityShareUrlObserver<T>(data, activity, loadingStyle, activityLifeSync, isShowToast, activity)
        data === fileOperate.mShare -> AVVideoDetailActivityShareTimeObserver<T>(data, activity, loadingStyle, activityLifeSync, isShowToast, activity)
        else -> noObserverFor(activity)
    }
    // An unchecked cast from Observer<*> to the caller's type. The caller must still register the
    // result.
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
    // The activity itself is passed as the owner. tips and dialogDismiss are passed by name, so
    // their order here need not match the callee's, and onSuccess receives the data on success.
    liveData.vmObserver(this, loadingStyle, tips = tips, dialogDismiss = dialogDismiss, onSuccess = onSuccess)
}
