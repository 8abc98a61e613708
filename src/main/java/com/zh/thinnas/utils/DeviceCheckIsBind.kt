package com.zh.thinnas.utils

import androidx.lifecycle.viewModelScope
import com.zh.thinnas.db.bean.ScanDeviceBean
import com.zh.thinnas.net.RetrofitManager
import com.zh.thinnas.ui.viewmodel.DeviceViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object DeviceCheckIsBind {
    /**
     * 设备绑定状态
     */
    fun checkDeviceIsBind(
        mBasePresenter: DeviceViewModel?,
        data: ScanDeviceBean,
        listener: ((ScanDeviceBean, Int)->Unit)
    ) {
        // With a null view model nothing is launched and the listener is never called.
        // Dispatched, not run at once: called from an adapter's bind, a fast answer would otherwise
        // reach the listener (which refreshes that adapter) in the middle of the list's layout.
        mBasePresenter?.viewModelScope?.launch(Dispatchers.Main) {
            data.let {
                val localIp = "http://${it.ip}:${Integer.getInteger("thinnas.devicePort", 3000)}/majordom/api/v1/qrcode"
                val result = runCatching {
                    RetrofitManager.service.doDeviceInfo(localIp)
                }.onSuccess {
                    if (it.status == 0){
                        // Arguments are evaluated left to right, so data.isBind already holds the
                        // new 1 or 0.
                        listener.invoke(
                            data.let { bean -> bean.isBind = if (it.data.item.is_bound) 1 else 0; bean },
                            data.isBind)
                    }else{
                        listener.invoke(data, -1)
                    }
                }

                // A thrown request reports -2, and onSuccess never runs.
                if (result.isFailure){
                    listener.invoke(data, -2)
                }
            }
        }
    }
}
