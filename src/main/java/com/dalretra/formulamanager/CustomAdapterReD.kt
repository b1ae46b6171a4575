package com.dalretra.formulamanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * cellClickListener is typed as ReDActivity, so this adapter can only report clicks to that
 * activity.
 */
class CustomAdapterReD(
    private val mList: MutableList<ItemsViewModelReD>,
    private val cellClickListener: ReDActivity
    ) : RecyclerView.Adapter<CustomAdapterReD.ViewHolder>() {

    // create new views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomAdapterReD.ViewHolder {
        // inflates the card_view_design_red view
        // that is used to hold list item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.card_view_design_red, parent, false)

        return CustomAdapterReD.ViewHolder(view)
    }

    // binds the list items to a view
    override fun onBindViewHolder(holder: CustomAdapterReD.ViewHolder, position: Int) {

        val ItemsViewModel = mList[position]

        holder.tvTitle.text = ItemsViewModel.TitleReD
        holder.tvVal.text = ItemsViewModel.ValueRed
        holder.tvPrice.text = ItemsViewModel.PriceRed

        val ItemsViewModelPr = mList[position]

       // The listener is replaced on every bind, so a recycled row never reports the item it
       // showed before. The item and position passed are the ones captured when this row was
       // bound.
       holder.btnPlus.setOnClickListener {
           cellClickListener.onCellClickListener(ItemsViewModelPr, position)
       }
    }

    // return the number of the items in the list
    override fun getItemCount(): Int {
        return mList.size
    }

    // Holds the views for adding it to text
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle : TextView = itemView.findViewById(R.id.tvTitle)
        val tvVal : TextView = itemView.findViewById(R.id.tvVal)
        /**
         * btnPlus is a TextView; any view accepts the click listener.
         */
        val btnPlus : TextView = itemView.findViewById(R.id.btnPlus)
        val tvPrice : TextView = itemView.findViewById(R.id.tvPrice)
    }
}
