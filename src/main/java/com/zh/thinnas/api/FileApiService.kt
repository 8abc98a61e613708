/*
 * Retrofit endpoints for file transfer and NAS operations: ranged streaming downloads and raw PUT
 * uploads return a Call, while form-encoded operation posts return an RxJava Observable of
 * BaseResponse.
 */
package com.zh.thinnas.api

import com.zh.thinnas.net.BaseResponse
import com.zh.thinnas.utils.URLUtils
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Streaming
import retrofit2.http.Url

interface FileApiService {

    @GET()
    @Streaming
    fun downloadFile(@Header("Range") start: String, @Url url: String): Call<ResponseBody>


    @FormUrlEncoded
    @POST()
    fun operaNasPost(@FieldMap map: Map<String,String>, @Url url: String = URLUtils.getNasOperateUrl()): Observable<BaseResponse<Any>>

    @PUT()
    fun uploadFile(@HeaderMap headers: Map<String, String>, @Url url: String, @Body file: RequestBody): Call<ResponseBody>

}
