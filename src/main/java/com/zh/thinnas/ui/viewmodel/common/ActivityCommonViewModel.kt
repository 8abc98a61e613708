package com.zh.thinnas.ui.viewmodel.common

import androidx.lifecycle.MutableLiveData
import com.zh.thinnas.db.bean.FileBean
import com.zh.thinnas.mvp.model.bean.CategoryPathBean
import java.util.Collections

class ActivityCommonViewModel : BaseViewModel() {

    val mTitle = MutableLiveData<String>()
    val mCategoryPathMap: HashMap<String, MutableList<CategoryPathBean>> = hashMapOf()

    val mSelectAllStatusClick = MutableLiveData(0)
    val mShowBottomType = MutableLiveData(0)
    var mCurrentFile = FileBean("", "我的NAS", "dir-file")
    /**
     * The synchronized wrapper covers single calls only. Iterating over it still needs a lock on
     * the list.
     */
    val mSelectDatas: MutableList<FileBean> = Collections.synchronizedList(mutableListOf())

    /**
     * Files picked for a move or copy, keyed by the fileId of the folder they were picked in.
     */
    val mMoveDatasParentId: HashMap<String, MutableList<FileBean>> = hashMapOf()


}
