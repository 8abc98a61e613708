/*
 * Base class for the common ViewModels; adds nothing to ViewModel.
 */
package com.zh.thinnas.ui.viewmodel.common

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {

}
