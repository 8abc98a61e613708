/*
 * Lists the eight file actions, such as download, rename and delete.
 */
package com.zh.thinnas.ui.adapter.bean

enum class OperationEntity{
    Collect,
    Download,
    SHARE,
    MoveToDic,
    MoveToSafe,
    EncAndDec,
    ReName,
    Delete,
}
