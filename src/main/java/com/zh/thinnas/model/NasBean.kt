package com.zh.thinnas.model

/**
 * Project id of the current NAS space, as the old presenter's space check hands it back.
 */
data class NasBean(val projectId: String?)
