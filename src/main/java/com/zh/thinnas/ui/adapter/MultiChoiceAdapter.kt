/*
 * Shows ChoiceBean entries in item_choice rows that hold a description and two tappable options.
 * Tapping an option records the choice in the bean's secret field, calls the matching listener
 * method and dismisses the DialogPlus passed in with the listener.
 */
package com.zh.thinnas.ui.adapter

import android.content.Context
import android.widget.TextView
import com.orhanobut.dialogplus.DialogPlus
import com.zh.thinnas.R
import com.zh.thinnas.mvp.model.bean.ChoiceBean
import com.zh.thinnas.view.recyclerview.MultipleType
import com.zh.thinnas.view.recyclerview.ViewHolder
import com.zh.thinnas.view.recyclerview.adapter.CommonAdapter
import java.lang.ref.WeakReference

/**
 * The MultipleType returns item_choice for every item, so all rows share one layout.
 */
class MultiChoiceAdapter(context: Context, data: List<ChoiceBean>) : CommonAdapter<ChoiceBean>(WeakReference(context),data,object :MultipleType<ChoiceBean>{
    override fun getLayoutId(item: ChoiceBean, position: Int): Int {
        return R.layout.item_choice
    }

}){
    private var mItemClickListener:ItemClickListener?=null
    // Held weakly so the adapter does not keep the dialog alive; if it has been collected, the
    // dismiss calls are skipped.
    private var mWeakReference:WeakReference<DialogPlus>?=null
    interface ItemClickListener{
        fun onNoSecret(data: ChoiceBean,position: Int)
        fun onCode(data: ChoiceBean,position: Int)
    }
    fun setOnItemClickListener(itemClickListener:ItemClickListener,weakReference: WeakReference<DialogPlus>){
        mItemClickListener=itemClickListener
        mWeakReference=weakReference
    }
    override fun bindData(holder: ViewHolder, data: ChoiceBean, position: Int) {
        val view1=holder.getView(R.id.tv_name)as TextView
        // Each bind resets secret to 0, overwriting a 1 or 2 set by an earlier tap on the same
        // bean.
        data.secret=0
        val view2=holder.getView(R.id.tv_no_secret) as TextView
        val view3=holder.getView(R.id.tv_code) as TextView
        view1.text=data.shareDes

        // A null code leaves only the 提取码 prefix.
        view3.text=("提取码"+(data.code ?: ""))
        view2.setOnClickListener {
            // secret is set before the callback, so the listener sees the new value, and the
            // dialog is dismissed after it.
            data.secret=1
            mItemClickListener?.onNoSecret(data,position)
            mWeakReference?.get()?.dismiss()
        }
        view3.setOnClickListener {
            data.secret=2
            mItemClickListener?.onCode(data,position)
            mWeakReference?.get()?.dismiss()
        }
    }

}
