/*
 * Pairs a non-null list of VersionBean items with a non-null Meta taken from the net package.
 */
package com.zh.thinnas.model

import com.zh.thinnas.net.Meta

data class VersionBeanList(
    val item: List<VersionBean>,
    val meta: Meta
)
