package com.zh.thinnas.utils

import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import com.zh.thinnas.MyApplication

/**
 * Blur a bitmap with RenderScript intrinsics
 */
object RenderScriptBlurUtils {

    /**
     * The result is ARGB_8888 with the same size as the input bitmap. The input bitmap is
     * recycled, so the caller must not use it afterwards.
     */
    fun blurBitmap(bitmap: Bitmap): Bitmap {
        //Let's create an empty bitmap with the size of the input
        val outBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

        //Instantiate a new Render Script
        val rs = RenderScript.create(MyApplication.getContext())
        try {
            //Create an Intrinsic Blur Script using the Renderscript
            val blurScript: ScriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))

            //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
            val allIn: Allocation = Allocation.createFromBitmap(rs, bitmap)
            val allOut: Allocation = Allocation.createFromBitmap(rs, outBitmap)


            //Set the radius of the blur
            blurScript.setRadius(25f)

            //Perform the Renderscript
            blurScript.setInput(allIn)
            // The result lives in allOut until copyTo runs, which must happen before rs.destroy()
            // releases the allocations.
            blurScript.forEach(allOut)

            //Copy the final bitmap created by the out Allocation to the outBitmap
            allOut.copyTo(outBitmap)

            //recycle the original bitmap
            bitmap.recycle()

            return outBitmap
        } finally {
            //After finishing everything, we destroy the Renderscript.
            rs.destroy()
        }
    }
}
