/*
 * Asks the server whether a newer app version exists and, if it reports one, shows the update
 * dialog on the top activity. It runs only while DialogTipUtil.isVersionAppFlag is true, and a
 * failed request or a status other than 1 sets the flag back to true.
 */
package com.zh.thinnas.utils

import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ActivityUtils
import com.zh.thinnas.MyApplication
import com.zh.thinnas.net.RetrofitManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.showVersionCheck(){
    if(!DialogTipUtil.isVersionAppFlag)return
    var resp= kotlin.runCatching {
        LoggerUtils.d("当前版本值为："+AppUtils.getVerName(MyApplication.context))
        var param:Map<String,String> =
            mapOf("version" to AppUtils.getVerName(MyApplication.context))
        RetrofitManager.service.doCheckApkVersion(param)
    }.getOrElse {
        DialogTipUtil.isVersionAppFlag=true
        return
    }
    if(resp.status!=1){
        DialogTipUtil.isVersionAppFlag=true
        return
    }
    var data=resp.data
    // Only the first item is used, and a null or empty list shows nothing. The code waits 1.5 s
    // and then switches to the main thread to show the dialog, and it skips the dialog when the
    // top activity is not an AppCompatActivity.
    data.item?.takeIf { it.isNotEmpty() }?.let {
        var mVersionBean=it[0]
        delay(1500)
        withContext(Dispatchers.Main) {
            var tempActivity=ActivityUtils.getTopActivity()
            if(tempActivity is AppCompatActivity){
                DialogTipUtil.checkVersionNew(
                    tempActivity,
                    mVersionBean
                )
            }
        }
    }
}
