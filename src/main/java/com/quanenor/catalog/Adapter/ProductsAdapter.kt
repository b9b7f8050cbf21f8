/*
 * Shows Product items in a RecyclerView. Each row gets the product name, its reference, and a
 * cover image that Glide loads from a URL built from Common.BASE_URL, the cover image id and the
 * reference. filterList swaps the whole backing list and redraws every row. Row taps reach the
 * listener as the holder's adapter position.
 */
package com.quanenor.catalog.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quanenor.catalog.Common.Common
import com.quanenor.catalog.Interface.RecyclerViewClickListener
import com.quanenor.catalog.Model.Product
import com.quanenor.catalog.R

class ProductsAdapter(
    private val mctx: Context,
    private var list: ArrayList<Product>,
    private val listener: RecyclerViewClickListener
) : RecyclerView.Adapter<ProductsAdapter.view_Holder?>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): view_Holder {
        val itemView = LayoutInflater.from(mctx).inflate(R.layout.product_item, null)
        return view_Holder(itemView, listener)
    }

    override fun onBindViewHolder(holder: view_Holder, position: Int) {

        val product : Product = list[position]

        val reference=product.reference
        val image=product.theCoverImageId
        holder.titleTextView.setText(product.name)
        holder.referenceTextView.setText(reference)

        // The URL is BASE_URL, then the image id, then "-large_default/", then the reference, then
        // ".jpg". For image id 12 and reference AB1, the URL ends in "12-large_default/AB1.jpg".
        val imgUrl = Common.BASE_URL+image+"-large_default/"+reference+".jpg";
        Glide.with(mctx)
            .asBitmap()
            .load(imgUrl)
            .into(holder.img)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The list reference is replaced rather than copied, so later changes to the caller's
     * filteredList show here too. notifyDataSetChanged rebinds every row because no per-item
     * difference is worked out.
     */
    fun filterList(filteredList: ArrayList<Product>) {
        list = filteredList
        notifyDataSetChanged()
    }

    class view_Holder(itemView: View, listener: RecyclerViewClickListener?) : RecyclerView.ViewHolder(itemView) {
        var titleTextView: TextView
        var referenceTextView: TextView
        var img: ImageView

        init {
            titleTextView = itemView.findViewById(R.id.productTitleTextView)

            referenceTextView = itemView.findViewById(R.id.productDateTextView)
            img = itemView.findViewById(R.id.cat_img)

            // adapterPosition is read when the click happens, not when the row is bound, so a
            // recycled holder reports the row it shows now.
            itemView.setOnClickListener {
                listener?.onRowClicked(adapterPosition);
            }

        }
    }
}
