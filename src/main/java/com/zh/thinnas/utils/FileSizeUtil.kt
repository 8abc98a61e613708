/*
 * Formats byte counts as short readable strings with two decimals, using 1024-based units. Each
 * formatter divides by the largest unit the size reaches and appends that unit's suffix. A null or
 * zero input keeps the default "0B". The Long and Float overloads and calculationPartition take
 * the same steps. calculationSizeFormMb instead treats its input as megabytes.
 */
package com.zh.thinnas.utils

import java.text.DecimalFormat

object FileSizeUtil {
    private const val KB: Long = 1024
    /**
     * toLong binds only to the second literal, so the product is computed as a Long.
     */
    const val MB = 1024 * 1024.toLong()
    private const val GB = 1024 * 1024 * 1024.toLong()

    /**
     * The 0.00 pattern always prints two decimals, so 1.5 becomes "1.50". Every method shares this
     * one instance.
     */
    private val df = DecimalFormat("0.00")

    /**
     * b、Kb、MB、GB、
     */
    fun calculationSize(size: Long?): String {
        var str: String = "0B"

        size?.let {
            // return@let leaves only the lambda, so zero falls through to return the default "0B".
            if (size == 0L){
                return@let
            } else {
                // Integer division picks the unit: 3,221,225,472 / GB = 3, so this gives "3.00G".
                // At 1024 GB or more, the value is divided again and labelled T.
                str = if (size / GB >= 1) {
                    if (size / GB >= 1024) {
                        "${df.format(size.toFloat() / GB / 1024)}T"
                    } else {
                        "${df.format(size.toFloat() / GB)}G"
                    }
                } else if (size / MB >= 1) {
                    "${df.format(size.toFloat() / MB)}MB"
                } else if (size / KB >= 1) {
                    "${df.format(size.toFloat() / KB)}KB"
                } else {
                    "${df.format(size)}B"
                }
            }
        }
        return str
    }

    /**
     * b、Kb、MB、GB、
     */
    fun calculationSize(size: Float?): String {
        var str: String = "0B"

        size?.let {
            if (size == 0f){
                return@let
            } else {
                str = if (size / GB >= 1) {
                    if (size / GB >= 1024) {
                        "${df.format(size / GB / 1024)}T"
                    } else {
                        "${df.format(size / GB)}G"
                    }
                } else if (size / MB >= 1) {
                    "${df.format(size / MB)}MB"
                } else if (size / KB >= 1) {
                    "${df.format(size / KB)}KB"
                } else {
                    "${df.format(size)}B"
                }
            }
        }
        return str
    }

    /**
     * TB、GB、MB
     */
    fun calculationSizeFormMb(size: Float?): String {
        var str: String = "0B"

        size?.let {
            if (size == 0f){
                return@let
            } else {
                // The input is already in MB, so the MB constant acts as the TB threshold and KB
                // as the GB threshold. For example, 2048 gives "2.00G".
                str = if (size / MB >= 1) {
                    "${df.format(size / MB)}T"
                } else if (size / KB >= 1) {
                    "${df.format(size / KB)}G"
                } else {
                    "${df.format(size)}MB"
                }
            }
        }
        return str
    }

    /**
     * b、Kb、MB、GB、
     */
    fun calculationPartition(size: Long?): String {
        var str: String = "0B"

        size?.let {
            if (size == 0L){
                return@let
            } else {
                str = if (size / GB >= 1) {
                    if (size / GB >= 1024) {
                        "${df.format(size.toFloat() / GB / 1024)}T"
                    } else {
                        "${df.format(size.toFloat() / GB)}G"
                    }
                } else if (size / MB >= 1) {
                    "${df.format(size.toFloat() / MB)}MB"
                } else if (size / KB >= 1) {
                    "${df.format(size.toFloat() / KB)}KB"
                } else {
                    "${df.format(size)}B"
                }
            }
        }
        return str
    }


    /**
     * size 单位为B
     * 转换为M
     */
    fun calculationSizeToMB(size: Long): String {
        // Returns no suffix and takes no null input. For example, 1,572,864 bytes gives "1.50".
        val str: String = df.format(size * 1.0f / MB)
        return str
    }

}
