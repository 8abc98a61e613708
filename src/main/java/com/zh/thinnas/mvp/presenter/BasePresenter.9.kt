package com.zh.thinnas.mvp.presenter

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.NetworkUtils
import com.orhanobut.logger.Logger
import com.zh.thinnas.MyApplication
import com.zh.thinnas.constant.UrlConstant
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.mvp.contract.BaseContract
import com.zh.thinnas.mvp.model.bean.BtEntity
import com.zh.thinnas.mvp.model.bean.CircleNavigation
import com.zh.thinnas.net.ProgressRequestBody
import com.zh.thinnas.net.ProgressRequestBodyListener
import com.zh.thinnas.net.exception.ExceptionHandle.Companion.errorCode
import com.zh.thinnas.net.exception.ExceptionHandle.Companion.handleException
import com.zh.thinnas.utils.JsonPrint
import io.reactivex.functions.Consumer
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class BasePresenter : com.zh.thinnas.base.BasePresenter<BaseContract.View>(),BaseContract.Presenter {
    /************************************ 上传和下载 ******************************/

    override fun doDeleteBtSeed(ids: String, btEntitys: List<BtEntity>) {
        if (!checkHasSpace()) return
        // Runs only after checkHasSpace passes. deviceSpaceNas must still be non-null here or the
        // !! throws before any request. The returned action uses the bean passed to it and ignores
        // the two strings.
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!, doDeleteBtSeedAction(this@BasePresenter,ids,btEntitys))
    }

    override fun doStartBtSeed(ids: String, btEntitys: List<BtEntity>) {
        if (!checkHasSpace()) return
        checkDeviceSpace(UrlConstant.deviceSpaceNas.value!!,  doStartBtSeedAction(this@BasePresenter,ids,btEntitys))
    }

    /**
     * 退出上报
     */
    override fun doLoggerLogout() {
        checkViewAttached()
        // getIPAddress(true) asks for an IPv4 address. An empty result is sent as "".
        val ip:String = NetworkUtils.getIPAddress(true)
        val params = mapOf(
            "uid" to if (MyApplication.user.value != null) MyApplication.user.value!!.uid else "",
            "ip" to if (TextUtils.isEmpty(ip))  "" else ip,
            "device_id" to if (UrlConstant.deviceSpaceNas.value != null && UrlConstant.deviceSpaceNas.value!!.device_id !=null) UrlConstant.deviceSpaceNas.value!!.device_id else ""
        )
        // Report results only reach the log. Neither success nor failure touches the view.
        val subscribe = model.doLoggerLogout(params)
            .subscribe(
                Consumer {
                    Logger.d("doLoggerLogout-Consumer:")
                },
                Consumer {
                    Logger.d("doLoggerLogout-Throwable:%s", it?.localizedMessage)
                })
        // Registered so the request can be disposed along with the presenter.
        addSubscription(subscribe)
    }


    /**
     * 下载
     */

    override fun doLoggerDownload() {
        checkViewAttached()
        val ip:String = NetworkUtils.getIPAddress(true)
        val params = mapOf(
            "uid" to if (MyApplication.user.value != null) MyApplication.user.value!!.uid else "",
            "ip" to if (TextUtils.isEmpty(ip))  "" else ip,
            "rp_length" to System.currentTimeMillis().toString(),
            "device_id" to if (UrlConstant.deviceSpaceNas.value != null && UrlConstant.deviceSpaceNas.value!!.device_id !=null) UrlConstant.deviceSpaceNas.value!!.device_id else ""
        )
        val subscribe = model.doLoggerDownload(params).subscribe(
            Consumer {
                Logger.d("doLoggerDownload-Consumer:")
            },
            Consumer {
                Logger.d("doLoggerDownload-Throwable:%s", it?.localizedMessage)
            }
        )
        addSubscription(subscribe)
    }


    /**
     * 上传
     */
    override fun doLoggerUpload() {
        checkViewAttached()
        val ip:String = NetworkUtils.getIPAddress(true)
        val params = mapOf(
            "uid" to if (MyApplication.user.value != null) MyApplication.user.value!!.uid else "",
            "ip" to if (TextUtils.isEmpty(ip))  "" else ip,
            "rp_length" to System.currentTimeMillis().toString(),
            "device_id" to if (UrlConstant.deviceSpaceNas.value != null && UrlConstant.deviceSpaceNas.value!!.device_id !=null) UrlConstant.deviceSpaceNas.value!!.device_id else ""
        )
        val subscribe = model.doLoggerUpload(params).subscribe(
            Consumer {
                Logger.d("doLoggerUpload-Consumer:")
            },
            Consumer {
                Logger.d("doLoggerUpload-Throwable:%s", it?.localizedMessage)
            }
        )
        addSubscription(subscribe)
    }


    /**
     * 预览
     */
    override fun doLoggerPreview() {
        checkViewAttached()
        val ip:String = NetworkUtils.getIPAddress(true)
        val params = mapOf(
            "uid" to if (MyApplication.user.value != null) MyApplication.user.value!!.uid else "",
            "ip" to if (TextUtils.isEmpty(ip))  "" else ip,
            "rp_length" to System.currentTimeMillis().toString(),
            "device_id" to if (UrlConstant.deviceSpaceNas.value != null && UrlConstant.deviceSpaceNas.value!!.device_id !=null) UrlConstant.deviceSpaceNas.value!!.device_id else ""
        )

        val subscribe = model.doLoggerPreview(params).subscribe(
            Consumer {
                Logger.d("doLoggerPreview-Consumer:")
            },
            Consumer {
                Logger.d("doLoggerPreview-Throwable:%s", it?.localizedMessage)
            }
        )
        addSubscription(subscribe)
    }

    override fun doAddUserCircle(
        filePath: String,
        mine_uid:String,
        title: String,
        uploadType: Int,
        downloadPirce:Int,
        videoSize: String?,
        videoType: String?,
        listener: ProgressRequestBodyListener?
    ) {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val builder = MultipartBody.Builder()
            .addFormDataPart("uid", if (MyApplication.user.value != null)  MyApplication.user.value!!.uid else "")
            .addFormDataPart("mine_uid", mine_uid)
            .addFormDataPart("title", title)
            .addFormDataPart("downloadPirce", downloadPirce.toString())
        var fileLength = 0L;
        // uploadType 0 attaches the local file itself. uploadType 1 sends only its path plus size
        // and type, with null size or type sent as empty text. Any other value sends no uploadType
        // at all.
        if(uploadType == 0){
            val file = File(filePath)
            fileLength = file.length()
            val body = RequestBody.create("video/*".toMediaTypeOrNull(), file)
            builder.addFormDataPart("video", file.name, body)
            builder.addFormDataPart("uploadType", "0")
        }else if(uploadType == 1){
            builder.addFormDataPart("uploadType", "1")
            builder.addFormDataPart("videoPath", filePath)
            builder.addFormDataPart("videoSize", videoSize ?: "")
            builder.addFormDataPart("videoType", videoType ?: "")
        }
        val deviceSpaceBean = UrlConstant.deviceSpaceNas.value
        if (deviceSpaceBean != null) {
            when(deviceSpaceBean.is_cloud_space){
                // cloud spaces send no space_id
                "cloud" -> {}
                "nas" -> builder.addFormDataPart("space_id", deviceSpaceBean.space_id)
                else -> builder.addFormDataPart("space_id", "空间类型出错")

            }
        }
        // fileLength stays 0 for uploadType 1 and for any type other than 0 or 1. Those two only
        // send form fields, so progress is measured against 0 unless a file is attached.
        val body = ProgressRequestBody(builder.build(), fileLength, mListener = listener)
        val subscribe = model.doAddUserCircle(body)
            .subscribe(
                Consumer {
                    mRootView?.let { rootView ->
                        rootView.dismissLoading()
                        Logger.d("doAddUserCircle--subscribe")
                        // This call treats status 1 as success, while doCircleShare and
                        // doAddUserCircleNavigation treat 0 as success.
                        if (it.status != 1) {
                            rootView.showError(it.msg, it.status)
                        } else {
                          rootView.setAddUserCircle()
                        }
                        Logger.d("doAddUserCircle"+ JsonPrint.toJsonString(it))
                    }
                },
                Consumer {
                    Logger.d("doAddUserCircle--throwable")
                    mRootView?.let { rootView ->
                        rootView.dismissLoading()
                        rootView.showError(
                            handleException(it),
                            errorCode
                        )
                    }
                })

        addSubscription(subscribe)

    }

    override fun doCircleShare(circleId: String) {
        checkViewAttachedAndLogin()
        val params = mapOf(
            "uid" to if (MyApplication.user.value != null) MyApplication.user.value!!.uid else "",
            "circleId" to circleId,
        )
        val subscribe = model.doCircleShare(params)
            .subscribe(
                Consumer {
                    mRootView?.let { rootView ->
                        if (it.status != 0) {
                            rootView.showError(it.msg, it.status)
                        } else {
                            rootView.setCircleShare()
                        }
                        Logger.d("doCircleShare"+ JsonPrint.toJsonString(it))
                    }

                },
                Consumer {
                    mRootView?.let { rootView ->
                        rootView.showError(
                            handleException(it),
                            errorCode
                        )
                    }
                })
        addSubscription(subscribe)
    }

    override fun doAddUserCircleNavigation() {
        checkViewAttachedAndLogin()
        mRootView?.showLoading()
        val params = mapOf(
            "uid" to if (MyApplication.user.value != null) MyApplication.user.value!!.uid else "",
        )
        val subscribe = model.doAddUserCircleNavigation(params)
            .subscribe(
                Consumer {
                    mRootView?.let { rootView ->
                        rootView.dismissLoading()
                        if (it.status != 0) {
                            rootView.showError(it.msg, it.status)
                        } else {
                            // it.data has no fixed type, so it is serialised and parsed again to
                            // get a CircleNavigation.
                            val data = JSON.parseObject(JSON.toJSONString(it.data), CircleNavigation::class.java)
                            rootView.setAddUserCircleNavigation(
                                data,
                            )
                        }
                        Logger.d("doAddUserCircleNavigation"+ JsonPrint.toJsonString(it))
                    }

                },
                Consumer {
                    mRootView?.let { rootView ->
                        rootView.dismissLoading()
                        rootView.showError(
                            handleException(it),
                            errorCode
                        )
                    }
                })
        addSubscription(subscribe)
    }

    private fun doDeleteBtSeedAction(basePresenter:BasePresenter,
                                           ids: String,
                                           btEntitys: List<BtEntity>): (DeviceSpaceBean, String, String) -> Unit {
       // The ids list btEntitys is not read on this path. Only the ids string and the default
       // device's domain shape the request.
       return {deviceSpaceBean: DeviceSpaceBean, _: String, _: String ->
            mRootView?.let { rootView ->
                rootView.showLoading()

                val params = mutableMapOf(
                    "device_id" to (deviceSpaceBean?.device_id ?: ""),
                    "uid" to (if (MyApplication.user.value != null)  MyApplication.user.value!!.uid else ""),
                    "ids" to ids,
                )
                // Throws unless the bean has a local_data entry marked default with device_info.
                // The request goes to that entry's domain, or an empty domain if its domain is
                // null.
                val subscribe = basePresenter.model.doDeleteBtSeed(  deviceSpaceBean?.space_data?.local_data?.find { it.default }!!.device_info!!.domain ?: "", params)
                    .subscribe(
                        Consumer {
                            rootView.dismissLoading()
                            // Bt seed calls count status 1 as success. Any other status goes to
                            // showError with the server's msg.
                            if (it.status == 1) {
                                rootView.setDeleteBtSeed()
                            } else {
                                rootView.showError(it.msg, it.status)
                            }
                            Logger.d("doDeleteBtSeed"+ JsonPrint.toJsonString(it))
                        },
                        Consumer {
                            Logger.d("doDeleteBtSeed error: %s", it.localizedMessage)
                            rootView.dismissLoading()
                            rootView.showError(
                                handleException(it),
                                errorCode
                            )
                        })
                basePresenter.addSubscription(subscribe)
            }
        }
    }

    /**
     * The value doDeleteBtSeed and doStartBtSeed receive as ids arrives here as type and is sent
     * in the "type" field. Only btEntitys[0] is read, so the list must not be empty or the call
     * throws.
     */
    private fun doStartBtSeedAction(basePresenter: BasePresenter,
                                          type: String,
                                          btEntitys: List<BtEntity>): (DeviceSpaceBean, String, String) -> Unit {
        return {deviceSpaceBean: DeviceSpaceBean, _: String, _: String ->
            mRootView?.let { rootView ->
                rootView.showLoading()
                val params = mutableMapOf(
                    "device_id" to (deviceSpaceBean?.device_id ?: ""),
                    "uid" to (if (MyApplication.user.value != null)  MyApplication.user.value!!.uid else ""),
                    "hashids" to (btEntitys[0]!!.hashids ?: ""),
                    "nas_device_id" to (deviceSpaceBean?.nas_device_id ?: ""),
                    "type" to type
                )
                // Only type "5" also sends order=0. Other types send no order field.
                if (type=="5"){
                    params.put("order", "0")
                }
                // Uses the same default-entry domain lookup as the delete action. No default entry
                // or a null device_info throws inside the action.
                val subscribe = basePresenter.model.doStartBtSeed(  deviceSpaceBean?.space_data?.local_data?.find { it.default }!!.device_info!!.domain ?: "", params)
                    .subscribe(
                        Consumer {
                            rootView.dismissLoading()
                            if (it.status == 1) {
                                rootView.setStartBtSeed()
                            } else {
                                rootView.showError(it.msg, it.status)

                            }
                            Logger.d("doStartBtSeed"+ JsonPrint.toJsonString(it))
                        },
                        Consumer {
                            Logger.d("doStartBtSeed error: %s", it.localizedMessage)
                            rootView.dismissLoading()
                            rootView.showError(
                                handleException(it),
                                errorCode
                            )
                        })
                basePresenter.addSubscription(subscribe)
            }
        }
    }
    /************************************ 上传和下载 ******************************/
}
