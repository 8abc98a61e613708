/*
 * Declares a field-less class whose instances differ only by type and identity, carrying no data.
 */
package com.zh.thinnas.model

class UploadAllSuccessBusBean {
}
