/*
 * Supplies the rows of a list of FilterItem entries: each row is inflated from the filters_item
 * layout, shows the item's name, and shows its tick image only when the item is checked.
 */
package com.quanenor.catalog.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanenor.catalog.Model.FilterItem;
import com.quanenor.catalog.R;

import java.util.List;

public class FilterAdapter extends ArrayAdapter <FilterItem>
{
    Context context;
    public FilterAdapter(Context context,List<FilterItem> list)
    {
        super(context,R.layout.filters_item,list);

        this.context=context;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        // convertView is never reused, so every call inflates a new row; with a null parent, the
        // layout parameters of the row's root are not applied.
        View view= LayoutInflater.from(context).inflate(R.layout.filters_item,null);

        ImageView tickimage=view.findViewById(R.id.ticked);

        TextView text=view.findViewById(R.id.name);
        FilterItem filterItem=getItem(position);

        text.setText(filterItem.name);

        // GONE rather than INVISIBLE, so an unchecked row keeps no empty space where the tick
        // would be.
        if(filterItem.checked)
        {
            tickimage.setVisibility(View.VISIBLE);
        }
        else
            {
                tickimage.setVisibility(View.GONE);
            }


        return view;


    }

}
