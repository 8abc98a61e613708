/*
 * Enumerates four loading styles: dialog, refresh, load-more, or no indicator.
 */
package com.zh.thinnas.mvp.model.bean

enum class LoadingStyle{
    DialogStyle,
    SmartRefreshStyle,
    SmartLoadMoreStyle,
    NoStyle
}
