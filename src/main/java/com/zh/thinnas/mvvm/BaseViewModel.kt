package com.zh.thinnas.mvvm

import androidx.lifecycle.ViewModel

/**
 * @desc ViewModel 基类*/
open class BaseViewModel : ViewModel() {

}
