/*
 * Holds a Paginator as its only field.
 */
package com.zh.thinnas.net

data class Meta(
    val paginator: Paginator
)
