/*
 * Lists saved catalogs in a RecyclerView, showing the category as title, a subtitle joined from
 * make, model and year, and a date. Each holder sends two kinds of taps to the same
 * RecyclerViewClickListener: a row tap through onRowClicked, and a delete-icon tap through
 * onViewClicked with the icon view. Both carry the holder's current adapter position.
 * modifyListMethod replaces the whole list and redraws it, and its position argument is only
 * logged.
 */
package com.quanenor.catalog.Adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanenor.catalog.Interface.RecyclerViewClickListener
import com.quanenor.catalog.Model.SavedCatalog_Model
import com.quanenor.catalog.R

class SavedCatalogAdapter(
    private val mctx: Context,
    private var list: ArrayList<SavedCatalog_Model>,
    private val listener: RecyclerViewClickListener
) : RecyclerView.Adapter<SavedCatalogAdapter.view_Holder?>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): view_Holder {
        val itemView = LayoutInflater.from(mctx).inflate(R.layout.saved_catalog_items, null)
        return view_Holder(itemView, listener)
    }

    override fun onBindViewHolder(holder: view_Holder, position: Int) {

        val savedCatalog_model : SavedCatalog_Model = list[position]

        if(savedCatalog_model.category.length == 0){
            holder?.titleTextView?.text = ""
        }else{
            holder?.titleTextView?.text = savedCatalog_model.category
        }

        // Subtitle joins the non-empty make, model and year with ", "
        var sub_tit : String = ""
        if(savedCatalog_model.make.length == 0){

        }else{
            sub_tit = savedCatalog_model.make
        }
        if(savedCatalog_model.model.length == 0){

        }else{
            // The separator is added only when sub_tit already holds text. With make empty, model
            // "X" and year "2010", the result is "X, 2010", with no leading comma.
            if(sub_tit.length == 0){
                sub_tit = savedCatalog_model.model
            }else{
                sub_tit = sub_tit + ", " + savedCatalog_model.model
            }
        }

        if(savedCatalog_model.year.length == 0){

        }else{
            if(sub_tit.length == 0){
                sub_tit = savedCatalog_model.year
            }else{
                sub_tit = sub_tit + ", " + savedCatalog_model.year
            }
        }
        // If make, model and year are all empty, the subtitle is set to an empty string. This also
        // clears text left from a recycled row.
        holder?.subTitleTextView?.text = sub_tit
        holder?.dateTextView?.text = savedCatalog_model.date
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * position is only written to the log. The list reference is swapped for newList and every row
     * rebinds, so a removed item needs no index-based notification.
     */
    fun modifyListMethod(position : Int ,newList : ArrayList<SavedCatalog_Model>) {

        Log.d("SavedCatalogTest", "Position in adapter"+position)

        this.list = newList
        Log.d("SavedCatalogTest", "modifyListMetod :"+list.size)
        notifyDataSetChanged()
    }

    class view_Holder(itemView: View, listener: RecyclerViewClickListener?) : RecyclerView.ViewHolder(itemView) {

        var titleTextView: TextView? = null
        var subTitleTextView: TextView? = null
        var dateTextView: TextView? = null
        var deleteImageView: ImageView? = null

        init {
            titleTextView = itemView.findViewById(R.id.savedCatalogTitleTextView)
            subTitleTextView = itemView.findViewById(R.id.savedCatalogSubTitleTextView)
            dateTextView = itemView.findViewById(R.id.savedCatalogDateTextView)
            deleteImageView = itemView.findViewById(R.id.delete_catalog)

            itemView.setOnClickListener {
                listener?.onRowClicked(adapterPosition);
            }
            // Only the delete icon goes through onViewClicked, and it passes the icon view so the
            // listener can tell it apart from a row tap.
            deleteImageView?.setOnClickListener {
                listener?.onViewClicked(it, adapterPosition);
            }
        }
    }
}
