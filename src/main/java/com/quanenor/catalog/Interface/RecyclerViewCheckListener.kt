/*
 * Callbacks for a tapped list row and a tapped view with a checked state.
 */
package com.quanenor.catalog.Interface

import android.view.View

interface RecyclerViewCheckListener {
    fun onViewClicked(v: View?, status: Boolean, position: Int)
    fun onRowClicked(position: Int)
}
