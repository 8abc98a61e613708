package com.zh.thinnas.utils

/**
 * Input checks for the login and register forms.
 */
object TextUtil {

    private val PHONE = Regex("^1[3-9]\\d{9}$")

    /** A mainland mobile number: 11 digits starting with 13–19. */
    fun isPhone(phone: String?): Boolean = phone != null && PHONE.matches(phone)
}
