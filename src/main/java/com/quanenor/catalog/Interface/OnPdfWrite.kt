package com.quanenor.catalog.Interface

/**
 * Result callback for writing a PDF; onSuccess carries a flag and onFailure carries no detail.
 */
interface OnPdfWrite {
    fun onSuccess(success: Boolean)
    fun onFailure()
}
