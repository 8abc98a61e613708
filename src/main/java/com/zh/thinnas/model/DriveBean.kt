package com.zh.thinnas.model

/**
 * Drive of the current NAS space, as the old presenter's space check hands it back.
 */
data class DriveBean(val drive: String?)
