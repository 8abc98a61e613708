/*
 * Holds a mutable Navigation list alongside nullable Meta, and implements Serializable.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.net.Meta
import java.io.Serializable

data class CircleNavigation(val navigations: MutableList<Navigation>, val meta: Meta?) :
    Serializable
