/*
 * Holds a reassignable Retrofit Call returning a raw ResponseBody, null until set.
 */
package com.zh.thinnas.mvp.model.bean

import okhttp3.ResponseBody
import retrofit2.Call

data class CallContain(var call: Call<ResponseBody>? = null)
