package com.quanenor.catalog.Interface

/**
 * Result callback for writing a PDF; onSuccess tells whether the welcome page was written and
 * onFailure carries no detail.
 */
interface OnPdfWrite {
    fun onSuccess(isWelcomePage: Boolean)
    fun onFailure()
}
