/*
 * On confirm, sends the entered text as the "loginName" field of a user-information update through
 * the user view model; cancel does nothing.
 */
package com.zh.thinnas.ui.activity

import com.zh.thinnas.utils.TipInterface

class HomeActivityLoginNameTip(private val homeActivity: HomeActivity): TipInterface {
    override fun sureClick(value: String) {
        var map=HashMap<String, String>().apply {
            put("loginName",value)
        }
        homeActivity.mUserViewModel.doUserInformation(map)
    }

    override fun cancelClick() {

    }
}
