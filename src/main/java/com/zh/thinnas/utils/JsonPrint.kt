/*
 * Serializes objects to JSON with fastjson and returns the exception message instead of throwing
 * when serialization fails.
 */
package com.zh.thinnas.utils

import com.alibaba.fastjson.JSON
import com.zh.thinnas.net.BaseResponse

object JsonPrint {


    /**
     * This overload for BaseResponse behaves the same as the Any version.
     */
    fun  toJsonString(data:BaseResponse<Any>):String?{

        try {

           return JSON.toJSONString(data)
        } catch (ex: Exception) {

            return ex.message
        }
    }

    fun  toJsonString(data:Any):String?{

        try {

            return JSON.toJSONString(data)
        } catch (ex: Exception) {

            return ex.message
        }
    }



}
