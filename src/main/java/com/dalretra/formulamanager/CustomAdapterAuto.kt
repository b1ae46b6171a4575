package com.dalretra.formulamanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Shows an image and a name for each item. A tap on the row reports the item and its position.
 */
class CustomAdapterAuto(private val mList: List<ItemsViewModelAuto>, private val cellClickListener: CellClickListener) :
    RecyclerView.Adapter<CustomAdapterAuto.ViewHolder>() {

    // create new views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // inflates the card_view_design view
        // that is used to hold list item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.card_view_design_auto, parent, false)

        return ViewHolder(view)
    }

    // binds the list items to a view
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val ItemsViewModel = mList[position]

        // sets the image to the imageview from our itemHolder class
        holder.Auto.setImageResource(ItemsViewModel.imageA)

        // sets the text to the textview from our itemHolder class
        holder.Name.text = ItemsViewModel.Name
        // This is captured at bind time, so a recycled holder reports the item it was last bound
        // to.
        val clickedOption = mList[position]
        // The whole row is the touch target, not just the image or the name.
        holder.itemView.setOnClickListener{
            cellClickListener.onCellClickListener(clickedOption, position)
        }
    }

    // return the number of the items in the list
    override fun getItemCount(): Int {
        return mList.size
    }

    // Holds the views for adding it to image and text
    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val Auto: ImageView = itemView.findViewById(R.id.Auto)
        val Name: TextView = itemView.findViewById(R.id.Name)
    }
}
