/*
 * Lists categories, each with a checkbox ticked from CategoryModel.status. The listener is a
 * CreateCatalogActivity, which the holder receives as a RecyclerViewCheckListener. Row taps go to
 * onRowClicked, and checkbox changes go to onViewClicked with the button, the new checked state
 * and the holder's adapter position. modifyListMethod replaces the whole list and redraws all
 * rows, and its position argument is only logged.
 */
package com.quanenor.catalog.Adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanenor.catalog.CreateCatalogActivity
import com.quanenor.catalog.Interface.RecyclerViewCheckListener
import com.quanenor.catalog.Model.CategoryModel
import com.quanenor.catalog.R

class SelectCategoryAdapter(
    private val mctx: Context,
    private var list: ArrayList<CategoryModel>,
    private val listener: CreateCatalogActivity,
) : RecyclerView.Adapter<SelectCategoryAdapter.view_Holder>() {

    private lateinit var listener1: CompoundButton.OnCheckedChangeListener

    fun setListener(listener1: CompoundButton.OnCheckedChangeListener) {
        this.listener1 = listener1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): view_Holder {
        val itemView = LayoutInflater.from(mctx).inflate(R.layout.category_layout, null)
        return view_Holder(itemView, listener)
    }

    override fun onBindViewHolder(holder: view_Holder, position: Int) {

        val categoryModel: CategoryModel = list[position]

        holder?.titleTextView?.text = categoryModel.name
        // The checked-change listener is attached in the holder's init, before any bind. So when a
        // recycled holder's box differs from this row's status, setting isChecked here fires
        // onViewClicked with this row's position and status, not only on user taps.
        holder?.statusView?.isChecked = categoryModel.status

    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun modifyListMethod(position: Int, newList: ArrayList<CategoryModel>) {

        Log.d("SavedCatalogTest", "Position in adapter" + position)

        this.list = newList
        Log.d("SavedCatalogTest", "modifyListMetod :" + list.size)
        notifyDataSetChanged()
    }

    class view_Holder(itemView: View, listener: RecyclerViewCheckListener?) :
        RecyclerView.ViewHolder(itemView) {

        var titleTextView: TextView? = null
        var statusView: CheckBox? = null

        init {
            titleTextView = itemView.findViewById(R.id.name)
            statusView = itemView.findViewById(R.id.status)

            itemView.setOnClickListener {
                listener?.onRowClicked(adapterPosition);
            }
            statusView?.setOnCheckedChangeListener { compoundButton, status ->
                listener?.onViewClicked(compoundButton, status, adapterPosition);
            }
        }
    }
}
