/*
 * Renders a fixed list of ItemsViewModelFPQ rows into card_view_design cards for a RecyclerView.
 * onCreateViewHolder inflates a card and wraps it in a ViewHolder, which looks up the child views
 * once. onBindViewHolder then copies one row's fields into those cached views each time a card is
 * shown or recycled. The Context passed in is kept only to resolve the color resource for
 * highlighted drivers.
 */
package com.dalretra.formulamanager

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class CustomAdapterFPQ(private val mList: List<ItemsViewModelFPQ>, private var context: Context) : RecyclerView.Adapter<CustomAdapterFPQ.ViewHolder>() {

    // create new views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // inflates the card_view_design view
        // that is used to hold list item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.card_view_design, parent, false)

        return ViewHolder(view)
    }

    // binds the list items to a view
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val ItemsViewModel = mList[position]

        // Only the exact string "Yes" highlights the driver name in colorRed; any other value,
        // including empty, gives black. Both branches set a color because holders are reused, so a
        // card that showed a red row would otherwise stay red.
        if (ItemsViewModel.MyId == "Yes")
        {
            holder.Driver.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorRed
                )
            );
        }else{
            holder.Driver.setTextColor(
                Color.parseColor("#000000")
            );
        }

        holder.Position.text = ItemsViewModel.textP
        holder.Delta.text = ItemsViewModel.textDt
        holder.BoxDrs.text = ItemsViewModel.textBD
        holder.Number.text = ItemsViewModel.textN
        // imageA is an int drawable resource id, loaded directly into the car icon.
        holder.Auto.setImageResource(ItemsViewModel.imageA)
        holder.Driver.text = ItemsViewModel.textDr
        holder.Time.text = ItemsViewModel.textT
        holder.Distacco.text = ItemsViewModel.textDs
        holder.Gomme.text = ItemsViewModel.textG
    }

    // return the number of the items in the list
    override fun getItemCount(): Int {
        return mList.size
    }

    // Holds the views for adding it to image and text
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each findViewById runs once per inflated card, so binding only assigns values and does
         * no view-tree searches.
         */
        val Position : TextView = itemView.findViewById(R.id.Position)
        val Delta : TextView = itemView.findViewById(R.id.Delta)
        val BoxDrs : TextView = itemView.findViewById(R.id.BoxDrs)
        val Number : TextView = itemView.findViewById(R.id.Number)
        val Auto : ImageView = itemView.findViewById(R.id.Auto)
        val Driver : TextView = itemView.findViewById(R.id.Driver)
        val Time : TextView = itemView.findViewById(R.id.Time)
        val Distacco : TextView = itemView.findViewById(R.id.Distacco)
        val Gomme : TextView = itemView.findViewById(R.id.Gomme)
    }
}
