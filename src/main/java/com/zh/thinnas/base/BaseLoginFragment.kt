/*
 * Base for login-related fragments, adding a public mResume flag to BaseFragment.
 */
package com.zh.thinnas.base

abstract class BaseLoginFragment : BaseFragment() {

    var mResume = false

}
