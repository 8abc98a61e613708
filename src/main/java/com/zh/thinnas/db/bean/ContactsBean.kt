package com.zh.thinnas.db.bean

/**
 * A phone contact offered for an SMS invitation.
 */
class ContactsBean {
    var name: String? = null
    var phone: String = ""
}
