/*
 * Formats numbers as whole-number strings with no grouping separators.
 */
package com.zh.thinnas.utils

import java.text.DecimalFormat

object DecimalFormatUtils {
    /**
     * Pattern "0" rounds with DecimalFormat's default HALF_EVEN mode: 2.5 gives "2" and 3.5 gives
     * "4".
     */
    val df = DecimalFormat("0")

    fun format(size:Float):String{
        return df.format(size)
    }

    fun format(size:Int):String{
        return df.format(size)
    }
}
