/*
 * Builds rows for a sectioned list: the first constructor wraps SpecificPersionData, the second
 * fills title and count, and isHeader returns isHead.
 */
package com.zh.thinnas.mvp.model.bean

import android.view.View
import com.chad.library.adapter.base.entity.SectionEntity

class PersionEntity: SectionEntity {
    constructor(data:SpecificPersionData,visibal:Int=View.GONE){
        this.data=data
        this.visibal=visibal
    }
    constructor(isHead:Boolean,title:String,count:Int,visibal:Int=View.GONE){
        this.title=title
        this.isHead=isHead
        this.count=count
        this.visibal=visibal
    }
    var visibal:Int=View.GONE
    var data:SpecificPersionData?=null
    var title:String?=null
    var isHead=false
    var count=0
    var select=false
    /**
     * Only the title constructor can set isHead, so rows built from data report false.
     */
    override val isHeader get()=this.isHead
    class SpecificPersionData(val uri:String?=null,var select:Boolean=false,var visibal:Int=View.GONE)
}
