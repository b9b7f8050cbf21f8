/*
 * Callbacks for a tapped view within a list row and for a tapped row, each by position.
 */
package com.quanenor.catalog.Interface

import android.view.View

interface RecyclerViewClickListener {
    fun onViewClicked(v: View?, position: Int)
    fun onRowClicked(position: Int)
}
