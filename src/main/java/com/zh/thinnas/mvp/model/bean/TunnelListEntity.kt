/*
 * Wraps a single TunnelEntity with optional Meta as a serializable value.
 */
package com.zh.thinnas.mvp.model.bean

import com.zh.thinnas.net.Meta

import java.io.Serializable

data class TunnelListEntity(
        val item: TunnelEntity,
        val meta: Meta?
): Serializable
