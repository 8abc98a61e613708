/*
 * Bundles one DeviceBean, its DeviceSpaceBean list and nullable Meta; serializing needs every
 * field type serializable.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.model.DeviceBean
import com.zh.thinnas.model.DeviceSpaceBean
import com.zh.thinnas.net.Meta
import java.io.Serializable

data class SpaceManageBean(
    val devinfo: DeviceBean,
    val userspace: List<DeviceSpaceBean>,
    val meta: Meta?
) : Serializable
