/*
 * Holds an optional list of NewDeviceBean items and an optional Meta.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.db.bean.NewDeviceBean
import com.zh.thinnas.net.Meta

data class AdBeanList(val item :  List<NewDeviceBean>?,
                      val meta:Meta?)
